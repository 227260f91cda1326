package com.evrovan.teemo.translatepen.room

/**
 * Reordering constants changes their ordinals and compareTo results.
 */
enum class SyncStatus {
    Created,
    Syncing,
    Recording, // 录制中
    Pause, // 暂停
    Remove, // 删除
    Delete, // 已经删除
    NonExistence,
    WAIT, // 待处理
    Synchronized, // 已经同步
    Finish // 完成
}
