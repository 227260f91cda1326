package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * Forwards the code and eight strings positionally, unchanged, to every callback. Constructor
 * argument order must match onC2BuriedPoint's parameters.
 */
private class SendParamsToDevices(
    private val code: Int,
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
            it.onC2BuriedPoint(code, str1, str2, str3, str4, str5, str6, str7, str8)
        }
    }
}
