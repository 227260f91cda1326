/*
 * Forwards the captured mode state to each callback in turn; one instance can be invoked on any
 * number of lists.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnModeChanged(private val state: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onModeChanged(state)
        }
    }
}
