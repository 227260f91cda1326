/*
 * Per-session download callbacks; every method has an empty default, so implementers override only
 * what they need.
 */
package com.evrovan.teemo.translatepen.business.otg

interface OtgDownloadListener {
    fun onStart(sessionId: Int) {}
    fun onProgress(percent: Int, retainTime: Int, sessionId: Int) {}
    fun onEnd(sessionId: Int) {}
}
