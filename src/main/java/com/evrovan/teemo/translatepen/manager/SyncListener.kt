/*
 * Sync callbacks with empty defaults, so implementers override only those they need.
 */
package com.evrovan.teemo.translatepen.manager

interface SyncListener {
    fun onSessionComplete(sessionId: Int) {}
    fun onFileComplete(sessionId: Int, fileId: Int) {}
    fun onError(sessionId: Int, type: Int, content: String?) {}
}
