package com.evrovan.teemo.translatepen.manager

/**
 * Only onStateChanged must be implemented; data and error handlers default to nothing.
 */
interface StickCallback {
    fun onStateChanged(state: Int)
    fun onDataReceived(type: Int, value: Int) {}
    fun onErrorReceived(type: Int, code: Int, message: String) {}
    /** Session events of the pen sync, each defaulting to nothing. */
    fun onRemoteId(remoteId: Int) {}
    fun onSessionSynced(sessionId: Int) {}
    fun onSynchronized(sessionId: Int) {}
    fun onSessionFinished(sessionId: Int) {}
}
