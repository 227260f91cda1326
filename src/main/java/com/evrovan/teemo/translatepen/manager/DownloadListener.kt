/*
 * Callback interface for download start, percentage progress and end, each keyed by sessionId and
 * fileId; every method is an optional no-op.
 */
package com.evrovan.teemo.translatepen.manager

interface DownloadListener {

    /**
     * 下载开始
     * */
    fun onStart(sessionId: Int, fileId: Int) {
        //可选
    }

    /**
     * 下载过程中的百分比
     * */
    fun onProgress(percent: Int, retainTime: Int, sessionId: Int, fileId: Int) {
        //可选
    }

    /**
     * 下载结束
     * */
    fun onEnd(sessionId: Int, fileId: Int) {
        //可选
    }
}
