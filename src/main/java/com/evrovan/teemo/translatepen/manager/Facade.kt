/*
 * Each call reads StickManager.instance when it runs, so it reaches whatever blueManager that
 * singleton holds at that moment. Scan duration, device, id, version, sn and type are passed
 * through untouched, and check returns blueManager's value as is.
 */
package com.evrovan.teemo.translatepen.manager

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.evrovan.teemo.bluetooth.ScanListener

/**
 * Stateless forwarders to StickManager's blueManager; holds nothing itself.
 */
class Facade {

    companion object {
        fun scanBLE(listener: ScanListener, duration: Int) {
            StickManager.instance.blueManager.startScan(listener, duration)
        }
        
        fun stopScan(listener: ScanListener) {
            StickManager.instance.blueManager.stopScan(listener)
        }

        fun check(): Int {
            return StickManager.instance.blueManager.check()
        }


        fun connect(context: Context, ble: BluetoothDevice,id: String?,version: String?,sn: String?,type: Int?) {
            StickManager.instance.blueManager.connect(context, ble,id, version,sn,type)
        }




    }
}
