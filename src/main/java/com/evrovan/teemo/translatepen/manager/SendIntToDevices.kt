/*
 * Calls onSizeChanged with the stored size on each PenEventCallback in list order; an empty list
 * makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendIntToDevices(private val size: Int) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onSizeChanged(size) }
    }
}
