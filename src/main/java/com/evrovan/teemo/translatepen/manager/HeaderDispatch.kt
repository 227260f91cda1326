/*
 * Calls onHeader on each listener in the list, passing the isError flag fixed at construction,
 * once per listener.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class HeaderDispatch(private val isError: Boolean) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onHeader(isError)
        }
    }

}
