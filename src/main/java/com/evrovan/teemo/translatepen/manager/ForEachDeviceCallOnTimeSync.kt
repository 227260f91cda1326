package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Same argument shape as the time-record forwarder, but calls onTimeSync on each callback.
 */
internal class ForEachDeviceCallOnTimeSync(private val param1: Int, private val param2: Int, private val param3: Long, private val param4: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onTimeSync(param1, param2, param3, param4)
        }
    }
}
