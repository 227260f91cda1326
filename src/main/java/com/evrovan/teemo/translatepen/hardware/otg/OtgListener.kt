/*
 * Receives session changes, per-file progress within a session, and error codes from the OTG
 * download.
 */
package com.evrovan.teemo.translatepen.hardware.otg

interface OtgListener {
    //工作状态变化
    fun onSessionChanged(sessionId: Int)

    //执行进度变化
    fun onProgressUpdate(sessionId: Int, fileId: Int, progress: Int)

    //异常回调
    fun onError(errorCode: Int)
}
