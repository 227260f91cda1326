/*
 * Reports a toggle result for a given bizCode to each callback, passing start and the toggle flag
 * along unchanged.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnToggleResult(private val start: Int, private val bizCode: Int, private val toggle: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onToggleResult(start, bizCode, toggle)
        }
    }
}
