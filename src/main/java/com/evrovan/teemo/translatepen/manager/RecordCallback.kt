package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.hardware.bluetooth.BluetoothStreamReceiver

class RecordCallback(private val receiver: BluetoothStreamReceiver,
                             private val stickManager: StickManager,
                             private val isManual: Boolean,
                             private val fileId: Int,
                             private val session: Int): StickEvent {


    // Stops the receiver and unregisters this callback from the stick manager.
    override fun onSwitchChanged(code: Int, argv: Int, isA: Boolean) {
        logWarn(this@RecordCallback ,"session:$code ,fileId:$argv isA:$isA")
        // The receiver is stopped before this callback is unregistered. Both steps run on every
        // switch change, whatever the code, argv or isA values.
        receiver.onStop()
        stickManager.removeEvent(this@RecordCallback)
    }

}
