/*
 * Immutable record of a connected Bluetooth device. It holds optional id, sn, version and type
 * strings and an isFromPick flag. @Keep stops code shrinking from removing it.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothDevice
import android.support.annotation.Keep

@Keep
internal data class ConnectDevice(
    val device: BluetoothDevice,
    val id: String?,
    val sn: String?,
    val version: String?,
    val type: String?,
    val isFromPick: Boolean
) {

     /**
      * Replaces the generated data-class text and prints only the device's name.
      */
     override fun toString(): String {
        return "device: ${device.name} id: $id sn: $sn version $version type: $type isFromPick $isFromPick"
     }
}
