package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Callbacks must not add or remove list entries here; the ArrayList iterator would throw.
 */
internal class ForEachDeviceCallOnTimeUpdate(private val param1: Int, private val param2: Int, private val param3: Long, private val param4: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onTimeUpdate(param1, param2, param3, param4)
        }
    }
}
