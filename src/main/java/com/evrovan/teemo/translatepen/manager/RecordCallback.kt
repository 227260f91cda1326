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
        if (code != session || argv != fileId) return
        // The receiver is stopped before this callback is unregistered. Both steps run only when
        // the switch change matches this callback's session and fileId.
        receiver.onStop()
        stickManager.removeEvent(this@RecordCallback)
    }

}
