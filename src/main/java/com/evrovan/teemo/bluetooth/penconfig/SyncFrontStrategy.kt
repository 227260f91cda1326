package com.evrovan.teemo.bluetooth.penconfig

/**
 * Whether start simultaneous must be sent and answered before sync transfer continues.
 */
enum class SyncFrontStrategy{
    /**
     * C1/c1pro 需要在开始同步传输前需要先发 start simultaneous 并且需要收到回复才可以进行后续的操作 如：操作 写出文件
     */
    SFS_WITH_BUFFER,
    /**
     * TR2 开始同步传输前不需要发 start simultaneous
     */
    SFS_WITHNOT_BUFFER
}
