/*
 * Runnable posted by the Bluetooth listener that reacts to one captured connection state: on
 * connect it sets up the refresh layout and shows the pen's product name as the title, and on
 * disconnect it only logs.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.hardware.bluetooth.State

class BluetoothStateTask(val listener: BluetoothStateListener,
                         val state: State) : Runnable {
    override fun run() {
        when (state) {
            State.STATE_CONNECTED -> {
                listener.fragment.setupRefreshLayout()
                listener.fragment.setTitle(HardwareFacade.getPenProductName())
            }
            State.STATE_DISCONNECTED -> {
                logInfo(listener, "ble is STATE_DISCONNECTED")
            }
            else -> {
            }
        }
    }
}
