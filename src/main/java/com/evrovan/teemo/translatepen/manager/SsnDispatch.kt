/*
 * Calls onSSN with the stored index and data bytes on each listener in the given list, once per
 * listener, in order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class SsnDispatch(private val index: Int, private val data: ByteArray) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(callback in p1) {
            callback.onSSN(index, data)
        }
    }
}
