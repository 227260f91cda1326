/*
 * Passes param1 unchanged to each callback's onVolumeChanged, visiting the list from first to
 * last.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnVolumeChanged(private val param1: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onVolumeChanged(param1)
        }
    }
}
