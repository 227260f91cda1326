/*
 * Callback for SppService state changes, giving device, old and new codes.
 */
package com.evrovan.teemo.translatepen.manager

import android.bluetooth.BluetoothDevice

interface SppServiceListener {
    fun onStateChanged(device: BluetoothDevice, oldState: Int, newState: Int)
}
