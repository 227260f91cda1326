/*
 * Runs a worker thread that sends queued AMR tasks to the stick one at a time over the AMR
 * characteristic. addTask feeds the queue. For each task the thread waits on lock if the protocol
 * reports the device busy, pauses 40 ms, then sends, with failed as the error callback. taskNotify
 * wakes that wait, and quit stops the thread through mQuit plus interrupt.
 */
package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.log.Logu
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import java.util.concurrent.LinkedBlockingDeque

class AmrSender(val stickManager: StickManager): Thread() {
    private val queue = LinkedBlockingDeque<StickTask>()
    private val lock = Object()
    private var mQuit: Boolean = false
    /**
     * Replaceable callback passed to every send; by default it only logs.
     */
    var failed = { d("send amr failed") }

    override fun run() {
        while (true) {
            var task: StickTask
            try {
                d("queue.size = ${queue.size}")
                task = queue.take()
            } catch (e: InterruptedException) {
                d("queue.take interrupted")
                if (mQuit) {
                    Logu.e("queue.take interrupted mQuit=true")
                    return
                }
                continue//可能被interrupt()了
            }

            // If the device is busy, this waits for a single taskNotify. Busy is checked once, not
            // again after waking. The check holds the lock, so a taskNotify cannot slip in between.
            synchronized(lock) {
                if (stickManager.protocol.deviceBusy) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        d("wait interrupted")
                        if (mQuit) {
                            Logu.e("lock.wait interrupted mQuit=true")
                            return
                        }
                    }
                }
            }

            try {
                sleep(40L)
            } catch (e: InterruptedException) {
                d("sleep interrupted")
                if (mQuit) {
                    Logu.e("sleep interrupted mQuit=true")
                    return
                }
                // An interrupt here without quit skips the send, so the task already taken from
                // the queue is dropped.
                continue
            }

            d("send amr data ${task.name}")
            stickManager.protocol.sendAction(task.action!!, StickTask.TYPE_AMR_CHAR, failed)
        }
    }

    fun addTask(task: StickTask) {
        d("addTask ${task.name}")
        queue.add(task)
    }

    fun clear() {
        d("clear")
        queue.clear()
    }

    fun taskNotify() {
        d("taskNotify")
        synchronized(lock) { lock.notify() }
    }

    fun quit() {
        d("quit")
        queue.clear()
        mQuit = true
        // mQuit is set before interrupt so the interrupted take, wait or sleep sees it and
        // returns.
        interrupt()
    }
}
