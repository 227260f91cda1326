/*
 * Delivers a size update of total and newCount to each callback, keeping both that argument order
 * and the list's order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnSizeUpdate(private val total: Int, private val newCount: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onSizeUpdate(total, newCount)
        }
    }
}
