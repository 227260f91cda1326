/*
 * Looks up session records by id, loads and clears them, and tells listeners when a session is
 * deleted; BaseTransferController uses those events to drop matching items.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import com.evrovan.teemo.translatepen.room.TransferRelatedSessionData;

public interface TransferSessionStore {

    public TransferRelatedSessionData getSessionData(int sessionId);

    void load();

    void addSessionDeletedListener(SessionDeletedListener listener);

    void removeOnSessionDeletedListener(SessionDeletedListener listener);

    void clear();

    interface SessionDeletedListener {
        void onSessionDeleted(TransferRelatedSessionData deletedSession);
    }

}
