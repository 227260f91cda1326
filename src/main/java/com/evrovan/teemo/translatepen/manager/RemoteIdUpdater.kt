/*
 * Calls onStateChanged with the session's remoteId on every callback, reading remoteId at invoke
 * time.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Session

class RemoteIdUpdater(private val session: Session) : (ArrayList<StickCallback>) -> Unit {
    override fun invoke(t: ArrayList<StickCallback>) {
        t.forEach {
            it.onStateChanged(session.remoteId)
        }
    }
}
