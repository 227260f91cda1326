package com.evrovan.teemo.translatepen.cloud.transfer.task

import com.evrovan.teemo.translatepen.cloud.transfer.task.listener.AllTaskEndListener
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Runs transfers on up to three threads and tells listeners when the last one has ended. */
class TransferExecutor : ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS, LinkedBlockingQueue()) {
    private val endListeners = CopyOnWriteArrayList<AllTaskEndListener>()
    private val pendingTasks = AtomicInteger()

    override fun execute(command: Runnable) {
        pendingTasks.incrementAndGet()
        try {
            super.execute(command)
        } catch (e: Throwable) {
            pendingTasks.decrementAndGet()
            throw e
        }
    }

    fun addOnAllTaskEndListener(listener: AllTaskEndListener) {
        endListeners.add(listener)
    }

    fun removeOnAllTaskEndListener(listener: AllTaskEndListener) {
        endListeners.remove(listener)
    }

    override fun afterExecute(r: Runnable?, t: Throwable?) {
        super.afterExecute(r, t)
        // Only the task that brings the pending count to zero notifies.
        if (pendingTasks.decrementAndGet() == 0) endListeners.forEach { it.onAllTaskEnd() }
    }
}
