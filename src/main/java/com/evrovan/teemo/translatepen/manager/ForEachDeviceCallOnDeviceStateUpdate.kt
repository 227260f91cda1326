package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Sends the four captured ints, in this order, to every callback in the list.
 */
internal class ForEachDeviceCallOnDeviceStateUpdate(private val param1: Int, private val param2: Int, private val param3: Int, private val param4: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onDeviceStateUpdate(param1, param2, param3, param4)
        }
    }
}
