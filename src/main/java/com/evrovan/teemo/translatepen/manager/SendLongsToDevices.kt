/*
 * Calls onDeviceInfo on each PenEventCallback, in list order, with the three stored Long values
 * and the flag. The arguments follow the constructor order, and an empty list makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendLongsToDevices(
    private val first: Long,
    private val second: Long,
    private val third: Long,
    private val flag: Boolean
) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach { it.onDeviceInfo(first, second, third, flag) }
    }
}
