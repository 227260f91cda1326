package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Values are fixed at construction, so every callback sees the same four ints.
 */
internal class ForEachDeviceCallOnSpeedUpdate(private val param1: Int, private val param2: Int, private val param3: Int, private val param4: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onSpeedUpdate(param1, param2, param3, param4)
        }
    }
}
