/*
 * Keeps a live list of TransferItem snapshots, one per transfer controller observed in the shared
 * TransferCenter, and exposes cloud upload and download pause flags for the UI. start() observes
 * each existing controller's TransferBatch LiveData and listens for controllers being added or
 * removed and for network changes. Each batch update is summarized by handleControllerState into
 * counts, status and error code, stored in transferItems and posted as a copy. On a switch to a
 * non-Wi-Fi network, running or failed cloud transfers are paused and a flag is posted so the UI
 * can prompt; resumeController repeats that network check. onCleared removes the forever-observers
 * and listeners installed by start().
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.evrovan.teemo.translatepen.App;
import com.evrovan.teemo.translatepen.business.home.helper.BleConnectNavigator;
import com.evrovan.teemo.translatepen.business.home.helper.SwitchErrorListener;
import com.evrovan.teemo.translatepen.business.home.helper.TransferBatch;
import com.evrovan.teemo.translatepen.business.home.helper.TransferCenter;
import com.evrovan.teemo.translatepen.business.home.helper.TransferController;
import com.evrovan.teemo.translatepen.business.home.helper.TransferStatus;
import com.evrovan.teemo.translatepen.business.home.helper.TransferType;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.pingback.NetworkMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TransferStatesViewModel extends ViewModel {

    private TransferCenter transferCenter = TransferCenter.getInstance(App.Companion.getContext());

    /**
     * Each observed controller is kept with its own observer so the observer can be detached
     * later. onControllerAdded checks controller names here to avoid observing the same controller
     * twice.
     */
    private List<Pair<TransferController, ControllerObserver>> controllerObservers = new ArrayList<>();

    /**
     * Working list changed only by the handlers; observers receive only the copies made by
     * notifyItemsChanged.
     */
    private final List<TransferItem> transferItems = new ArrayList<>();

    /**
     * computeErrorCode stops at the first batch item whose index is in this set, so these codes
     * win over any other nonzero index.
     */
    final static private HashSet<Integer> errorCodes;

    /**
     * Posted true when a cloud download or upload was paused or held back because of a non-Wi-Fi
     * network. The UI sets them back to false through the reset methods after handling the prompt.
     */
    private final MutableLiveData<Boolean> downloadPaused, uploadPaused;
    
    /**
     * Set once a network switch has paused that cloud transfer, so repeated NON_WIFI events do not
     * pause it again and resumeController skips its network check. In this class, only
     * stopController clears them.
     */
    private boolean uploadPausedByNetwork, downloadPausedByNetwork;
    
    private MutableLiveData<List<TransferItem>> transferItemsLiveData = new MutableLiveData<>();
    /**
     * Guards start() so controllers and listeners are registered only once per view model.
     */
    private boolean started = false;

    private NetworkMonitor.NetworkListener networkListener = this::onNetworkChanged;

    /**
     * Applies the same rule to upload and download: the item must exist, be Running or Stopped
     * with a nonzero error code, and not already be paused by the network. When all hold, the
     * named controller is paused and the UI flag is posted. Paused items and network states other
     * than NON_WIFI are left alone.
     */
    private void onNetworkChanged(NetworkMonitor.NetworkState networkState) {
        if (networkState == NetworkMonitor.NetworkState.NON_WIFI) {
            TransferItem uploadItem = findItemByType(TransferType.UploadToCloud);
            PhoneRecordLog.log("transfer", "onNetworkChanged " + uploadItem + " | " + uploadPausedByNetwork);
            if (uploadItem != null
                    && (uploadItem.transferStatus == TransferStatus.Running
                            || (uploadItem.transferStatus == TransferStatus.Stopped && uploadItem.errorCode != 0))
                    && !uploadPausedByNetwork) {
                uploadPausedByNetwork = true;
                transferCenter.getController("upload-to-cloud-controller").pauseAll();
                uploadPaused.postValue(true);
            }

            TransferItem downloadItem = findItemByType(TransferType.DownloadFromCloud);
            PhoneRecordLog.log("transfer", "onNetworkChanged " + downloadItem + " | " + downloadPausedByNetwork);
            if (downloadItem != null
                    && (downloadItem.transferStatus == TransferStatus.Running
                            || (downloadItem.transferStatus == TransferStatus.Stopped && downloadItem.errorCode != 0))
                    && !downloadPausedByNetwork) {
                downloadPausedByNetwork = true;
                transferCenter.getController("download-from-cloud-controller").pauseAll();
                downloadPaused.postValue(true);
            }
        }
    }

    static {
        // error codes that take precedence when summarizing a batch
        errorCodes = new HashSet<>();
        errorCodes.add(1);
        errorCodes.add(2);
        errorCodes.add(3);
        errorCodes.add(5);
    }

    /**
     * Keeps controllerObservers in step with the TransferCenter. A new controller is observed once
     * per name; a removed one is detached, its entry is dropped, and the list is reposted.
     */
    private TransferCenter.ControllerChangedListener controllerListener = new TransferCenter.ControllerChangedListener() {
        @Override
        public void onControllerAdded(@NonNull TransferController controller) {
            PhoneRecordLog.log("transfer","onControllerAdded "+controller.getControllerName());
            boolean added = false;
            for (Pair<TransferController, ControllerObserver> observerPair : controllerObservers) {
                if (observerPair.first.getControllerName().equals(controller.getControllerName())) {
                    added = true;
                    break;
                }
            }

            if (!added) {
                observeController(controller);
            }
        }

        @Override
        public void onControllerRemoved(@NonNull TransferController removedController) {
            PhoneRecordLog.log("transfer","onControllerRemoved "+removedController.getControllerName());
            Pair<TransferController, ControllerObserver> removedPair = null;
            for (Pair<TransferController, ControllerObserver> observerPair : controllerObservers) {
                if (observerPair.first.getControllerName().equals(removedController.getControllerName())) {
                    removedPair = observerPair;
                    break;
                }
            }

            if (removedPair != null) {
                // Detaching is needed because an observer added with observeForever stays
                // registered regardless of any lifecycle.
                removedPair.first.getStatus().removeObserver(removedPair.second);
                controllerObservers.remove(removedPair);
                removeItem(removedController.getControllerName());
                notifyItemsChanged();
            }
        }
    };

    public TransferStatesViewModel() {
        downloadPaused = new MutableLiveData<>();
        uploadPaused = new MutableLiveData<>();

    }

    public LiveData<List<TransferItem>> getTransferItems() {
        return transferItemsLiveData;
    }

    /**
     * Safe to call repeatedly; only the first call registers anything. It then posts the current
     * list, which may be empty, so observers get a value even before any batch arrives.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        initControllers();
        notifyItemsChanged();
    }

    public void pauseController (String sourceId) {
        transferCenter.getController(sourceId).pauseAll();
    }

    /**
     *  恢复传输
     * @param ignoreNetworkMessage 非wifi状态下不显示弹窗，直接continue
     */
    public int resumeController(String sourceId, boolean ignoreNetworkMessage) {
        // If the pause did not come from the network flag and the caller has not opted out, a
        // non-Wi-Fi network blocks the resume. In that case the paused flag is posted so the UI
        // can ask, and 0 is returned without touching the controller. Otherwise the result of the
        // controller's resumeAll is returned.
        if ("download-from-cloud-controller".equals(sourceId)
                && !downloadPausedByNetwork && !ignoreNetworkMessage) {

            NetworkMonitor.NetworkState state = NetworkMonitor.getInstance(App.Companion.getContext()).getCurrentNetwork2();
            if (state == NetworkMonitor.NetworkState.NON_WIFI) {
                downloadPaused.postValue(true);
                return 0;
            }

        }

        if ("upload-to-cloud-controller".equals(sourceId)
                && !uploadPausedByNetwork && !ignoreNetworkMessage) {

            NetworkMonitor.NetworkState state = NetworkMonitor.getInstance(App.Companion.getContext()).getCurrentNetwork2();
            if (state == NetworkMonitor.NetworkState.NON_WIFI) {
                uploadPaused.postValue(true);
                return 0;
            }

        }

        return transferCenter.getController(sourceId).resumeAll();
    }

    /**
     * Both progress methods delegate to the TransferCenter, keyed by sourceId.
     */
    public void setControllerProgress(String sourceId, int progress) {
        transferCenter.updateStatus(sourceId, progress);
    }

    public int getControllerProgress(String sourceId, int progress) {
        return transferCenter.queryStatus(sourceId, progress);
    }

    public void registerController(String sourceId, SwitchErrorListener switchErrorListener, BleConnectNavigator bleConnectNavigator) {
        transferCenter.startTransfer(sourceId, switchErrorListener, bleConnectNavigator);
    }

    /**
     * Removing a cloud controller also clears that direction's network-pause flag, so the next
     * network switch can pause a new transfer again.
     */
    public void stopController(String sourceId) {
        transferCenter.removeController(sourceId);
        // 重置云同步的网络暂停的标识
        if ("upload-to-cloud-controller".equals(sourceId)) {
            uploadPausedByNetwork = false;
        }

        if ("download-from-cloud-controller".equals(sourceId)) {
            downloadPausedByNetwork = false;
        }
    }

    /**
     * Returns null when no controller is registered under sourceId.
     */
    @Nullable
    public LiveData<TransferBatch> getControllerData(String sourceId) {
        TransferController transferController = transferCenter.getController(sourceId);
        return transferController != null ? transferController.getStatus() : null;
    }

    /**
     *  功能描述: 获取下载的状态
     */
    public LiveData<Boolean> getDownloadPaused() {
        return this.downloadPaused;
    }

    /**
     *  功能描述: 获取上传的状态
     */
    public LiveData<Boolean> getUploadPaused() {
        return this.uploadPaused;
    }

    /**
     *  功能描述: 下载任务处理完弹窗，需要置为false
     */
    public void resetDownloadPaused() {
        this.downloadPaused.postValue(false);
    }

    /**
     *  功能描述: 上传任务处理完弹窗，需要置为false
     */
    public void resetUploadPaused() {
        this.uploadPaused.postValue(false);
    }

    /**
     * A batch with no items removes its entry. Otherwise, stopped items are counted and errorCount
     * counts the stopped ones with a nonzero index: 5 items, 3 stopped, one of them with index 2,
     * gives stopCount 3 and errorCount 1. An existing entry is replaced only if a compared field
     * changed, and nothing is posted when none did.
     */
    private void handleControllerState(TransferBatch batch) {
        if (batch == null) {
            return;
        }

        TransferStatus status = computeStatus(batch);
        if (status == null) {
            removeItemAndNotify(batch.title);
            return;
        }

        int errorCode = computeErrorCode(batch);
        int count = batch.items.size();
        int stopCount = 0;
        int errorCount = 0;
        for (com.evrovan.teemo.translatepen.business.home.helper.TransferItem item : batch.items) {
            if (TransferStatus.Stopped == item.status) {
                stopCount++;
                if (item.index != 0) {
                    errorCount++;
                }
            }
        }

        TransferItem foundItem = findItem(batch.title);

        if (foundItem != null) {
            // Only status, code, counts and timestamp are compared. type and subType are taken
            // from the batch whenever a new entry is built.
            if (foundItem.transferStatus != status ||
                    foundItem.errorCode != errorCode ||
                    foundItem.totalCount != count ||
                    foundItem.stopCount != stopCount ||
                    foundItem.errorCount != errorCount ||
                    foundItem.estimatedRemainingTime != batch.timestamp) {
                // TransferItem is immutable, so a change means a new object at the same index,
                // which keeps list order stable.
                transferItems.set(transferItems.indexOf(foundItem), new TransferItem(count, stopCount, errorCount, errorCode, status,
                        batch.type, batch.subType, batch.timestamp, batch.title));
            } else {
                return;
            }
        } else {
            transferItems.add(new TransferItem(count, stopCount, errorCount, errorCode, status, batch.type, batch.subType, batch.timestamp, batch.title));
        }

        notifyItemsChanged();
    }

    /**
     * Returns the first match by sourceId; sourceId must not be null, since equals is called on
     * it.
     */
    private TransferItem findItem(String sourceId) {
        for (TransferItem transferItem : transferItems) {
            if (sourceId.equals(transferItem.sourceId)) {
                return transferItem;
            }
        }

        return  null;
    }

    /**
     * Returns the first entry of that kind. The network handler uses it to find the cloud upload
     * or download entry.
     */
    private TransferItem findItemByType(TransferType transferType) {
        for (TransferItem transferItem : transferItems) {
            if (transferType.equals(transferItem.type)) {
                return transferItem;
            }
        }

        return  null;
    }

    private void removeItem(String sourceId) {
        TransferItem item = findItem(sourceId);
        if (item != null) {
            transferItems.remove(item);
        }
    }

    /**
     * Prefers the first item whose index is in errorCodes, and otherwise keeps the first nonzero
     * index. Indices 0, 4, 2 give 2: 4 is held, then 2 ends the loop. Indices 0, 4, 6 give 4, and
     * all zeros or no items give 0.
     */
    private int computeErrorCode(TransferBatch batch) {
        int code = 0;
        if (batch.items.isEmpty()) {
            return code;
        }

        for (com.evrovan.teemo.translatepen.business.home.helper.TransferItem item : batch.items) {

            if (errorCodes.contains(item.index)) {
                code = item.index;
                break;
            }

            if (code == 0 && item.index != 0) {
                code = item.index;
            }
        }
        return code;
    }

    /**
     * An empty batch returns null, which removes its entry. Stopped is returned only when every
     * item is stopped; otherwise pinned maps to Pause and anything else to Running, so this method
     * never yields Wait.
     */
    private TransferStatus computeStatus(TransferBatch batch) {
        if (batch.items.isEmpty()) {
            return null;
        }

        int stop = 0;
        for (com.evrovan.teemo.translatepen.business.home.helper.TransferItem item : batch.items) {
            if (TransferStatus.Stopped == item.status) {
                stop++;
            }
        }

        if (stop == batch.items.size()) {
            return TransferStatus.Stopped;
        }
        if (batch.pinned) {
            return TransferStatus.Pause;
        }
        return TransferStatus.Running;
    }

    private void removeItemAndNotify(String sourceId) {
        removeItem(sourceId);
        notifyItemsChanged();
    }

    /**
     * Posts a copy, so later edits to transferItems cannot change a list already handed out.
     * postValue may be called from any thread, and several posts made before the main thread runs
     * deliver only the last one.
     */
    private void notifyItemsChanged() {
        transferItemsLiveData.postValue(new ArrayList<>(transferItems));
    }

    private void initControllers() {

        for (TransferController c : transferCenter.getControllers()) {
            observeController(c);
        }

        transferCenter.addOnControllerChangedListener(controllerListener);
        NetworkMonitor.getInstance(App.Companion.getContext()).addListener(networkListener);
    }

    /**
     * observeForever ignores lifecycle, so each observer must be removed in releaseObservers or
     * onControllerRemoved.
     */
    private void observeController(TransferController c) {
        ControllerObserver observer = new ControllerObserver();
        controllerObservers.add(Pair.create(c, observer));
        c.getStatus().observeForever(observer);
    }

    /**
     * Detaches every controller observer and the controller listener; onCleared removes the
     * network listener separately.
     */
    private void releaseObservers() {
        for (Pair<TransferController, ControllerObserver> observerPair : controllerObservers) {
            observerPair.first.getStatus().removeObserver(observerPair.second);
        }
        transferCenter.removeOnControllerChangedListener(controllerListener);
    }

    @Override
    protected void onCleared() {
        PhoneRecordLog.log("transfer", "TransferStatesViewModel handleTransferItemsChanged onCleared ");
        super.onCleared();
        releaseObservers();
        NetworkMonitor.getInstance(App.Companion.getContext()).removeListener(networkListener);
    }

    /**
     * Forwards each batch update from one controller to handleControllerState, which returns early
     * on a null batch.
     */
    private class ControllerObserver implements Observer<TransferBatch> {

        @Override
        public void onChanged(@Nullable TransferBatch transferBatch) {
            handleState(transferBatch);

        }

        public void handleState(@Nullable TransferBatch transferBatch) {

            handleControllerState(transferBatch);
        }
    }
}
