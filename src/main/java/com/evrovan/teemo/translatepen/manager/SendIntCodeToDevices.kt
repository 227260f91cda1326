/*
 * Reports the stored code through onError on each PenEventCallback in list order; an empty list
 * makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendIntCodeToDevices(private val code: Int) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onError(code) }
    }
}
