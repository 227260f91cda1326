/*
 * Feeds the base queue from RecordManager download events. While started, it intercepts download
 * requests to add items and listens for progress and errors to update them. Pausing forwards the
 * ids to onTasksSelected, and resuming re-queues one download request per id.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import com.evrovan.teemo.translatepen.manager.DownloadProgress;
import com.evrovan.teemo.translatepen.manager.ErrorItem;
import com.evrovan.teemo.translatepen.manager.PacketInterceptor;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.evrovan.teemo.translatepen.manager.TypedResultListener;
import com.evrovan.teemo.translatepen.room.SessionType;

import java.util.ArrayList;

public class DownloadFromCloudController extends BaseTransferController {
    private RecordManager manager = RecordManager.Companion.getInstance();

    private TypedResultListener progressListener = new TypedResultListener() {
        @Override
        public void onResult(DownloadProgress progress) {
            // Caps the rate at 1 and treats reaching it as done: a rate of 1.2 becomes progress
            // 1.0 with status Stopped, while 0.4 stays Running; getCount() serves as the item id.
            float factor = Math.min(progress.getRate(), 1.0f);
            scheduleUpdate(progress.getCount(), factor, factor >= 1 ? TransferStatus.Stopped : TransferStatus.Running,
                    0);
        }

        @Override
        public void onError(ErrorItem item) {
            // An error stops the item with error code 4 and zero progress.
            scheduleUpdate(item.getSessionId(), 0, TransferStatus.Stopped,
                    4);
        }
    };

    DownloadFromCloudController(TransferSessionStore sessionStore) {
        super(sessionStore);
    }

    private boolean onTransferRequest(RecordManager.RecognizeRequest request) {
        boolean shouldAutoDownload = request.getPriority() == 1;
        // Only priority-1 requests for non-Memo sessions are queued, keyed by getMode(); those
        // return the current paused flag, and every other request returns false.
        if (shouldAutoDownload && !SessionType.Memo.name().equals(request.getSessionType())) {
            scheduleAdd(request.getMode(), false);
            return paused;
        }
        return false;
    }

    private PacketInterceptor taskListener = request -> onTransferRequest(request);

    @Override
    public void start() {
        super.start();
        // Hooks into RecordManager only after the base state is set up; stop unhooks both.
        manager.setDownloadInterceptor(taskListener);
        manager.addTypedResultListener(progressListener);
    }

    @Override
    public void stop() {
        super.stop();
        manager.setDownloadInterceptor(null);
        manager.removeTypedResultListener(progressListener);
    }

    @Override
    public TransferType getType() {
        return TransferType.DownloadFromCloud;
    }

    @Override
    public String getControllerName() {
        return "download-from-cloud-controller";
    }

    @Override
    protected void pauseItems(ArrayList<Long> pauseIds) {
        RecordManager.Companion.getInstance().onTasksSelected(pauseIds);
    }

    @Override
    protected void resumeItem(int remoteId) {
        // Re-queues the download for remoteId using the fixed arguments shown.
        RecordManager.Companion.getInstance().addDownloadTask(
                new RecordManager.RecognizeRequest(remoteId, 1, "mp3", "", ""));
    }
}
