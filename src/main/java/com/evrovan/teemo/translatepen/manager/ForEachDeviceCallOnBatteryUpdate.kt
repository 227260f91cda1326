package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Forwards the five captured ints to every callback, keeping their constructor order.
 */
internal class ForEachDeviceCallOnBatteryUpdate(private val param1: Int, private val param2: Int, private val param3: Int, private val param4: Int, private val param5: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onBatteryUpdate(param1, param2, param3, param4, param5)
        }
    }
}
