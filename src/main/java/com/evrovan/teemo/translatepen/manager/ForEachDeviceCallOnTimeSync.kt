/*
 * Sends a time sync of start, timeSample, stickMaxTime and stickVolume to each listener in list
 * order; an empty list produces no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnTimeSync(private val start: Int, private val timeSample: Int, private val stickMaxTime: Long, private val stickVolume: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onTimeSync(start, timeSample, stickMaxTime, stickVolume)
        }
    }
}
