/*
 * Sends a time record to each callback. Among the captured values, stickMaxTime is the only Long,
 * and it is passed through without being narrowed to Int.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnTimeRecord(private val start: Int, private val offsetTime: Int, private val stickMaxTime: Long, private val stickVolume: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onTimeRecord(start, offsetTime, stickMaxTime, stickVolume)
        }
    }
}
