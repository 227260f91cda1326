/*
 * Passes param1 as it is to each callback's onPowerChanged; the value is not checked or converted
 * here.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnPowerChanged(private val param1: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onPowerChanged(param1)
        }
    }
}
