package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Forwards both captured ints to each callback; an exception skips the remaining callbacks.
 */
internal class ForEachDeviceCallOnProgressUpdate(private val param1: Int, private val param2: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onProgressUpdate(param1, param2)
        }
    }
}
