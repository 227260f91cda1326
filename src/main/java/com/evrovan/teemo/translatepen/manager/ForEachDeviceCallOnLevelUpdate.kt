/*
 * Sends a level update to each callback. The three values are fixed when the object is built, so
 * invoking it again repeats the same notification.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnLevelUpdate(private val start: Int, private val offsetTime: Int, private val volumeInfo: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onLevelUpdate(start, offsetTime, volumeInfo)
        }
    }
}
