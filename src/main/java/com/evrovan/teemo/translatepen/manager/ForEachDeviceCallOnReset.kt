/*
 * Tells every callback in the list to reset. As an object, it holds no state and is shared by all
 * callers.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal object ForEachDeviceCallOnReset : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onReset()
        }
    }
}
