package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * The strings are forwarded positionally, so the constructor argument order must match
 * onDeviceStatus's parameter order exactly.
 */
private class SendEightStringsToDevices(
    private val str1: String,
    private val str2: String,
    private val str3: String,
    private val str4: String,
    private val str5: String,
    private val str6: String,
    private val str7: String,
    private val str8: String
) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach {
            it.onDeviceStatus(str1, str2, str3, str4, str5, str6, str7, str8)
        }
    }
}
