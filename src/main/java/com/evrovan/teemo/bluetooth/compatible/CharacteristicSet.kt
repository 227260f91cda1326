package com.evrovan.teemo.bluetooth.compatible

import android.bluetooth.BluetoothGattCharacteristic

/**
 * 特征集合
 */
class CharacteristicSet(
    val writeCharacteristic: BluetoothGattCharacteristic?,
    val notifyCharacteristic: BluetoothGattCharacteristic?,
    val indicateCharacteristic: BluetoothGattCharacteristic?,
    val readCharacteristic: BluetoothGattCharacteristic?,
    val serviceChangedCharacteristic: BluetoothGattCharacteristic?,
    val batteryCharacteristic: BluetoothGattCharacteristic?,
    val nameCharacteristic: BluetoothGattCharacteristic?,
    val versionCharacteristic: BluetoothGattCharacteristic?,
    val dataCharacteristic: BluetoothGattCharacteristic?,
    val controlCharacteristic: BluetoothGattCharacteristic?,
    val statusCharacteristic: BluetoothGattCharacteristic?,
    val configCharacteristic: BluetoothGattCharacteristic?
)
