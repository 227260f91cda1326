package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Forwards the three captured ints to every callback in the list, in order.
 */
internal class ForEachDeviceCallOnLevelUpdate(private val param1: Int, private val param2: Int, private val param3: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onLevelUpdate(param1, param2, param3)
        }
    }
}
