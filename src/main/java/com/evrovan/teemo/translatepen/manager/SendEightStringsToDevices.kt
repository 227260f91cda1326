/*
 * Sends one fixed set of eight device status strings to each PenEventCallback through
 * onDeviceStatus, in list order. The arguments follow the constructor order exactly, so reordering
 * either changes what each listener receives. The strings pass through unparsed, and an empty list
 * makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendEightStringsToDevices(
    private val date: String,
    private val bootTimes: String,
    private val manualOffTimes: String,
    private val lowBatteryOffTimes: String,
    private val buttonLightTimes: String,
    private val offlineRecordTimes: String,
    private val diskBootTimes: String,
    private val headsetInsetTimes: String
) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach {
            it.onDeviceStatus(date, bootTimes, manualOffTimes, lowBatteryOffTimes, buttonLightTimes, offlineRecordTimes, diskBootTimes, headsetInsetTimes)
        }
    }
}
