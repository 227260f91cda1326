/*
 * Delivers a time update to every callback with the four values captured when the object was
 * built, so a second invoke repeats them exactly.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnTimeUpdate(private val start: Int, private val offsetTime: Int, private val stickMaxTime: Long, private val stickVolume: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onTimeUpdate(start, offsetTime, stickMaxTime, stickVolume)
        }
    }
}
