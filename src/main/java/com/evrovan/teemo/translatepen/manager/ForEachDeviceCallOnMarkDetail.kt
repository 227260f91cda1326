package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Forwards the three captured ints to each callback; an empty list does nothing.
 */
internal class ForEachDeviceCallOnMarkDetail(private val param1: Int, private val param2: Int, private val param3: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onMarkDetail(param1, param2, param3)
        }
    }
}
