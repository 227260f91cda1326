/*
 * Runs a block on the calling thread and logs an exception if the block is still running after a
 * given number of seconds. One Handler on a background HandlerThread is created lazily under a
 * lock and shared by every call. It holds a delayed reporter task that the finally block removes
 * once the block returns or throws, so the report only fires while the block is still running.
 */
package com.evrovan.teemo.log.util

import android.os.Handler
import android.os.HandlerThread
import com.evrovan.teemo.log.LogHelper

/**
 * 耗时检测
 */
class TimeoutDetector {
    companion object {

        private var handler: Handler? = null
        private val lock = Object()
        private fun ensureHandler(): Handler {
            synchronized(lock) {
                if (handler == null) {
                    val th = HandlerThread("TimeoutCallDetection")
                    th.start()
                    handler = Handler(th.looper)
                }
                return handler!!
            }
        }

        /**
         * @timeoutSeconds 超时时长
         */
        fun runWithTimeout(timeoutSeconds: Int = 2, run: () -> Unit) {
            // The exception is built before run() so its stack trace includes the caller; the
            // block itself is never interrupted, only reported.
            val ex = Exception("this call time out(${timeoutSeconds}s) ")
            val timeoutReporter = createTimeoutTask(ex)
            ensureHandler().postDelayed(timeoutReporter, timeoutSeconds * 1000L)
            try {
                run()
            } finally {
                ensureHandler().removeCallbacks(timeoutReporter)
            }
        }

        private fun createTimeoutTask(e: Exception): Runnable {
            return TimeoutReporter(e)
        }

        private class TimeoutReporter(private val e: Exception) : Runnable {

            override fun run() {
                LogHelper.logThrowable(e)
            }

        }
    }
}
