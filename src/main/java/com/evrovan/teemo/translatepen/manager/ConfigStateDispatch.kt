/*
 * Calls onConfigState with the stored state bytes on each listener in the list, in iteration
 * order; an empty list does nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class ConfigStateDispatch(private val state: ByteArray) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onConfigState(state)
        }
    }
}
