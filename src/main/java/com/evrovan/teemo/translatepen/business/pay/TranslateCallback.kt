/*
 * Per-task translation callbacks for readiness, result, cancellation and progress; waitTime is -1
 * when callers omit it.
 */
package com.evrovan.teemo.translatepen.business.pay

interface TranslateCallback {
    fun onReadyToTranslate(taskId: Long, text: String, waitTime: Long = -1)
    fun onResult(taskId: Long, result: String)
    fun onTranslateCancelled(taskId: Long)
    fun onProgress(taskId: Long, progress: Float)
}
