/*
 * Session start, end and error callbacks, each empty by default.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Session

interface SimultaneousListener {
    fun onStart(session: Session) {

    }

    fun onEnd() {

    }

    fun onError() {

    }
}
