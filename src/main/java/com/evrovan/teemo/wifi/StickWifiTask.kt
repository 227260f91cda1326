/*
 * Wraps one command for a wifi stick. send() registers the listener with the manager, sends the
 * payload through the manager's protocol, and then either passes the listener straight to
 * manager.handleEvent or, when a response is awaited, starts a timeout. All tasks share one lazily
 * created HandlerThread for their timers. A timer that fires logs the error and hands the listener
 * to the manager. If the socket is still connected, it also clears waitForResponse and calls
 * notifyResponseTask.
 */
package com.evrovan.teemo.wifi

import android.os.Handler
import android.os.HandlerThread
import com.evrovan.teemo.log.LogHelper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.util.ThreadUtil

class StickWifiTask(
        val taskName: String,//task name
        private var payload: ByteArray?,//send to wifi
        val request: WifiEventListener?,//send to app
        val manager: WifiStickManager,//wifi manager
        var waitForResponse: Boolean = false//wait the wifi stick response
) {

    private var timeoutError: Exception? = null
    /**
     * In seconds; startTimer turns the default of 30 into 30000 ms.
     */
    private var timeoutSeconds = 30
    var callback: (Int) -> Unit = { }

    fun send() {
        request?.let { manager.startTask(it) }
        payload?.let { manager.protocol.send(it) }
        // Only awaited tasks start a timer; the others hand their listener back at once.
        if (waitForResponse) {
            timeoutError = Exception("wifi response time out $taskName ")
            startTimer(timeoutSeconds)
        } else if (request != null) {
            manager.handleEvent(request)
        }
    }

    fun cancelTimeout() {
        // Each instance owns its own timeoutTask object, so this removes only this task's pending
        // timeout from the shared handler.
        obtainHandler().removeCallbacks(timeoutTask)
    }


    fun cancel() {
        if (request != null) {
            manager.handleEvent(request)
        }
        cancelTimeout()
    }

    private fun startTimer(seconds: Int) {
        obtainHandler().postDelayed(timeoutTask, seconds * 1000L)
    }

    private val timeoutTask = object : Runnable {
        override fun run() {
            timeoutError?.let {
                LogHelper.logThrowable(it)
            }
            request?.let {
                manager.handleEvent(it)
            }
            // Only a connected socket clears the wait flag, and only if it was still set.
            if (manager.serverManager.state == SocketState.STATE_CONNECTED) {
                if (waitForResponse) {
                    logDebug(this@StickWifiTask, "time out change wait = false")
                    waitForResponse = false
                    manager.notifyResponseTask()
                }
            }
        }
    }

    fun notifyProgress(progress: Int) {
        ThreadUtil.runInBackground {
            callback(progress)
        }
    }

    companion object {
        private var handler: Handler? = null

        private val lock = Object()
        /**
         * The lock makes sure concurrent first callers create just one thread and handler, which
         * every later call then reuses.
         */
        private fun obtainHandler(): Handler {
            synchronized(lock) {
                if (handler == null) {
                    val thread = HandlerThread("StickWifiTask-timeOut")
                    thread.start()
                    handler = Handler(thread.looper)
                }
            }
            return handler!!
        }

        private const val RETRY_LIMIT = 2
        private const val NOT_SET = -1
        /** The code a queued task's callback gets when the queue is cleared before its answer. */
        const val timeoutError = NOT_SET
        var retryCount = 1
            private set
    }
}
