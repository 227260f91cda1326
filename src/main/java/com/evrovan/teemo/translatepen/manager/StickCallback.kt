package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Session

/**
 * Only onStateChanged must be implemented; data and error handlers default to nothing.
 */
interface StickCallback {
    fun onStateChanged(state: Int)
    fun onDataReceived(type: Int, value: Int) {}
    fun onErrorReceived(type: Int, code: Int, message: String) {}
    /** Session events of the pen sync, each defaulting to nothing. */
    fun onRemoteId(remoteId: Int) {}
    fun onSessionSynced(session: Session) {}
    fun onSynchronized(sessionId: Int) {}
    fun onSessionFinished(sessionId: Int) {}
}
