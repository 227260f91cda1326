/*
 * Passes the held session's remoteId to onStateChanged of each StickCallback. The value is read
 * when invoke runs, not at construction.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Session

class RemoteIdNotifier(private val session : Session) : (ArrayList<StickCallback>) -> Unit {
    override fun invoke(p1: ArrayList<StickCallback>) {
        p1.forEach {callback ->
            callback.onStateChanged(session.remoteId)
        }
    }
}
