/*
 * Sends a range, given as start and endTime, to each callback. Both values are set at construction
 * and never change.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnRangeUpdate(private val start: Int, private val endTime: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onRangeUpdate(start, endTime)
        }
    }
}
