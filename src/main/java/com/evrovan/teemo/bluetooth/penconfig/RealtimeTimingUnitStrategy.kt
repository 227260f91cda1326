package com.evrovan.teemo.bluetooth.penconfig

/**
 * Unit for recording timing values. Seconds and milliseconds differ by a factor of 1000.
 */
enum class RealtimeTimingUnitStrategy{
    /**
     * 1. tr2 usb 状态下录音定时以秒为单位
     */
    WS_SECOND,
    /**
     * 1. c1pro / zhixiaongshi / unioncard 录音定时以毫秒为单位
     */
    WS_MILLISECOND
}
