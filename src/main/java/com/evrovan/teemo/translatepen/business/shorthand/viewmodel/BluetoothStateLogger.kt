/*
 * Receives Bluetooth connection state changes and only writes each new state to the debug log. The
 * connected, disconnected and other branches are empty, so no state leads to any further action.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.bluetooth.BluetoothDevice
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State

class BluetoothStateLogger internal constructor() : ConnectStateListener {
    override fun onStateChange(device: BluetoothDevice?, state: State) {
        logDebug("onStateChange state=$state")
        when (state) {
            State.STATE_CONNECTED -> {
            }
            State.STATE_DISCONNECTED -> {
            }
            else -> {
            }
        }
    }
}
