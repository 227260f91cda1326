/*
 * Session callbacks whose methods all have empty defaults, so implementers override only what they
 * need.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Session

interface RealtimeListener {
    fun onEnd(finish: Boolean) {

    }

    fun onError() {

    }

    fun onRecognizeFinish(session: Session) {

    }

    fun onStart(sessionId: Int, fileId: Int, currentTime: Int, session: Session) {}
}
