/*
 * Contract for a transfer queue: start and stop, a LiveData of batch snapshots, bulk pause and
 * resume, clearing, and identity.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.arch.lifecycle.LiveData;

public interface TransferController {

    void start();

    void stop();

    LiveData<TransferBatch> getStatus();

    void pauseAll();

    int resumeAll();

    void clearItems();

    TransferType getType();

    String getControllerName();
}
