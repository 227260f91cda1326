/*
 * Counts down from a fixed duration, calling a callback with each remaining value and sleeping one
 * second between calls, inside a block passed to ThreadUtil.runInBackground. Instances come only
 * from the factory, and stop cuts the count short by zeroing the remaining counter that the loop
 * tests.
 */
package com.evrovan.teemo.translatepen.common

import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.translatepen.util.ThreadUtil

class CountdownTimer {

    private var duration = 0
    private var period = 0

    private var stopped = false
    private var remaining = 0

    private var handler: Handler = Handler(Looper.getMainLooper())
    private var listener: CountdownTimer.TickListener? = null


    interface TickListener {

    }

    companion object {
        fun create(duration: Int, period: Int = 0): CountdownTimer {
            return CountdownTimer(duration, period)
        }
    }

    private constructor(duration: Int, period: Int) {
        this.duration = duration
        this.period = period
    }

    // Calls tick once per second with the remaining count until it reaches zero
    fun start(tick: (remaining: Int) -> Unit) {
        ThreadUtil.runInBackground {
            remaining = duration
            // The post-decrement test means duration 3 yields ticks of 2, 1 and 0, so tick runs
            // duration times and never receives duration itself.
            while (remaining-- > 0) {
                try {
                    tick(remaining)
                    Thread.sleep(1_000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun stop() {
        stopped = true
        listener = null
        remaining = 0
    }

}
