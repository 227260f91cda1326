/*
 * Passes the captured index to each callback's onIndexChanged in list order; an empty list
 * produces no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnIndexChanged(private val index: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onIndexChanged(index)
        }
    }
}
