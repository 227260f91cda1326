/*
 * Callbacks that report a session's front processing, keyed by session id: start, progress and
 * end.
 */
package com.evrovan.teemo.translatepen.manager

interface FrontProcessListener {
    /**
     * 进度
     */
    fun onProgress(percent: Int, retainTime: Int, sessionId: Int)

    fun onStart(sessionId: Int)

    /**
     * 前端处理完毕进入上传阶段
     */
    fun onEnd(sessionId: Int)
}
