package com.evrovan.teemo.translatepen.cloud.transfer.download

import com.evrovan.teemo.translatepen.cloud.transfer.task.TransferExecutor

/** The executor the downloads of DownloadManager2 run on. */
class TaskQueue {
    val executor = TransferExecutor()
}
