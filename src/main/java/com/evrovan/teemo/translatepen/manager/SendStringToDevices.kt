/*
 * Calls onSerialNumber with the stored string on each PenEventCallback in list order; an empty
 * list makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendStringToDevices(private val value: String) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onSerialNumber(value) }
    }
}
