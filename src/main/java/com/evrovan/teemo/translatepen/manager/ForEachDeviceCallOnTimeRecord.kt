package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Forwards the captured values to each callback in list order; the Long stays third.
 */
internal class ForEachDeviceCallOnTimeRecord(private val param1: Int, private val param2: Int, private val param3: Long, private val param4: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onTimeRecord(param1, param2, param3, param4)
        }
    }
}
