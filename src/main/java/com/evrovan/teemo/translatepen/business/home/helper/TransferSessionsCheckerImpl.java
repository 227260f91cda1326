/*
 * Mirrors a LiveData list of transfer sessions into a map keyed by remote id and reports sessions
 * that vanish between emissions. load() attaches a permanent observer and clear() detaches it; the
 * map follows the source only between the two. Each emission replaces the whole map, then every
 * earlier id missing from the new list is passed to the deletion listeners.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.room.TransferRelatedSessionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class TransferSessionsCheckerImpl implements TransferSessionStore {
    private final HashMap<Integer, TransferRelatedSessionData> sessionsById = new HashMap<>();
    private final List<SessionDeletedListener> deletedListeners = new ArrayList<>();
    /**
     * Held in a field so removeObserver receives the same instance that observeForever registered.
     */
    private final Observer<List<TransferRelatedSessionData>> dataObserver = this::onSessionsChanged;
    private final LiveData<List<TransferRelatedSessionData>> sessionsSource;

    TransferSessionsCheckerImpl(@NonNull LiveData<List<TransferRelatedSessionData>> sessionsSource) {
        this.sessionsSource = sessionsSource;
    }

    /**
     * Example: after a list with ids 1, 2 and 3, a new list with 1 and 3 fires onSessionDeleted
     * once, for 2. A null emission counts as empty, so every known session is reported deleted;
     * with duplicate remote ids the last entry is kept.
     */
    private void onSessionsChanged(List<TransferRelatedSessionData> sessions) {
        PhoneRecordLog.log("transfer", "on TransferRelatedData changed " + (sessions == null ? "null" : sessions.size()));
        List<TransferRelatedSessionData> oldSessions = new ArrayList<>(sessionsById.values());
        sessionsById.clear();
        if (sessions != null) {
            for (TransferRelatedSessionData session : sessions) {
                sessionsById.put(session.getRemoteId(), session);
            }
        }
        for (TransferRelatedSessionData oldSession : oldSessions) {
            if (sessionsById.containsKey(oldSession.getRemoteId())) continue;
            PhoneRecordLog.log("transfer", "on TransferRelatedData deleted " + oldSession.getRemoteId());
            notifySessionDeleted(oldSession);
        }
    }

    @Override
    public void load() {
        PhoneRecordLog.log("transfer", "TransferSessionsCheckerImpl load");
        // observeForever ties the observer to no lifecycle, so it stays active until clear() runs;
        // LiveData requires this call on the main thread.
        sessionsSource.observeForever(dataObserver);
    }

    @Override
    public void clear() {
        PhoneRecordLog.log("transfer", "TransferSessionsCheckerImpl clear");
        sessionsSource.removeObserver(dataObserver);
    }

    @Override
    public TransferRelatedSessionData getSessionData(int sessionId) {
        // Null for an unknown id, or before the first emission arrives.
        return sessionsById.get(sessionId);
    }

    @Override
    public void addSessionDeletedListener(SessionDeletedListener listener) {
        if (listener == null) return;
        if (deletedListeners.contains(listener)) return;
        deletedListeners.add(listener);
    }

    @Override
    public void removeOnSessionDeletedListener(SessionDeletedListener listener) {
        deletedListeners.remove(listener);
    }

    private void notifySessionDeleted(TransferRelatedSessionData data) {
        for (SessionDeletedListener listener : deletedListeners) {
            listener.onSessionDeleted(data);
        }
    }
}
