/*
 * Base GATT callback that carries its ConnectDevice. The device must be assigned before it is
 * read.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothGattCallback

internal open class ConnectGattCallback : BluetoothGattCallback() {
    lateinit var device: ConnectDevice
}
