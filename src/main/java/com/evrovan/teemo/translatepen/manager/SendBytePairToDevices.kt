/*
 * Calls onBytesReceived with the two stored bytes, first then second, on each PenEventCallback in
 * list order; an empty list makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendBytePairToDevices(
    private val first: Byte,
    private val second: Byte
) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onBytesReceived(first, second) }
    }
}
