/*
 * Callback contract for recording updates: mode changes, per-update state, amplitude and position
 * for a Session, session switches, pause toggles and size-based progress.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Session

interface RecordingCallback {

    fun onStateChanged(mode: Int)

    fun onRecordingUpdate(state: Int, amp: Int, position: Int, session: Session)

    fun onSessionChanged(session: Session)

    fun onPausedChanged(paused: Boolean)

    fun onProgress(size: Int)

}
