/*
 * Runs a consumer thread that writes queued OTA tasks to the device with typeWrite. When the
 * thread starts, it chooses a loop once from the pen config's OTA strategy. Both loops take a
 * task, wait under the lock while the device manager is busy, send, and then call the task's
 * onResult with its name. The default loop repeats a failed send until it succeeds. The fast loop
 * sends once after a short pause. The pause, sleepTime, can be raised through increaseSleepTime,
 * and quit ends the loop in the same way as the audio sender: it clears the queue, sets the flag
 * and interrupts the thread.
 */
package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.bluetooth.penconfig.OTAStrategy
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque

class OtaSenderThread(private val stickManager: StickManager) :
    Thread() {
    private var quit = false
    private val queue: BlockingQueue<StickTask> = LinkedBlockingDeque<StickTask>()
    private val lock = Object()
    /**
     * This is the pause in milliseconds. The default loop uses it between failed retries, and the
     * fast loop uses it before every send.
     */
    private var sleepTime = 20L
    private val failCallback: () -> Unit = {
        logDebug(this, "send ota failed!")
    }

    override fun run() {
        // os_run_tr2特殊处理逻辑，其余使用原逻辑
        val strategy = PenConfigFactory.createConfig().otaStrategy
        // The strategy is read once per run() call. A later config change does not switch the loop
        // while the thread runs.
        if (strategy == OTAStrategy.OS_RUN_TR2) {
            runFastLoop()
        } else {
            runOtaLoop()
        }
    }

    /**
     * OTA原逻辑
     */
    private fun runOtaLoop() {
        var msg: StickTask
        while (true) {
            try {
                msg = queue.take()
            } catch (e: InterruptedException) {
                if (quit) {
                    return
                }
                continue
            }
            synchronized(lock) {
                // The timed wait re-checks isBusy at least once a second, so it does not rely on
                // notifyTask alone. An interrupt without quit also re-checks.
                while (stickManager.deviceManager.isBusy) {
                    try {
                        lock.wait(1000)
                    } catch (e: InterruptedException) {
                        if (quit) {
                            return
                        }
                    }
                }
            }

            var ret = stickManager.deviceManager.send(
                msg.data!!,
                StickTask.typeWrite,
                failCallback
            )
            logDebug(this, "OTASender send ret=" + ret + ", data " + msg.name)
            // A failed send is retried every sleepTime ms until it succeeds, and onResult is only
            // called after success. An interrupt without quit keeps retrying.
            while (!ret) {
                try {
                    sleep(sleepTime)
                } catch (e: InterruptedException) {
                    if (quit) {
                        return
                    }
                    continue
                }
                ret = stickManager.deviceManager.send(msg.data!!, StickTask.typeWrite, failCallback)
                logDebug(this, "OTASender send ret=" + ret + ", data " + msg.name)
            }
            msg.onResult.invoke(msg.name)
        }
    }

    /**
     * 高速版本逻辑，仅发送时有短暂延时
     */
    private fun runFastLoop() {
        var msg: StickTask
        while (true) {
            try {
                msg = queue.take()
            } catch (e: InterruptedException) {
                if (quit) {
                    return
                }
                continue
            }
            synchronized(lock) {
                while (stickManager.deviceManager.isBusy) {
                    try {
                        lock.wait(1000)
                    } catch (e: InterruptedException) {
                        if (quit) {
                            return
                        }
                    }
                }
            }
            // A sleepTime of 0 or less sends without any pause.
            if (sleepTime > 0) {
                try {
                    sleep(sleepTime)
                } catch (e: InterruptedException) {
                    if (quit) {
                        return
                    }
                    // An interrupt here without quit skips the task, so it is neither sent nor
                    // reported to onResult.
                    continue
                }
            }

            logDebug(this, "send data ${msg.name}")
            // The send result is ignored, and onResult is called whether or not the send
            // succeeded.
            stickManager.deviceManager.send(msg.data!!, StickTask.typeWrite, failCallback)
            msg.onResult.invoke(msg.name)
        }
    }

    fun addTask(task: StickTask) {
        queue.add(task)
    }

    fun clearTasks() {
        logDebug(this, "clear")
        queue.clear()
    }

    fun notifyTask() {
        logDebug(this, "taskNotify");
        synchronized(lock) {
            lock.notify();
        }
    }

    /**
     * Raises the pause in 10ms steps and stops at 50. From 20, three calls reach 50 and further
     * calls leave it at 50.
     */
    fun increaseSleepTime() {
        if (sleepTime < 50) {
            sleepTime += 10
        }
        logDebug(this, "increaseSleepTime sleepTime = $sleepTime")
    }

    /**
     * Counts only tasks still queued, not the one being sent.
     */
    fun taskCount(): Int {
        return queue.size;
    }

    fun quit() {
        logDebug(this, "quit");
        queue.clear()
        quit = true
        interrupt()
    }
}
