package com.evrovan.teemo.translatepen.hardware.bluetooth

/**
 * 蓝牙设备的连接状态
 */
enum class State(value: Int) {
    /** 已经断开连接  */
    STATE_DISCONNECTED(0),
    /** 连接中  */
    STATE_CONNECTING(1),
    /** 已连接  */
    STATE_CONNECTED(2)
}
