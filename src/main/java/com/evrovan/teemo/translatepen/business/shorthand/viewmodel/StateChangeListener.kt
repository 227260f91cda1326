/*
 * Receives Bluetooth connection state changes and writes each new state to the debug log. The
 * device argument, which may be null, is not used.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.bluetooth.BluetoothDevice
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State

class StateChangeListener : ConnectStateListener
{
    override fun onStateChange(device: BluetoothDevice?, state: State)
    {
        // The state is concatenated into the message, so its string form appears in the log.
        logDebug(this, "onStateChange state=" + state)

        when (state)
        {
            State.STATE_CONNECTED ->
            {
            }

            State.STATE_DISCONNECTED ->
            {

            }

            else ->
            {
            }
        }
    }

}
