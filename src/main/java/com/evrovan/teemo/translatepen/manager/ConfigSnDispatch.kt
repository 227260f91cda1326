/*
 * Hands the byte array held as crc to onConfigSN on every listener in the list, one after another
 * in list order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class ConfigSnDispatch(private val crc: ByteArray) :
        (ArrayList<StickEvent>) -> Unit {
    override fun invoke(t: ArrayList<StickEvent>) {
        /*access events*/
        for(event in t) {
            event.onConfigSN(crc)
        }
    }
}
