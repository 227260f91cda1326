/*
 * Passes the same battery byte array to onBatteryChanged on every listener in the given list, in
 * list order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class BatteryChangedDispatch(private val data: ByteArray) :
        (ArrayList<StickEvent>) -> Unit {
    override fun invoke(t: ArrayList<StickEvent>) {
        /*access events*/
        for(event in t) {
            event.onBatteryChanged(data)
        }
    }
}
