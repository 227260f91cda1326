package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * The two strings, the int and the flag reach each callback unchanged and in order.
 */
internal class ForEachDeviceCallOnVersionCheck(private val param1: String, private val param2: String, private val param3: Int, private val param4: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onVersionCheck(param1, param2, param3, param4)
        }
    }
}
