package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Forwards two ints and the flag to every callback's onToggleResult.
 */
internal class ForEachDeviceCallOnToggleResult(private val param1: Int, private val param2: Int, private val param3: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onToggleResult(param1, param2, param3)
        }
    }
}
