package com.evrovan.teemo.bluetooth.penconfig

/**
 * Realtime data is either requested by command or sent directly by the device.
 */
enum class RealTimeTransStrategy{
    /**
     * TR2 实时传输通过发送指令获取数据
     */
    SEND_DATA_REQUAST,

    /**
     * c1pro/UnionCard 实时传输直接发送数据
     */
    SEND_DATA_DIRECTLY
}
