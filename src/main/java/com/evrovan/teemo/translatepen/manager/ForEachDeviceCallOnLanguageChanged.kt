/*
 * Forwards param1 unchanged to each callback's onLanguageChanged, leaving any meaning of its value
 * to the listeners.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnLanguageChanged(private val param1: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onLanguageChanged(param1)
        }
    }
}
