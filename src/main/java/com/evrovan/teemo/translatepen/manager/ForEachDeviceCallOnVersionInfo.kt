package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Same argument shape as the version-check forwarder, but calls onVersionInfo instead.
 */
internal class ForEachDeviceCallOnVersionInfo(private val param1: String, private val param2: String, private val param3: Int, private val param4: Boolean) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onVersionInfo(param1, param2, param3, param4)
        }
    }
}
