/*
 * Callback contract for recording entries being added or removed, and for reported errors.
 */
package com.evrovan.teemo.translatepen.manager

interface ItemListener {
    /**
     * 添加 录音条目
     */
    fun onItemAdded(item: SaveTimeInfo)

    /**
     * 删除 录音条目
     */
    fun onItemRemoved(item: SaveTimeInfo)

    /**
     * 错误回调
     */
    fun onError(error: ErrorItem)
}
