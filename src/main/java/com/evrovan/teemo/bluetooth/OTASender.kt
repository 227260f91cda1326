/*
 * Runs a worker thread that sends queued file-transfer tasks to the stick over the file
 * characteristic. For each task it waits while the protocol reports the device busy, rechecking
 * every second or when taskNotify wakes it. It then pauses sleepTime, sends, and calls the task's
 * finish. quit stops the thread through mQuit plus interrupt.
 */
package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import java.util.concurrent.LinkedBlockingDeque

class OTASender(val stickManager: StickManager): Thread() {
    private val queue = LinkedBlockingDeque<StickTask>()
    private val lock = Object()
    private var mQuit: Boolean = false
    var failed = { d("send ota failed") }

    fun addTask(task: StickTask) {
        queue.add(task)
    }

    override fun run() {
        while (true) {
            val task: StickTask
            try {
                task = queue.take()
            } catch (e: InterruptedException) {
                if (mQuit) {
                    return
                }
                continue//可能被interrupt()了
            }

            synchronized(lock) {
                // The loop rechecks busy after every wake; the one-second timeout bounds a wait
                // whose taskNotify was missed.
                while (stickManager.protocol.deviceBusy) {
                    try {
                        lock.wait(1000)
                    } catch (e: InterruptedException) {
                        if (mQuit) {
                            return
                        }
                    }
                }
            }

            //文件传输发送间隔
            if (sleepTime > 0) {
                try {
                    sleep(sleepTime)
                } catch (e: InterruptedException) {
                    if (mQuit) {
                        return
                    }
                    // An interrupt without quit skips the send and finish for the task already
                    // taken.
                    continue
                }

            }

            d("send data ${task.name}")
            stickManager.protocol.sendAction(task.action!!, StickTask.TYPE_FILE_CHAR, failed)
            task.finish(task.name)
        }
    }

    fun clear() {
        d("clear")
        queue.clear()
    }

    fun taskNotify() {
        d("taskNotify")
        synchronized(lock) { lock.notify() }
    }

    private var sleepTime = 20L//发送间隔时间

    fun increaseSleepTime() {
        // Steps 20, 30, 40, 50 ms; at 50 the check fails, so the pause never exceeds 50.
        if (sleepTime < 50)
            sleepTime += 10
        d("increaseSleepTime sleepTime = $sleepTime")
    }

    fun getQueueSize() = queue.size

    fun quit() {
        d("quit")
        queue.clear()
        mQuit = true
        interrupt()
    }
}
