/*
 * Calls onAmrStop with the stored uid on each StickEvent in the given list, in order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

class OnAmrStopCallback(private val uid: Int) : ((ArrayList<StickEvent>) -> Unit) {
    override fun invoke(t: ArrayList<StickEvent>) {
        for (listener in t) {
            listener.onAmrStop(uid)
        }
    }
}
