package com.evrovan.teemo.translatepen.cloud.transfer.task.listener

/** Told when a transfer executor has no task running or waiting any more. */
interface AllTaskEndListener {
    fun onAllTaskEnd()
}
