/*
 * Forwards each pen connection state change to the home fragment, first handling it directly and
 * then again through a task posted to the fragment's handler.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.bluetooth.BluetoothDevice
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener

class BluetoothStateListener(val fragment: HomeFragment) : ConnectStateListener {
    override fun onStateChange(device: BluetoothDevice?, state: State) {
        fragment.handleBluetoothState(state)
        logInfo(this, "onStateChange state=$state")
        // Posting hands the follow-up UI work to the handler's thread.
        fragment.handler.post(BluetoothStateTask(this, state))
    }

}
