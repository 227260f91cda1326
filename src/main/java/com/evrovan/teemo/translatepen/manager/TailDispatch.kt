/*
 * Calls onTail with the stored crc16 and eod integers on each listener in the list, in order, once
 * per entry.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class TailDispatch(private val crc16: Int, private val eod: Int) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(callback in p1) {
            callback.onTail(crc16, eod)
        }
    }
}
