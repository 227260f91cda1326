/*
 * Passes the integer ifLight value captured at construction to onIfLight on every listener in the
 * list, in order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class IfLightDispatch(private val ifLight: Int) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onIfLight(ifLight)
        }
    }

}
