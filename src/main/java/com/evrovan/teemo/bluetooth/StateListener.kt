/*
 * Receives connection state changes; the device may be null.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothDevice

interface StateListener {
    fun onStateChange(device: BluetoothDevice?, state: State)
}
