/*
 * Keeps a queue of transfer items for the one device whose id is transferId, rebuilt from a
 * LiveData list of remote sessions and published as a TransferBatch through getStatus(). start()
 * sets the loaded flag and registers the data observer plus the OTG, Bluetooth, Wi-Fi,
 * download-progress and task-queue listeners; stop() clears the flag, removes them and drops
 * pending main-thread posts. Each hardware or task-queue callback is posted to the main-thread
 * Handler and checks that the event belongs to transferId. It then either patches one item's
 * progress or status or reruns handleDataChanged, which reclassifies every session. Pause and
 * resume requests go to Bluetooth, Wi-Fi or OTG, whichever link getTransferSubType() picks.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.evrovan.teemo.bluetooth.PenModelHelper;
import com.evrovan.teemo.translatepen.hardware.HardwareFacade;
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener;
import com.evrovan.teemo.translatepen.hardware.bluetooth.ProgressListener;
import com.evrovan.teemo.translatepen.hardware.bluetooth.SegmentListener;
import com.evrovan.teemo.translatepen.hardware.otg.OtgListener;
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState;
import com.evrovan.teemo.translatepen.hardware.otg.OtgStateListener;
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState;
import com.evrovan.teemo.translatepen.hardware.wifi.SocketStateListener;
import com.evrovan.teemo.translatepen.manager.RecordingManager;
import com.evrovan.teemo.translatepen.manager.SyncSettings;
import com.evrovan.teemo.translatepen.manager.TeemoService;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.room.SyncStatus;
import com.evrovan.teemo.translatepen.room.TransferRelatedSessionData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class HardwareTransferController implements TransferController {
    /**
     * Local mirror of the remote sessions. Items are matched to remote rows by remoteId, and the
     * same id is used by progress callbacks, pause and resume.
     */
    private final TransferItemList sessionQueue = new TransferItemList();

    // data
    private final String transferId;
    /**
     * Remote session list from the creator. It is observed only between start() and stop(), and
     * not while clearItems() has detached it. Hardware events still read it directly with
     * getValue() to force a full rebuild.
     */
    private final LiveData<List<TransferRelatedSessionData>> sessionLiveData;
    /**
     * Gets a new TransferBatch on each notifyStateChanged() through postValue, so observers may
     * see only the latest of several quick updates.
     */
    private final MutableLiveData<TransferBatch> stateLiveData = new MutableLiveData<>();

    // status
    private int activeItemId;
    /**
     * Together with activeItemId, holds the last item id, percent and remaining time that
     * handleRunningProgressChanged accepted. activeItemId stays 0 until the first accepted report,
     * which is why pauseAll() and resumeAll() fall back to a status search when it is not
     * positive.
     */
    private int activeProgress;
    /**
     * Seeds the time estimate in notifyStateChanged(), where the active item's own size is left
     * out so this value takes its place.
     */
    private int activeRetainTime;

    // states
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Last state the Bluetooth progress listener reported for this device; 0 and 1 are the only
     * values the code tests. At 1, every item status is Stopped, priority is 1, resumeSession
     * returns 4 and switchConnectionMode reports error 2.
     */
    private int sessionState = 0;
    /**
     * Recomputed on every handleDataChanged() and copied into each TransferBatch. It also decides
     * whether an item shows Pause instead of Wait or Running.
     */
    private boolean paused = false;
    /**
     * Both task-queue flags are seeded from a TeemoService snapshot in start() and then kept
     * current by taskQueueListener. Only the non-OTG pause rule reads them.
     */
    private boolean sessionTaskQueuePaused;
    private boolean hasActiveTransferSessionTask;
    /**
     * True only between start() and stop(). handleDataChanged, updateItem and updateSessionItem do
     * nothing while it is false, so callbacks that arrive after stop() leave the queue alone.
     */
    private boolean loaded;

    /**
     * Registers nothing, so no data flows until start() is called.
     */
    HardwareTransferController(@NonNull String transferId, @NonNull LiveData<List<TransferRelatedSessionData>> liveData) {
        this.transferId = transferId;
        this.sessionLiveData = liveData;
    }

    /**
     * Kept in a field so the same instance can be removed and added again. Because it is
     * registered with observeForever, it is bound to no lifecycle and is removed explicitly in
     * stop().
     */
    private Observer<List<TransferRelatedSessionData>> dataObserver = list -> handleDataChanged(list);

    /**
     * Stores the Bluetooth manager's state value in sessionState and forces a full rebuild on each
     * report, since that value changes every item's status and priority.
     */
    private ProgressListener bluetoothSessionListener = new ProgressListener() {
        @Override
        public void onProgress(int state) {
            mainHandler.post(() -> handleProgress(state));
        }

        private void handleProgress(int state) {
            // Reports for any other Bluetooth device are ignored.
            if (!HardwareFacade.INSTANCE.getBluetoothProxy().getDeviceId().equals(transferId)) return;
            sessionState = state;
            // clearItems() detaches the data observer while sessionState is 1, so it is attached again
            // here when the state returns to 0. Removing it first keeps it from being registered
            // twice.
            if (sessionState == 0) {
                sessionLiveData.removeObserver(dataObserver);
                sessionLiveData.observeForever(dataObserver);
            }
            // Runs even when the state is 1, so items switch to Stopped at once. handleDataChanged
            // itself returns early if stop() has already run.
            handleDataChanged(sessionLiveData.getValue());
        }
    };

    /**
     * Segment callbacks from TeemoService. Only the start and range events change the queue.
     */
    private SegmentListener bluetoothDownloadListener = new SegmentListener() {
        @Override
        public void onSegmentReceived(int sessionId, int position) {
            PhoneRecordLog.log("transfer", "HardwareTransferController mBluetoothAndWifiDownloadListener onStart " + sessionId);
            runOnMainThread(() -> handleSegmentStart(sessionId));
        }

        @Override
        public void onSegmentRange(int packetSize, int retain, int sectionID, int x) {
            // The arguments are reordered here: sectionID becomes the item id, and packetSize is
            // passed on as the progress value that handleRunningProgressChanged divides by 100.
            runOnMainThread(() -> handleSegmentRange(sectionID, packetSize, retain));
        }

        @Override
        public void onSegmentAck(int sessionId, int startPosition) {
        }

        @Override
        public void onSegmentError(int sessionID, int errorCode) {
        }

        private void handleSegmentStart(int sessionId) {
            if (!HardwareFacade.INSTANCE.getBluetoothProxy().getDeviceId().equals(transferId)) return;
            // Marks the session Running at progress 0 as soon as its first segment arrives, before
            // any range report.
            updateItem(sessionId, 0, TransferStatus.Running, 0);
        }

        private void handleSegmentRange(int sessionId, int packageSize, int retainTime) {
            if (!HardwareFacade.INSTANCE.getBluetoothProxy().getDeviceId().equals(transferId)) return;
            handleRunningProgressChanged(sessionId, packageSize, retainTime);
        }
    };

    /**
     * OTG counterpart of the segment listener. A session change marks that session Running at 0,
     * and a progress report's percent is passed through unchanged.
     */
    private OtgListener otgDownloadListener = new OtgListener() {
        @Override
        public void onSessionChanged(int sessionId) {
            runOnMainThread(() -> handleSessionChanged(sessionId));
        }

        @Override
        public void onError(int sessionId) {

        }

        @Override
        public void onProgressUpdate(int percent, int retainTime, int sessionId) {
            PhoneRecordLog.log("transfer", "HardwareTransferController mOtgDownloadListener onProgress " + sessionId + " progress " + percent + " retainTime " + retainTime);
            runOnMainThread(() -> handleProgressUpdate(sessionId, percent, retainTime));
        }

        private void handleSessionChanged(int sessionId) {
            // Objects.equals tolerates a null OTG device id, which then simply fails the match.
            if (!java.util.Objects.equals(HardwareFacade.INSTANCE.getOtgProxy().getDeviceId(), transferId)) return;
            updateItem(sessionId, 0, TransferStatus.Running, 0);
        }

        private void handleProgressUpdate(int sessionId, int percent, int retainTime) {
            if (!java.util.Objects.equals(HardwareFacade.INSTANCE.getOtgProxy().getDeviceId(), transferId)) return;
            handleRunningProgressChanged(sessionId, percent, retainTime);
        }
    };

    /**
     * Any OTG state change triggers a rebuild, because getTransferSubType() may now pick a
     * different link.
     */
    private OtgStateListener otgStateListener = new OtgStateListener() {
        @Override
        public void onStateChange(OtgManagerState preState, OtgManagerState state) {
            runOnMainThread(() -> handleOtgState(state));
        }

        private void handleOtgState(OtgManagerState state) {
            // Only a successful connect is filtered by device id. Disconnects and other states
            // always rebuild, so a lost link reaches the queue whichever device it concerned.
            if (OtgManagerState.CONNECT_SUCCESS == state && !java.util.Objects.equals(HardwareFacade.INSTANCE.getOtgProxy().getDeviceId(), transferId)) return;
            handleConnectionChanged();
        }
    };

    private SocketStateListener wifiStateListener = new SocketStateListener() {
        @Override
        public void onStateChange(SocketState state) {
            runOnMainThread(() -> handleSocketState(state));
        }

        private void handleSocketState(SocketState state) {
            // The Wi-Fi check compares the bound Bluetooth device id, which matches how
            // getTransferSubType() assigns a Wi-Fi link to a device.
            if (SocketState.STATE_CONNECTED == state && !HardwareFacade.INSTANCE.getBluetoothProxy().getBoundDeviceId().equals(transferId)) return;
            handleConnectionChanged();
        }
    };

    private ConnectStateListener bluetoothStateListener = new ConnectStateListener() {
        @Override
        public void onStateChange(BluetoothDevice bluetoothDevice, com.evrovan.teemo.translatepen.hardware.bluetooth.State state) {
            runOnMainThread(() -> handleBluetoothState(state));
        }

        private void handleBluetoothState(com.evrovan.teemo.translatepen.hardware.bluetooth.State state) {
            if (com.evrovan.teemo.translatepen.hardware.bluetooth.State.STATE_CONNECTED == state && !HardwareFacade.INSTANCE.getBluetoothProxy().getDeviceId().equals(transferId)) return;
            handleConnectionChanged();
        }
    };

    /**
     * Watches the TeemoService task queue. A rebuild happens only when the queue's paused flag or
     * the presence of a download task changes, because those are the two inputs the non-OTG pause
     * rule reads.
     */
    private TeemoService.ResultCallback taskQueueListener = new TeemoService.ResultCallback() {
        @Override
        public void onResult(@NonNull TeemoService.Outcome outcome) {
            runOnMainThread(() -> handleOutcome(outcome));
        }

        private void handleOutcome(TeemoService.Outcome outcome) {
            boolean hasActiveDownloadTask = hasActiveDownloadTask(outcome);
            // Skipping unchanged outcomes avoids rebuilding the whole queue on every queue
            // notification.
            if (sessionTaskQueuePaused == outcome.isPaused() && hasActiveTransferSessionTask == hasActiveDownloadTask) {
                return;
            }
            sessionTaskQueuePaused = outcome.isPaused();
            hasActiveTransferSessionTask = hasActiveDownloadTask;
            handleDataChanged(sessionLiveData.getValue());
        }
    };

    /**
     * True when the running task or any queued task is a download. For example, a running
     * non-download task with one GetFile task queued still counts.
     */
    private static boolean hasActiveDownloadTask(final TeemoService.Outcome outcome) {
        if (isDownloadTask(outcome.getRunningTask())) {
            return true;
        }
        for (TeemoService.BaseTask task : outcome.getTasksInQueue()) {
            if (isDownloadTask(task)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDownloadTask(final TeemoService.BaseTask task) {
        // DownloadFile and GetFile are the task types counted as transfers. A null running task
        // gives false.
        return task != null && (task.getTaskType() == TeemoService.TaskType.DownloadFile || task.getTaskType() == TeemoService.TaskType.GetFile);
    }

    /**
     * Time of the last accepted progress report, used to limit updates to one per second.
     */
    private long lastUpdateTime = 0;

    /**
     * A report identical to the last accepted one is dropped. So is any report that arrives within
     * 1000 ms of the previous accepted one, even for a different item. The active fields are set
     * before the queue lookup, so an unknown id still becomes activeItemId. Progress is read as a
     * percent, so 45 becomes 0.45f.
     */
    private void handleRunningProgressChanged(int itemId, int progress, int retainTime) {
        long currentTime = System.currentTimeMillis();
        if (activeItemId == itemId && activeProgress == progress && activeRetainTime == retainTime) {
            return;
        }
        // Example: a report accepted at t=10000 ms causes a new value at t=10800 to be dropped and
        // never retried, so the display keeps the older value until a report arrives after
        // t=11000.
        if (currentTime - lastUpdateTime < 1000) {
            return;
        }
        lastUpdateTime = currentTime;
        this.activeItemId = itemId;
        this.activeRetainTime = retainTime;
        this.activeProgress = progress;

        long start = System.currentTimeMillis();
        TransferItem target = sessionQueue.getById(itemId);
        // Unknown ids are not added here; items appear only through handleDataChanged.
        if (target == null) return;
        updateItem(itemId, progress * 1F / 100, TransferStatus.Running, 0);
        PhoneRecordLog.log("transfer", "HardwareTransferController handleRunningSessionProgressChanged consume " + (System.currentTimeMillis() - start) );
    }

    /**
     * A connection change alters getTransferSubType(), which feeds statuses, priorities and the
     * pause rules, so the whole list is reclassified from the current LiveData value.
     */
    private void handleConnectionChanged() {
        long start = System.currentTimeMillis();
        handleDataChanged(sessionLiveData.getValue());
        PhoneRecordLog.log("transfer", "HardwareTransferController handleConnectionChanged consume " + (System.currentTimeMillis() - start) );
    }

    /**
     * This rebuilds the queue from the remote session list. It does nothing before start() or after
     * stop(), and a null list counts as empty.
     */
    private void handleDataChanged(List<TransferRelatedSessionData> list) {
        if (!loaded) return;
        long start = System.currentTimeMillis();
        List<TransferRelatedSessionData> _list = list == null ? new ArrayList<>() : list;
        PhoneRecordLog.log("transfer", "HardwareTransferController mDataObserver " + _list.size());

        // Each set collects remote ids by category. runningStatusItems is a LinkedHashMap so new
        // items are added in the remote list's order, and existing local items remove their
        // entries as they claim them.
        HashSet<Integer> waitingStatusItems = new HashSet<>();
        HashSet<Integer> synchronizingStatusItems = new HashSet<>();
        HashSet<Integer> pausedStatusItems = new HashSet<>();
        LinkedHashMap<Integer, TransferRelatedSessionData> runningStatusItems = new LinkedHashMap<>();
        HashSet<Integer> finishedStatusItems = new HashSet<>();
        HashSet<Integer> deletedStatusItems = new HashSet<>();
        HashSet<Integer> damagedStatusItems = new HashSet<>();
        HashSet<Integer> allItems = new HashSet<>();

        classifySessions(
                _list,
                allItems,
                waitingStatusItems,
                pausedStatusItems,
                synchronizingStatusItems,
                runningStatusItems,
                finishedStatusItems,
                deletedStatusItems,
                damagedStatusItems
        );

        TransferSubType type = getTransferSubType();
        PhoneRecordLog.log("transfer", "HardwareTransferController mDataObserver " + type);

        boolean paused = true;
        if (type == null || type == TransferSubType.Otg) {
            // OTG or no link: paused when some session is Pause and none is Syncing or WAIT, or
            // when any session is Recording. Since && binds tighter than ||, the Recording test
            // stands alone. Example: one Pause plus one Syncing is not paused, while one Pause
            // alone is.
            paused = !pausedStatusItems.isEmpty() && synchronizingStatusItems.isEmpty() || !waitingStatusItems.isEmpty();
        } else {
            // Bluetooth or Wi-Fi: paused when any session is Recording, when the task queue is
            // paused, or when sessions wait to transfer but no download task exists. Example: two
            // Created sessions and an empty task queue give paused true.
            paused = !waitingStatusItems.isEmpty() || sessionTaskQueuePaused || (!hasActiveTransferSessionTask && !runningStatusItems.isEmpty());
            PhoneRecordLog.log("transfer", "isPaused " + paused + " mIsSessionTaskQueuePaused " + sessionTaskQueuePaused + " mHasActiveTransferSessionTask " + hasActiveTransferSessionTask);
        }

        this.paused = paused;

        // Snapshot of sessionState, so every item in this pass uses the same value.
        int state = sessionState;

        // First pass over the local items. Matched running sessions are refreshed in place,
        // finished ones become Stopped at 1.0, deleted or vanished ones are removed, and damaged
        // ones become Stopped with error 5.
        for (TransferItem transferItem : sessionQueue.getItems()) {
            // Items already Stopped with index 5 are left untouched in this pass, even if their
            // remote row has changed since.
            if (transferItem.status == TransferStatus.Stopped && transferItem.index == 5) {
                continue;
            }
            if (runningStatusItems.containsKey(transferItem.remoteId)) {
                // Removing the entry leaves in the map only sessions that have no local item, and
                // those are added after this loop.
                TransferRelatedSessionData remote = runningStatusItems.remove(transferItem.remoteId);
                //check whether need to update ui
                boolean needUpdate = remote != null && isSessionChanged(remote, transferItem, type, state, paused);
                if (needUpdate) {
                    PhoneRecordLog.log("transfer", "HardwareTransferController active session status changed " + transferItem.remoteId);
                    // The item's current progress is passed back in, so a rebuild does not reset
                    // what the progress callbacks set.
                    updateSessionItem(transferItem, remote, transferItem.progress, getTransferPriority(type, state), getItemStatus(remote, type, state, paused));
                }
            } else {
                if (finishedStatusItems.contains(transferItem.remoteId)) {
                    PhoneRecordLog.log("transfer", "HardwareTransferController finished session status changed " + transferItem.remoteId);
                    // Finished sessions stay in the list as Stopped at full progress rather than
                    // being removed.
                    updateItem(transferItem.remoteId, 1, TransferStatus.Stopped, 0);
                } else if (!allItems.contains(transferItem.remoteId) || deletedStatusItems.contains(transferItem.remoteId)) {
                    PhoneRecordLog.log("transfer", "HardwareTransferController session deleted " + transferItem.remoteId);
                    sessionQueue.removeById(transferItem.remoteId);
                    // Publishes at once; another notify follows at the end of the pass.
                    notifyStateChanged();
                } else if (damagedStatusItems.contains(transferItem.remoteId)) {
                    PhoneRecordLog.log("transfer", "HardwareTransferController session not existed " + transferItem.remoteId);
                    // Damaged and NonExistence sessions keep their progress and get error code 5.
                    updateItem(transferItem.remoteId, transferItem.progress, TransferStatus.Stopped, 5);
                }
            }
        }

        // Whatever the loop above did not claim has no local item yet.
        Set<Integer> newAddedStatusItemIds = runningStatusItems.keySet();
        PhoneRecordLog.log("transfer", "HardwareTransferController new added size " + newAddedStatusItemIds.size());
        for (Integer itemKey : newAddedStatusItemIds) {
            TransferRelatedSessionData remote = runningStatusItems.get(itemKey);
            PhoneRecordLog.log("add","HardwareTransferController add Item length " + remote.getLength() + " duration " + remote.getDuration() + " id " + remote.getRemoteId());
            // New items start at progress 0, with the status and priority of the current pass.
            sessionQueue.add(TransferItem.fromSessionData(remote, getItemStatus(remote, type, state, paused), getTransferPriority(type, state), 0.0f));
        }

        notifyStateChanged();
        PhoneRecordLog.log("transfer", "HardwareTransferController data changed consume " + (System.currentTimeMillis() - start) );
    }



    /**
     * Every id goes into allItems first; the damage flag then wins over sync status. Created,
     * Pause, Syncing and WAIT go to the running map, where Syncing and WAIT are also marked
     * synchronizing and Pause is also marked paused. Synchronized and Finish count as finished,
     * Delete and Remove as deleted, NonExistence as damaged and Recording as waiting. Any other
     * status lands only in allItems, so a local item with it is neither removed nor updated. For a
     * duplicate id, the later row replaces the earlier one in the map.
     */
    private void classifySessions(List<TransferRelatedSessionData> list, HashSet<Integer> allItems, HashSet<Integer> waitingStatusItems, HashSet<Integer> pausedStatusItems, HashSet<Integer> synchronizingStatusItems, LinkedHashMap<Integer, TransferRelatedSessionData> runningStatusItems, HashSet<Integer> finishedStatusItems, HashSet<Integer> deletedStatusItems, HashSet<Integer> damagedStatusItems) {
        for (TransferRelatedSessionData remote : list) {
            allItems.add(remote.getRemoteId());
            if (remote.isDamage() == 1) {
                damagedStatusItems.add(remote.getRemoteId());
            } else if (SyncStatus.Created == remote.getSyncStatus() || SyncStatus.Pause == remote.getSyncStatus() || SyncStatus.Syncing == remote.getSyncStatus() || SyncStatus.WAIT == remote.getSyncStatus()) {
                runningStatusItems.put(remote.getRemoteId(), remote);
                if (SyncStatus.Syncing == remote.getSyncStatus() || SyncStatus.WAIT ==  remote.getSyncStatus()) {
                    synchronizingStatusItems.add(remote.getRemoteId());
                } else if (SyncStatus.Pause == remote.getSyncStatus()) {
                    pausedStatusItems.add(remote.getRemoteId());
                }
            } else if (SyncStatus.Synchronized == remote.getSyncStatus() || SyncStatus.Finish == remote.getSyncStatus()) {
                finishedStatusItems.add(remote.getRemoteId());
            } else if (SyncStatus.Delete == remote.getSyncStatus() || SyncStatus.Remove == remote.getSyncStatus()) {
                deletedStatusItems.add(remote.getRemoteId());
            } else if (SyncStatus.NonExistence == remote.getSyncStatus()) {
                damagedStatusItems.add(remote.getRemoteId());
            } else if (SyncStatus.Recording == remote.getSyncStatus()) {
                waitingStatusItems.add(remote.getRemoteId());
            }
        }
    }

    /**
     * loaded is set before observing, because LiveData delivers an existing value to a new
     * observeForever observer right away, and the loaded check would otherwise drop it. Removing
     * the observer first means repeated start() calls leave a single registration.
     */
    @Override
    public void start() {
        PhoneRecordLog.log("transfer", "HardwareTransferController load ");
        loaded = true;

        sessionLiveData.removeObserver(dataObserver);
        sessionLiveData.observeForever(dataObserver);
        HardwareFacade.INSTANCE.getOtgProxy().addListener(otgStateListener);
        HardwareFacade.INSTANCE.getBluetoothProxy().addConnectStateListener(bluetoothStateListener);
        HardwareFacade.INSTANCE.getWifiClient().addListener(wifiStateListener);

        TeemoService.Companion.getInstance().addBluetoothListener(bluetoothDownloadListener);
        // Seeds the two task-queue flags from a snapshot, so taskQueueListener triggers a rebuild
        // only when a later outcome differs from these values.
        TeemoService.Outcome outcome = TeemoService.Companion.getInstance().createSnapshot();
        sessionTaskQueuePaused = outcome.isPaused();
        hasActiveTransferSessionTask = hasActiveDownloadTask(outcome);
        TeemoService.Companion.getInstance().addOnSessionTaskQueueStateChangedListener(taskQueueListener);

        HardwareFacade.INSTANCE.getOtgDevice().addListener(otgDownloadListener);
        HardwareFacade.INSTANCE.getBluetoothManager().addProgressListener(bluetoothSessionListener);
    }

    /**
     * Undoes start(). loaded is cleared first so later callbacks fail the loaded checks, and
     * pending main-thread posts are dropped. The queue itself is kept and is reconciled on the
     * next start().
     */
    @Override
    public void stop() {
        PhoneRecordLog.log("transfer", "HardwareTransferController clear ");
        loaded = false;
        sessionLiveData.removeObserver(dataObserver);
        HardwareFacade.INSTANCE.getOtgProxy().removeListener(otgStateListener);
        HardwareFacade.INSTANCE.getBluetoothProxy().removeConnectStateListener(bluetoothStateListener);
        HardwareFacade.INSTANCE.getWifiClient().removeListener(wifiStateListener);

        TeemoService.Companion.getInstance().removeBluetoothListener(bluetoothDownloadListener);
        TeemoService.Companion.getInstance().removeOnSessionTaskQueueStateChangedListener(taskQueueListener);

        HardwareFacade.INSTANCE.getOtgDevice().removeListener(otgDownloadListener);

        mainHandler.removeCallbacksAndMessages(null);

        HardwareFacade.INSTANCE.getBluetoothManager().removeProgressListener(bluetoothSessionListener);
    }

    @Override
    public LiveData<TransferBatch> getStatus() {
        return stateLiveData;
    }

    /**
     * Replaces the item at the same index with one rebuilt from the remote row, then publishes. It
     * is ignored after stop() or when the id is no longer queued.
     */
    private void updateSessionItem(TransferItem item,TransferRelatedSessionData target, float progress, int priority, TransferStatus status) {
        if (!loaded) return;
        int targetIndex = sessionQueue.indexOfId(item.remoteId);
        if (targetIndex < 0) return;
        sessionQueue.set(TransferItem.fromSessionData(target, status, priority, progress), targetIndex);
        notifyStateChanged();
    }

    /**
     * Copies the item with a new status, error and progress at the same position. The log line
     * runs before the loaded check, so calls made after stop() are still logged. Nothing is
     * published when no item is found at the looked-up index.
     */
    private void updateItem(int targetId, float progress, @NonNull TransferStatus status, int error) {
        PhoneRecordLog.log("transfer", "HardwareTransferController  DataChangeHandledTransferController updateItem " + targetId + " progress " + progress + " status " + status + " errorCode " + error);
        if (!loaded) return;
        int targetIndex = sessionQueue.indexOfId(targetId);
        TransferItem transferItem = sessionQueue.getAt(targetIndex);
        if (transferItem == null) return;
        sessionQueue.set(TransferItem.withStatus(transferItem, status, error, progress), targetIndex);
        notifyStateChanged();
    }

    /**
     * Always posts, even from the main thread, so callbacks run after the current message and in
     * the order they arrived.
     */
    private void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The estimate is activeRetainTime plus each other item's size divided by the link's speed
     * setting. Example: speed 10, retain 30 and two other items of sizes 100 and 50 give 30 + 10 +
     * 5 = 45.
     */
    @SuppressWarnings("ConstantConditions")
    private void notifyStateChanged() {
        int activeItemId = this.activeItemId;
        TransferSubType subType = getTransferSubType();
        int estimateTime = this.activeRetainTime;
        int concurrencyLimit = getConcurrencyLimit(subType);

        List<TransferItem> transferItems = sessionQueue.getItems();
        for (TransferItem item : transferItems) {
            // The active item is skipped because its remaining time is already in
            // activeRetainTime.
            if (item.remoteId != activeItemId) {
                estimateTime += item.size / concurrencyLimit;
            }
        }

        // With no link for this device, the batch still reports Bluetooth as its subtype.
        stateLiveData.postValue(new TransferBatch(getType(), subType == null ? TransferSubType.Bluetooth : subType, getControllerName(), transferItems, concurrencyLimit, estimateTime, paused));
    }

    /**
     * Picks the BLE, Wi-Fi or OTG speed setting for the link. A null subtype and both Bluetooth
     * subtypes use the BLE speed.
     */
    private int getConcurrencyLimit(TransferSubType subType) {
        int concurrencyLimit = 0;
        if (subType == null) {
            concurrencyLimit = SyncSettings.Companion.obtainInstance().getBleSpeed();
        } else {
            switch (subType) {
                case Bluetooth:
                case BluetoothAndWifiAvailable:
                default:
                    concurrencyLimit = SyncSettings.Companion.obtainInstance().getBleSpeed();
                    break;
                case Wifi:
                case WifiAndBluetoothAvailable:
                    concurrencyLimit = SyncSettings.Companion.obtainInstance().getWifiSpeed();
                    break;
                case Otg:
                    concurrencyLimit = SyncSettings.Companion.obtainInstance().getOtgSpeed();
                    break;
            }
        }
        return concurrencyLimit;
    }

    /**
     * Does nothing when no link belongs to this device or the id is not queued. Bluetooth and
     * Wi-Fi pause by clearing TeemoService runners and stopping that session's sync. OTG pause
     * sets a device-wide flag whatever item was asked for.
     */
    void pauseSession(int itemId) {
        PhoneRecordLog.log("status", "HardwareTransferController pause " + itemId );
        TransferSubType type = getTransferSubType();
        if (type == null) return;
        TransferItem item = sessionQueue.getById(itemId);
        if (item == null) return;
        PhoneRecordLog.log("status", "HardwareTransferController pause 2 " + itemId );
        switch (type) {
            case Bluetooth:
            case BluetoothAndWifiAvailable:
                pauseBluetoothTask(item);
                break;
            case Wifi:
            case WifiAndBluetoothAvailable:
                pauseWifiTask(item);
                break;
            case Otg:
                pauseOtgTask();
                break;
        }
    }

    /**
     * Returns 0 when a resume was issued, 3 with no link, 1 while a recording exists, 4 while
     * sessionState is 1 and 2 when the id is not queued. The checks run in that order, so a
     * missing link hides the other conditions.
     */
    int resumeSession(int itemId) {
        PhoneRecordLog.log("status", "HardwareTransferController resume " + itemId);
        TransferSubType type = getTransferSubType();
        if (type == null) return 3;
        if (RecordingManager.INSTANCE.getRecordingInfo() != null) return 1;
        if (sessionState == 1) return 4;

        TransferItem item = sessionQueue.getById(itemId);
        if (item == null) return 2;

        switch (type) {
            case Bluetooth:
            case BluetoothAndWifiAvailable:
                resumeBluetoothTask(item);
                break;
            case Wifi:
            case WifiAndBluetoothAvailable:
                resumeWifiTask(item);
                break;
            case Otg:
                resumeOtgTask(item);
                break;
        }

        return 0;
    }

    private void pauseBluetoothTask(TransferItem item) {
        TeemoService.Companion.getInstance().removeAllRunners();
        HardwareFacade.INSTANCE.getBluetoothManager().stopSync(item.remoteId, s -> { return null; });
    }

    private void pauseWifiTask(TransferItem item) {
        TeemoService.Companion.getInstance().removeAllRunners();
        HardwareFacade.INSTANCE.getWifiManager().stopSync(item.remoteId, item.recordType);
    }

    private void pauseOtgTask() {
        HardwareFacade.INSTANCE.getOtgProxy().setPaused(true);
    }

    /**
     * Resuming over Bluetooth or Wi-Fi first does the same teardown as a pause, then asks
     * TeemoService to start a download with that session id, so a transfer already running is
     * stopped before the new one begins.
     */
    private void resumeBluetoothTask(TransferItem item) {
        TeemoService.Companion.getInstance().removeAllRunners();
        HardwareFacade.INSTANCE.getBluetoothManager().stopSync(item.remoteId, s -> { return null; });
        TeemoService.Companion.getInstance().startDownload(item.remoteId, true);
    }

    private void resumeWifiTask(TransferItem item) {
        TeemoService.Companion.getInstance().removeAllRunners();
        HardwareFacade.INSTANCE.getWifiManager().stopSync(item.remoteId, item.recordType);
        TeemoService.Companion.getInstance().startDownload(item.remoteId, true);
    }

    /**
     * OTG resume clears the pause flag before starting the transfer for the chosen session.
     */
    private void resumeOtgTask(TransferItem item) {
        HardwareFacade.INSTANCE.getOtgProxy().setPaused(false);
        HardwareFacade.INSTANCE.getOtgProxy().startTransfer(item.remoteId);
    }

    /**
     * Targets the item from the last accepted progress report, or else the first Running or Wait
     * item that findByStatus returns. With neither, nothing is paused. Only that one session is
     * passed to pauseSession.
     */
    @Override
    public void pauseAll() {
        int targetId = activeItemId;
        PhoneRecordLog.log("pause", "HardwareTransferController pasueAll mActivieItemId " + activeItemId);
        if (targetId <= 0) {
            HashSet<TransferStatus> statuses = new HashSet<>();
            statuses.add(TransferStatus.Running);
            statuses.add(TransferStatus.Wait);
            TransferItem conditionMatched = sessionQueue.findByStatus(statuses);
            if (conditionMatched != null) {
                targetId = conditionMatched.remoteId;
            }
        }
        PhoneRecordLog.log("pause", "HardwareTransferController pasueAll toPause " + targetId);
        if (targetId <= 0) return;
        pauseSession(targetId);
    }

    /**
     * Chooses its target the same way as pauseAll but searches for Pause or Wait. Returns 2 when
     * nothing qualifies; otherwise it returns resumeSession's code.
     */
    @Override
    public int resumeAll() {
        PhoneRecordLog.log("status", "HardwareTransferController resumeAll ");
        int targetId = activeItemId;
        if (targetId <= 0) {
            HashSet<TransferStatus> statuses = new HashSet<>();
            statuses.add(TransferStatus.Pause);
            statuses.add(TransferStatus.Wait);
            TransferItem conditionMatched =  sessionQueue.findByStatus(statuses);
            if (conditionMatched != null) {
                targetId = conditionMatched.remoteId;
            }
        }
        if (targetId <= 0) {
            return 2;
        }
        return resumeSession(targetId);
    }

    @Override
    public TransferType getType() {
        return TransferType.Hardware;
    }

    /**
     * Returns null when none of the three links is connected to this device. Model 524 pens get
     * the Available variants, which switchConnectionMode() acts on.
     */
    private TransferSubType getTransferSubType() {
        // Otg takes precedence over wifi, wifi over bluetooth
        if (HardwareFacade.INSTANCE.getOtgProxy().getState() == OtgManagerState.CONNECT_SUCCESS && java.util.Objects.equals(HardwareFacade.INSTANCE.getOtgProxy().getDeviceId(), transferId)) {
            return TransferSubType.Otg;
        } else if (HardwareFacade.INSTANCE.getWifiClient().getState() == SocketState.STATE_CONNECTED && HardwareFacade.INSTANCE.getBluetoothProxy().getBoundDeviceId().equals(transferId)) {
            // Wi-Fi is assigned to this device through the bound Bluetooth device id, not through
            // a Wi-Fi-side id.
            return PenModelHelper.INSTANCE.isModel524(transferId) ? TransferSubType.WifiAndBluetoothAvailable : TransferSubType.Wifi;
        } else if (HardwareFacade.INSTANCE.getBluetoothProxy().getConnectionState() == com.evrovan.teemo.translatepen.hardware.bluetooth.State.STATE_CONNECTED && HardwareFacade.INSTANCE.getBluetoothProxy().getDeviceId().equals(transferId)) {
            return PenModelHelper.INSTANCE.isModel524(transferId) ? TransferSubType.BluetoothAndWifiAvailable : TransferSubType.Bluetooth;
        }
        return null;
    }

    /**
     * The device id also serves as the controller name in each TransferBatch.
     */
    @Override
    public String getControllerName() {
        return transferId;
    }

    /**
     * This only acts for the two "Available" subtypes. Error 1 means a recording is in progress
     * and 2 means sessionState is 1. Without a Bluetooth link, Wi-Fi is dropped and the BLE
     * connect screen opens 500 ms later, unless stop() runs first.
     */
    public void switchConnectionMode(@NonNull SwitchErrorListener switchErrorListener, @NonNull BleConnectNavigator navigator) {
        if (getTransferSubType() == TransferSubType.BluetoothAndWifiAvailable) {
            if (RecordingManager.INSTANCE.getRecordingInfo() != null) {
                switchErrorListener.onSwitchError(1);
            } else if (sessionState == 1) {
                switchErrorListener.onSwitchError(2);
            } else {
                TeemoService.Companion.getInstance().removeAllRunners();
                HardwareFacade.INSTANCE.getBluetoothManager().switchToWifi();
            }
        } else if (getTransferSubType() == TransferSubType.WifiAndBluetoothAvailable) {
            if (HardwareFacade.INSTANCE.getBluetoothProxy().getConnectionState() == com.evrovan.teemo.translatepen.hardware.bluetooth.State.STATE_CONNECTED) {
                HardwareFacade.INSTANCE.getBluetoothManager().switchToBluetooth();
                TeemoService.Companion.getInstance().startDownload(0, true);
            } else {
                HardwareFacade.INSTANCE.getWifiManager().disconnect();
                mainHandler.postDelayed(navigator::jumpToBleConnectActivity, 500);
            }
        }
    }

    /**
     * Empties the queue and publishes the empty batch. While sessionState is 1 the observer is
     * detached, so remote list updates cannot refill the queue, but hardware events still rebuild
     * it through handleDataChanged.
     */
    @Override
    public void clearItems() {
        sessionQueue.clear();
        notifyStateChanged();
        if (sessionState == 1) {
            sessionLiveData.removeObserver(dataObserver);
        }
    }

    /**
     * An item counts as changed when its computed status, its duration (null counts as 0) or its
     * computed length differs. Progress is not compared.
     */
    private static boolean isSessionChanged(TransferRelatedSessionData remote, TransferItem local, TransferSubType subType, int state, boolean paused) {
        return getItemStatus(remote, subType, state, paused) != local.status
                || (remote.getDuration() == null ? 0 : remote.getDuration()) != local.duration
                || TransferItem.computeLength(remote) != local.size;
    }

    /**
     * No remote row, no link, or sessionState 1 forces Stopped. Otherwise Created, Pause and WAIT
     * give Wait, Syncing gives Running, and the shared paused flag turns either into Pause; a
     * Pause-status row with paused false therefore shows as Wait. Every other status gives
     * Stopped.
     */
    private static TransferStatus getItemStatus(TransferRelatedSessionData remote, TransferSubType subType, int state, boolean paused) {
        TransferStatus status;
        if (remote == null || subType == null || state == 1) {
            status = TransferStatus.Stopped;
        } else {
            switch (remote.getSyncStatus()) {
                case Created:
                case Pause:
                case WAIT:
                    status = paused ? TransferStatus.Pause : TransferStatus.Wait;
                    break;
                case Syncing:
                    status = paused ? TransferStatus.Pause :  TransferStatus.Running;
                    break;
                default:
                    status = TransferStatus.Stopped;
                    break;
            }
        }
        return status;
    }

    /**
     * Priority is 2 with no link, 1 while sessionState is 1, and 0 otherwise.
     */
    private static int getTransferPriority(TransferSubType subType, int state) {
        int priority;
        if (subType == null) {
            priority = 2;
        } else {
            if (state == 1) {
                priority = 1;
            } else {
                priority = 0;
            }
        }
        return priority;
    }
}
