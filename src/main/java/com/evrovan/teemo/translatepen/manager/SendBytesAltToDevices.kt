/*
 * Calls onRawData with the stored array on each PenEventCallback in list order, so every listener
 * gets the same array.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendBytesAltToDevices(private val bytes: ByteArray) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onRawData(bytes) }
    }
}
