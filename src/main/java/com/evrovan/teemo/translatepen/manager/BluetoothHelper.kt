/*
 * Static shortcuts that forward scan-listener registration, listener removal and device connection
 * to the bluetooth manager of StickManager's singleton. Nothing is stored here, so each call
 * reaches whatever manager getInstance returns at that moment.
 */
package com.evrovan.teemo.translatepen.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.evrovan.teemo.translatepen.hardware.bluetooth.ScanListener

class BluetoothHelper {
    companion object{

        fun addListener(listener: ScanListener, mode: Int) {
            StickManager.getInstance().getBluetoothManager().registerStateListenerWithMode(listener,mode)
        }

        fun removeListener(listener: ScanListener) {
            StickManager.getInstance().getBluetoothManager().unregisterStateListener(listener, 0)
        }

        /**
         * The serial, os, id and type arguments may be null and are passed through unchanged to
         * the manager's connect.
         */
        fun connect(context: Context,
                    ble: BluetoothDevice,
                    stick_sn: String?,
                    os: String?,
                    teemo_id: String?,
                    type: Int?) {
            StickManager.getInstance().getBluetoothManager().connect(context,ble,stick_sn,os,teemo_id,type)
        }
    }

}
