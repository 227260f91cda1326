package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.SyncStatus

internal class DownloadFileCallback(private val listener: WorkerListener): (Int) -> Unit {

    /**
     * A download command dropped on purpose (the queue cleared) ends as Pause, as a stopped
     * stream does; a failed or unanswered command leaves the file WAIT for the next sync.
     */
    override fun invoke(result: Int) {
        listener.onEnd(if (result == -2) SyncStatus.Pause else SyncStatus.WAIT, 0) // -2: StickTask.ERROR_CANCEL
    }
}
