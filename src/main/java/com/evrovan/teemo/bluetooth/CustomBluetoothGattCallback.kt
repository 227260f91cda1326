/*
 * Base GATT callback that reports every connection-parameter update as a log line and an analytics
 * pingback. Subclasses get the device field but cannot override this handling.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager

open class CustomBluetoothGattCallback : BluetoothGattCallback() {

    internal lateinit var device: ConnectDevice

    final override fun onConnectionUpdated(gatt: BluetoothGatt, interval: Int, latency: Int, timeout: Int, status: Int) {
        // The interval arrives in 1.25 ms BLE units, hence the multiply; e.g. 24 logs as 30.0ms.
        d("blueManager interval:${interval*1.25}ms latency:${latency} timeout:${timeout}s status:$status")
        APIManager.getInstance().sendPingback(Page.tr_BLE.name, Tag.connection_update.name, Op.auto.name,
            hashMapOf<String, String>().apply {
                put("interval", interval.toString())
                put("latency", latency.toString())
                put("timeout", timeout.toString())
                put("status", status.toString())
            }
        )
    }


}
