/*
 * Passes the stored code and eight strings to onC2BuriedPoint on each PenEventCallback in list
 * order. The arguments follow the constructor order exactly, so reordering the constructor
 * parameters changes what each listener receives. An empty list makes no calls.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

private class SendParamsToDevices(
    private val code: Int,
    private val dateData: String,
    private val powerOn: String,
    private val manualPowoff: String,
    private val lowPowoff: String,
    private val keyWakeUp: String,
    private val offlineRec: String,
    private val uDisk: String,
    private val wifiConnect: String
) : (ArrayList<PenEventCallback>) -> Unit {
    override fun invoke(devices: ArrayList<PenEventCallback>) {
        devices.forEach {
            it.onC2BuriedPoint(code, dateData, powerOn, manualPowoff, lowPowoff, keyWakeUp, offlineRec, uDisk, wifiConnect)
        }
    }
}
