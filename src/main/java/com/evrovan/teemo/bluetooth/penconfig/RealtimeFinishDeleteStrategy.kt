package com.evrovan.teemo.bluetooth.penconfig

/**
 * Whether the pen's index and recording files are deleted when realtime recording ends.
 */
enum class RealtimeFinishDeleteStrategy{
    /**
     * c1pro/UnionCard 实时录音结束时删除笔中的录音 index 文件以及录音文件
     */
    RFDS_DELETE,
    /**
     * TR2 实时录音结束时不需要删除笔中的录音 index 文件以及录音文件
     */
    RFDS_NOT_DELETE
}
