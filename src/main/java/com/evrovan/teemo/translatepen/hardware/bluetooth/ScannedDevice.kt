package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * 扫描到的设备
 * @param deviceName    经过处理后的设备名
 * @param originName    原始设备名
 * @param ble           搜索到的设备对象
 * @param data          搜索到设备时的广播包内容
 * @param label         设备附加信息
 * @param tag           设备广播特征
 * @param rssi          信号强度1
 * @param connectable   是否可连接
 * @param isSelected    是否选中
 * @param isPaired      是否已经配对
 */
class ScannedDevice (
        var deviceName: String?,
        val originName : String,
        val ble: BluetoothDevice,
        val data: ByteArray?,
        var label: String?,
        var tag: String?,
        var rssi: Int?,
        var connectable: Boolean?,
        var isSelected: Boolean = false,
        val isPaired: Boolean = false)
