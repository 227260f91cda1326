/*
 * Calls onRecordUpdate on each PenEventCallback, in list order, with the three stored Ints in
 * constructor order; an empty list makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendThreeIntsToDevices(
    private val first: Int,
    private val second: Int,
    private val third: Int
) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onRecordUpdate(first, second, third) }
    }
}
