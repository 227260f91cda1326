/*
 * Listener notified when recording starts and stops, and when a Session arrives.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Session

interface RecordingListener {
    fun onStart()
    fun onSession(it: Session)
    fun onStop()
}
