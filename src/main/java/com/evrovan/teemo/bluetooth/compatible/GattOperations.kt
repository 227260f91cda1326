package com.evrovan.teemo.bluetooth.compatible

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.evrovan.teemo.bluetooth.PenEventCallback

/**
 * GATT操作提供者接口
 * BleCommandCodes' GATT callback calls discoverCharacteristics on services discovered,
 * writeCharacteristic on a characteristic read, enableNotification on a write and
 * readCharacteristic on a change, as each protocol's handler logs them.
 */
interface GattOperations {

    /**
     * 发现特征
     * @param bluetoothGatt GATT对象
     * @return 特征集合
     */
    fun discoverCharacteristics(
        bluetoothGatt: BluetoothGatt,
        bloodSugarUuid: Int,
        helperCallback: PenEventCallback
    ): CharacteristicSet?

    /**
     * 写入特征
     * @param bluetoothGatt GATT对象
     * @param characteristic 特征
     * @param writeType 写入类型
     */
    fun writeCharacteristic(
        bluetoothGatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        writeType: Int,
        helperCallback: PenEventCallback
    )

    /**
     * 读取特征
     * @param bluetoothGatt GATT对象
     * @param characteristic 特征
     */
    fun readCharacteristic(
        bluetoothGatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        helperCallback: PenEventCallback
    )

    /**
     * 使能通知
     * @param bluetoothGatt GATT对象
     * @param characteristic 特征
     * @param descriptorValue 描述符值
     */
    fun enableNotification(
        bluetoothGatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        descriptorValue: Int,
        helperCallback: PenEventCallback
    )
}
