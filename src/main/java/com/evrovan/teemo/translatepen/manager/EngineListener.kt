/*
 * Callback interface for engine error, recognition start, the end of one uploaded audio file and
 * the end of the session, keyed by sessionId and fileId; every method is an optional no-op.
 */
package com.evrovan.teemo.translatepen.manager

interface EngineListener {

    /**
     * 翻译引擎出错
     */
    fun onError() {
        //可选
    }

    /**
     * 翻译引擎开始识别
     */
    fun onStart(sessionId: Int, fileId: Int) {
        //可选
    }

    /**
     * 翻译引擎当前上传音频文件结束
     */
    fun onEnd(sessionId: Int, fileId: Int) {
        //可选
    }

    /**
     * 当前Session结束
     */
    fun onSessionFinish(sessionId: Int, fileId: Int) {
        //可选
    }
}
