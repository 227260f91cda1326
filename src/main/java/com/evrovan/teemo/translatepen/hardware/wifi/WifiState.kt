package com.evrovan.teemo.translatepen.hardware.wifi

/**
 * Wifi处理状态
 *
 */
enum class WifiState {
    /**
     * Initial value of WifiControlManager.state.
     */
    WIFI_DISCONNECTED, //尚未初始化  已经断开连接

    WIFI_CONNECTING, //正在配置wifi  socket

    WIFI_CONNECTED, //已经成功连接到wifi

    WIFI_CONNECT_FAIL //wifi 连接失败
}
