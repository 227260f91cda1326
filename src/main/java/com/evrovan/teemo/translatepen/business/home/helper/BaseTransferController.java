/*
 * Keeps an ordered list of transfer items that mirrors session records from a
 * TransferSessionStore, and publishes each change as a TransferBatch through LiveData. Subclasses
 * report events with scheduleAdd and scheduleUpdate from any thread; these are posted to the main
 * looper and applied only while started, so list edits on those paths run on the main thread.
 * start must come first. stop clears the list, drops queued posts, unregisters the deletion
 * listener and shuts the executor down. pauseAll and resumeAll flip the shared paused flag, mark
 * the affected items, then hand the ids to the subclass on a background executor.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrovan.teemo.translatepen.business.filetrans.download.NamedExecutors;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.room.TransferRelatedSessionData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

abstract class BaseTransferController implements TransferController {

    private final Handler mainHandler;

    private final TransferSessionStore sessionStore;

    private boolean started;

    /**
     * Drops the queue item of any session the store reports as deleted, then republishes.
     */
    private TransferSessionStore.SessionDeletedListener sessionListener
            = data -> removeSessionItem(data);

    /**
     * Read by posted main-thread tasks and by subclasses; volatile makes a change visible to
     * whichever thread reads it next.
     */
    protected volatile boolean paused = false;

    private final TransferItemList items = new TransferItemList();

    private final MutableLiveData<TransferBatch> statusLiveData = new MutableLiveData<>();

    private ExecutorService executor = null;

    protected BaseTransferController(TransferSessionStore sessionStore) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.sessionStore = sessionStore;
    }

    @Override
    public void start() {
        PhoneRecordLog.log("transfer", "HardwareTransferController load " + getControllerName());
        started = true;
        // Publishes an empty batch carrying the current paused flag, so observers see the
        // controller before any item arrives.
        statusLiveData.postValue(new TransferBatch(
                getType(),
                null,
                getControllerName(),
                null,
                0,
                0L,
                paused));
        sessionStore.addSessionDeletedListener(sessionListener);
    }

    @Override
    public void stop() {
        PhoneRecordLog.log("transfer", "HardwareTransferController clear " + getControllerName());
        started = false;
        items.clear();
        // After stop, observers receive null rather than an empty batch.
        statusLiveData.postValue(null);
        // Discards add and update tasks still queued, so none of them reaches the cleared list.
        mainHandler.removeCallbacksAndMessages(null);
        sessionStore.removeOnSessionDeletedListener(sessionListener);
        shutdownExecutor();
    }

    @Override
    public LiveData<TransferBatch> getStatus() {
        return statusLiveData;
    }

    /**
     * Can be called from any thread; the add itself runs later on the main looper.
     */
    protected void scheduleAdd(int id, boolean ignoreLocal) {
        PhoneRecordLog.log("transfer", "DataChangeHandledTransferController add " + id);
        post(() -> {
            handleAddIfActive(id, ignoreLocal);
        });
    }

    private void handleAddIfActive(int id, boolean ignoreLocal) {
        if (!started) {
            return;
        }

        handleUploadTaskAdded(id, ignoreLocal);
    }

    private void handleUploadTaskAdded(int id, boolean ignoreLocal) {
        PhoneRecordLog.log("transfer", "DataChangeHandledTransferController handleUploadTaskAdded " + id);
        TransferRelatedSessionData data = sessionStore.getSessionData(id);
        // The session is gone from the store, so any stale item for it is dropped.
        if (data == null) {
            PhoneRecordLog.log("transfer", "DataChangeHandledTransferController handleUploadTaskAdded " + id + " not found");
            items.removeById(id);
            notifyStatus();
            return;
        }
        Log.d("local", "localstatus " +  data.getLocalStatus() + " ignore local " + ignoreLocal);
        int index = items.indexOfId(id);
        if (index >= 0) {
            TransferItem existItem = items.getAt(index);
            // An existing item is replaced only if it is Stopped and either has a nonzero index or
            // has local status 0 with ignoreLocal false; waiting, running or paused items are left
            // alone.
            if (TransferStatus.Stopped == existItem.status
                    && (existItem.index != 0
                        || (!ignoreLocal && data.getLocalStatus() == 0))) {
                // The fresh item resets error code and progress to 0 and takes Pause or Wait from
                // the paused flag.
                TransferItem update = TransferItem.fromSessionData(
                        data, paused ? TransferStatus.Pause : TransferStatus.Wait, 0, 0);
                items.set(update, index);
            }
        } else {
            // New ids are appended at the end of the list.
            items.add(TransferItem.fromSessionData(
                    data, paused ? TransferStatus.Pause : TransferStatus.Wait, 0, 0));
        }
        notifyStatus();
    }

    protected void scheduleUpdate(int id, float progress, TransferStatus status, int errorCode) {
        post(() -> updateIfActive(id, progress, status, errorCode));
    }

    private void updateIfActive(int id, float progress, TransferStatus status, int errorCode) {
        if (!started) {
            return;
        }

        // While paused, a Running or Wait report becomes Pause, so a late progress callback cannot
        // show the item as active; Pause and Stopped pass through.
        updateItem(id, progress, (TransferStatus.Running == status
                || TransferStatus.Wait == status) && paused ? TransferStatus.Pause : status, errorCode);
    }

    @Override
    public final void pauseAll() {
        Log.d("transfer", "pauseAll");
        // Repeat calls do nothing until resumeAll clears the flag.
        if (paused) {
            return;
        }
        paused = true;

        ArrayList<Long> pauseIds = new ArrayList<>();
        List<TransferItem> items = this.items.getItems();
        // Only Running and Wait items are paused, and their ids are widened to long for
        // pauseItems; each status change is posted, so the list shows Pause once the main thread
        // runs it.
        for (TransferItem item: items) {
            if (TransferStatus.Running == item.status || TransferStatus.Wait == item.status) {
                pauseIds.add((long) item.remoteId);
                scheduleUpdate(item.remoteId, 0, TransferStatus.Pause, 0);
            }
        }

        // The subclass pause call runs on the worker executor, off the caller's thread.
        getExecutor().execute(() -> {
            pauseDownloads(pauseIds);
        });
    }

    private void pauseDownloads(ArrayList<Long> pauseIds) {
        Log.d("transfer", "pauseAll " + pauseIds);
        pauseItems(pauseIds);
    }

    protected abstract void pauseItems(ArrayList<Long> pauseIds);

    @Override
    public final int resumeAll() {
        Log.d("transfer", "resumeAll");
        if (!paused) {
            return 0;
        }

        paused = false;
        List<Integer> resumeIds = new ArrayList<>();
        List<TransferItem> items = this.items.getItems();
        for (TransferItem item: items) {
            // Paused items and Stopped items with a nonzero index move to Wait and are resumed one
            // by one on the executor.
            if (TransferStatus.Pause == item.status
                    ||  (TransferStatus.Stopped == item.status && item.index != 0)) {
                scheduleUpdate(item.remoteId, 0, TransferStatus.Wait, 0);
                resumeIds.add(item.remoteId);
            }
        }

        getExecutor().execute(() -> {
            resumeDownloads(resumeIds);
        });
        return 0;
    }

    private void resumeDownloads(List<Integer> resumeIds) {
        for (int remoteId: resumeIds) {
            Log.d("transfer", "resumeAll " + remoteId);
            resumeItem(remoteId);
        }
    }

    protected abstract void resumeItem(int remoteId);

    /**
     * The executor is created lazily on the first pause or resume.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = NamedExecutors.INSTANCE.newNamedExecutor("download-worker");
        }
        return executor;
    }

    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    private void updateItem(int id, float progress, TransferStatus status, int errorCode) {
        PhoneRecordLog.log("transfer", "DataChangeHandledTransferController updateItem " + id
        + " progress " + progress + " status " +  status
                + " errorCode " + errorCode);
        // Updates for ids not in the list are ignored, so an item must be added before it can show
        // progress.
        int index = items.indexOfId(id);
        if (index < 0) {
            return;
        }
        TransferRelatedSessionData data = sessionStore.getSessionData(id);
        if (data == null) {
            PhoneRecordLog.log("transfer", "DataChangeHandledTransferController updateItem " + id);
            items.removeAt(index);
            notifyStatus();
            return;
        }

        // Rebuilds the whole item from the latest session data instead of patching its fields.
        TransferItem update = TransferItem.fromSessionData(data, status, errorCode, progress);
        items.set(update, index);
        notifyStatus();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void removeSessionItem(TransferRelatedSessionData data) {
        items.removeById(data.getRemoteId());
        notifyStatus();
    }

    private void notifyStatus() {
        // Builds a new batch from the current list each time; postValue delivers only the latest
        // value when several are posted before the main thread runs.
        statusLiveData.postValue(new TransferBatch(
                getType(),
                null,
                getControllerName(),
                items.getItems(),
                0,
                0L,
                paused
        ));
    }

    @Override
    public void clearItems() {
        items.clear();
        notifyStatus();
    }
}
