package com.evrovan.teemo.translatepen.manager

/**
 * Callbacks for state changes, synced items, errors and recording-count changes.
 */
interface TranslateCallback {
    /**
     * 状态回调
     */
    fun onStateChanged(state: Int)

    /**
     * 同步内容
     */
    fun onItems(items: List<SaveTimeInfo>)

    /**
     * 错误回调
     */
    fun onError(error: ErrorItem)

    /**
     * 存录音数量变化回调
     */
    fun onCountChanged(size:Int)

    /** A record's cloud content was updated. */
    fun onRecordUpdated() {}

    /** A new upload got its session remoteId. */
    fun onRemoteIdReady(remoteId: Int) {}
}
