/*
 * Calls onNameReceived with the stored text on each PenEventCallback in list order; an empty list
 * makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendTextToDevices(private val text: String) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onNameReceived(text) }
    }
}
