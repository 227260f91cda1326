/*
 * Holds a BluetoothDevice with its id, version, sn, type and bond flag, plus bleConnect and
 * sppConnect flags that default to false.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.bluetooth.BluetoothDevice

class StickItem(var id: String, val ble: BluetoothDevice,
                var version: String?,
                var sn: String?,
                var type: Int?,
                var isBond: Boolean?,
                var bleConnect: Boolean = false,
                var sppConnect: Boolean = false)
