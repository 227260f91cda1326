/*
 * Lazily creates and returns a single shared manager. initAdapter stores the platform's default
 * Bluetooth adapter, which is null on hardware without Bluetooth.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothAdapter

class BluetoothManager {
    private var adapter: BluetoothAdapter? = null
    private var maxConnections = 10
    private val connectedDevices = HashSet<Any>()
    companion object {

        @Volatile private var instance: BluetoothManager? = null

        fun getInstance(): BluetoothManager =
            instance ?: BluetoothManager().also { instance = it }
    }

    fun initAdapter(){
        adapter = BluetoothAdapter.getDefaultAdapter()
    }
}
