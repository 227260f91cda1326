/*
 * Connection-result callbacks; both default to no-ops, so override only what's needed.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothDevice

interface ConnListener {
    fun onConnect(device: BluetoothDevice) {}
    fun onFail(device: BluetoothDevice) {}
}
