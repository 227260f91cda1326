/*
 * Connects the shared RecordManager's upload events to the base transfer controller. While
 * started, it acts as the upload interceptor, adding each accepted session to the transfer list.
 * It also acts as an item listener that turns progress, errors and removals into status updates.
 * Pause and resume requests go back to RecordManager as cancel and add-upload calls.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evrovan.teemo.translatepen.manager.ErrorItem;
import com.evrovan.teemo.translatepen.manager.ItemListener;
import com.evrovan.teemo.translatepen.manager.MessageInterceptor;
import com.evrovan.teemo.translatepen.manager.RecordManager;
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;

import java.util.ArrayList;

public class UploadToCloudController extends BaseTransferController {

    private MessageInterceptor uploadListener = result -> handleUploadResult(result);
    private RecordManager uploader;
    private ItemListener uploadCallback;

    UploadToCloudController(@NonNull TransferSessionStore sessionStore) {
        super(sessionStore);
        uploader = RecordManager.Companion.getInstance();
        // Progress at a rate of 1 or more marks the item Stopped and below 1 marks it Running, so
        // 0.4 stays Running with that rate. Errors become Stopped with progress 0 and code 4, and
        // removals become Pause.
        uploadCallback = new ItemListener() {
            @Override
            public void onItemAdded(SaveTimeInfo saveTimeInfo) {
                PhoneRecordLog.log("transfer", "UploadToCloudController onProcess " + saveTimeInfo.getCount());
                scheduleUpdate(saveTimeInfo.getCount(), saveTimeInfo.getRate(), saveTimeInfo.getRate() >= 1 ? TransferStatus.Stopped : TransferStatus.Running, 0);
            }

            @Override
            public void onError(ErrorItem errorItem) {
                PhoneRecordLog.log("transfer", "UploadToCloudController onError " + errorItem.getSessionId());
                scheduleUpdate(errorItem.getSessionId(), 0, TransferStatus.Stopped, 4);
            }

            @Override
            public void onItemRemoved(SaveTimeInfo saveTimeInfo) {
                PhoneRecordLog.log("transfer", "UploadToCloudController onCancel");
                scheduleUpdate(saveTimeInfo.getCount(), 0, TransferStatus.Pause, 0);
            }
        };
    }

    /**
     * Only pairs whose second value is 1 are taken. For those, the session id in first is
     * scheduled for adding and the inherited paused flag is returned to RecordManager; other pairs
     * return false.
     */
    private boolean handleUploadResult(RecordManager.IntPair result) {
        if (result.getSecond() != 1) return false;
        scheduleAdd(result.getFirst(), true);
        return paused;
    }

    @Override
    public void start(){
        super.start();
        PhoneRecordLog.log("transfer", "UploadToCloudController load");
        // Both hooks are set only after super.start() returns.
        uploader.setUploadInterceptor(uploadListener);
        uploader.addItemListener(uploadCallback);
    }

    @Override
    public void stop() {
        PhoneRecordLog.log("transfer", "UploadToCloudController clear");
        super.stop();
        // Setting the interceptor to null and removing the same callback instance detaches this
        // controller from the shared RecordManager.
        uploader.setUploadInterceptor(null);
        uploader.removeItemListener(uploadCallback);
    }


    @Override
    protected void pauseItems(ArrayList<Long> sidList) {
        Log.d("transfer","resume "+ sidList.size());
        // Passes the same second value of 1 that handleUploadResult accepts.
        RecordManager.Companion.getInstance().cancelUpload(sidList, 1);
    }

    @Override
    protected void resumeItem(int sessionId) {
        Log.d("transfer","resume "+ sessionId);
        // The pair carries the session id with the second value 1, matching the filter in
        // handleUploadResult.
        RecordManager.Companion.getInstance().addUploadTask(new RecordManager.IntPair(sessionId, 1));
    }

    @Override
    public TransferType getType() {
        return TransferType.UploadToCloud;
    }

    @Override
    public String getControllerName() {
        return "upload-to-cloud-controller";
    }
}
