package com.evrovan.teemo.bluetooth.compatible

/**
 * 协议处理器接口
 */
interface ProtocolHandler {
    /**
     * GATT操作提供者
     */
    val gattOperations: GattOperations

    /**
     * 数据构建提供者
     */
    val settingsProvider: SettingsProvider
}
