/*
 * Passes the enabled flag captured at construction to each callback, one by one in list order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnEnabledChanged(private val enabled: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onEnabledChanged(enabled)
        }
    }
}
