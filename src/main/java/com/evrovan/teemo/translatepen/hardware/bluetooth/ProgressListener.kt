package com.evrovan.teemo.translatepen.hardware.bluetooth

/**
 * 进度监听器
 */
interface ProgressListener {
    /**
     * 进度发生变化时，回调此方法
     *
     * @param progress 回调的进度
     */
    fun onProgress(progress: Int)
}
