package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * 连接状态监听器
 */
interface ConnectStateListener {
    /**
     * 蓝牙设备状态发生变化时，回调此接口
     *
     * @param device 与状态变化相关联的蓝牙设备
     * @param state  变化后的状态
     */
    fun onStateChange(device: BluetoothDevice?, state: State)
}
