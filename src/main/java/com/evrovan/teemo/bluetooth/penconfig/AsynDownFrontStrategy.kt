package com.evrovan.teemo.bluetooth.penconfig

/**
 * Chooses whether a start realtime type command must precede asynchronous transfer.
 */
enum class AsynDownFrontStrategy{
    /**
     * c1pro 需要在开始异步传输前需要先发 start realtime type 指令
     */
    ADFS_WITH_FRONT,
    /**
     * TR2 开始异步传输前不需要发 start realtime type 指令
     */
    ADFS_WITHNOT_FRONT
}
