/*
 * Calls onFlagChanged with the stored flag on each PenEventCallback in list order; an empty list
 * makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendBoolToDevices(private val flag: Boolean) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onFlagChanged(flag) }
    }
}
