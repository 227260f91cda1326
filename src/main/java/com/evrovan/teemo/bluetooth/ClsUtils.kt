package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothDevice

/** Bluetooth device calls reached by reflection. */
object ClsUtils {
    /** Asks the system to bond with the device; true when the request was started. */
    fun createBond(btClass: Class<*>, device: BluetoothDevice): Boolean =
            btClass.getMethod("createBond").invoke(device) as Boolean
}
