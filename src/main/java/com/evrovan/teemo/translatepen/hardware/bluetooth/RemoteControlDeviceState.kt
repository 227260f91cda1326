/*
 * Bundles a connection State with its Bluetooth device, which may be null.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.bluetooth.BluetoothDevice
import android.support.annotation.Keep

@Keep
data class RemoteControlDeviceState (val connectState : State , val device : BluetoothDevice?)
