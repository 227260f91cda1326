package com.evrovan.teemo.translatepen.cloud.transfer.task

import com.evrovan.teemo.translatepen.cloud.transfer.task.listener.AllTaskEndListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Runs transfers on up to three threads and tells listeners when the last one has ended. */
class TransferExecutor : ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS, LinkedBlockingQueue()) {
    private val endListeners = CopyOnWriteArrayList<AllTaskEndListener>()

    fun addOnAllTaskEndListener(listener: AllTaskEndListener) {
        endListeners.add(listener)
    }

    fun removeOnAllTaskEndListener(listener: AllTaskEndListener) {
        endListeners.remove(listener)
    }

    override fun afterExecute(r: Runnable?, t: Throwable?) {
        super.afterExecute(r, t)
        // The finishing task still counts as active here.
        if (activeCount <= 1 && queue.isEmpty()) endListeners.forEach { it.onAllTaskEnd() }
    }
}
