package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.SyncStatus

internal class DownloadFileCallback(private val listener: WorkerListener): (Int) -> Unit {

    /**
     * The result code is ignored, so every outcome reports WAIT with 0 to the listener.
     */
    override fun invoke(result: Int) {
        listener.onEnd(SyncStatus.WAIT, 0)
    }
}
