/*
 * Reports a switch change at a given index, together with its enable flag and start value, to each
 * callback in turn.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnSwitchChanged(private val start: Int, private val index: Int, private val enable: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onSwitchChanged(start, index, enable)
        }
    }
}
