/*
 * Passes the byte array held as value to onFileReceive on every listener in the supplied list, in
 * order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class FileReceiveDispatch(private val value: ByteArray) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(callback in p1) {
            callback.onFileReceive(value)
        }
    }
}
