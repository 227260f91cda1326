/*
 * Calls onStatusChanged with the stored value on each PenEventCallback in list order; an empty
 * list makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendIntValueToDevices(private val value: Int) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onStatusChanged(value) }
    }
}
