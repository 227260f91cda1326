/*
 * Runs a consumer thread that sends queued audio tasks to the device one at a time. Each task is
 * taken from a blocking queue. If the device manager reports busy, the thread waits once for
 * notifyTask, then pauses 40ms and sends with typeSend. quit clears the queue, sets the flag and
 * interrupts the thread, and each blocking step returns only when it sees that flag.
 */
package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.LogHelper
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque

class AmrSenderThread(private val stickManager: StickManager) : Thread() {

    /**
     * Read after each interrupt to tell a shutdown apart from a stray interrupt.
     */
    private var quit = false
    private val queue: BlockingQueue<StickTask> = LinkedBlockingDeque()
    private val lock = Object()
    /**
     * This callback only logs failures; a failed send is not retried.
     */
    private val failCallback: () -> Unit = {
        logDebug(this, "send amr failed")
    }

    override fun run() {
        var msg: StickTask
        while (true) {
            try {
                logDebug(this, "queue.size = ${queue.size}")
                // Blocks until a task arrives. An interrupt without quit goes back to waiting.
                msg = queue.take()
            } catch (e: InterruptedException) {
                logDebug(this, "queue.take interrupted")
                if (quit) {
                    LogHelper.error("queue.take interrupted mQuit=true")
                    return
                }
                continue
            }

            synchronized(lock) {
                if (stickManager.deviceManager.isBusy) {
                    try {
                        // This waits once until notifyTask. After waking, the task is sent without
                        // checking isBusy again. The check holds the lock, so a notifyTask cannot
                        // slip in between.
                        lock.wait()
                    } catch (e: InterruptedException) {
                        logDebug(this, "wait interrupted")
                        if (quit) {
                            LogHelper.error("lock.wait interrupted mQuit=true")
                            return
                        }
                    }
                }
            }

            // 节流，将音频发送延时
            try {
                // An interrupt here without quit skips the task already taken, so it is never
                // sent.
                sleep(40)
            } catch (e: InterruptedException) {
                logDebug(this, "sleep interrupted")
                if (quit) {
                    LogHelper.error("sleep interrupted mQuit=true")
                    return
                }
                continue
            }

            logDebug(this, "send amr data ${msg.name}")
            // A task with null data throws here and ends the thread.
            stickManager.deviceManager.send(msg.data!!, StickTask.typeSend, failCallback)
        }
    }

    fun addTask(task: StickTask) {
        logDebug(this, "addTask ${task.name}")
        // The deque is unbounded, so adding never blocks the caller.
        queue.add(task)
    }

    fun clearTasks() {
        logDebug(this, "clear")
        queue.clear()
    }

    fun notifyTask() {
        logDebug(this, "taskNotify")
        synchronized(lock) {
            // This wakes at most one waiter. If the thread is not waiting on the lock at that
            // moment, the signal is lost.
            lock.notify()
        }
    }

    fun quit() {
        logDebug(this, "quit")
        queue.clear()
        quit = true
        // The flag is set before interrupting, so every catch block that wakes sees quit as true
        // and returns.
        interrupt()
    }
}
