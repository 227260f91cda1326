package com.evrovan.teemo.translatepen.cloud.transfer.upload

import com.evrovan.teemo.translatepen.cloud.transfer.task.TransferExecutor

/** The executor the uploads of one UploadManager run on. */
class TaskListenerHub {
    val executor = TransferExecutor()
}
