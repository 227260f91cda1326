/*
 * Mutable recording snapshot built on DictationLogListener, holding position, duration, the
 * current Session and FileTask, and a sync flag that may be null.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.manager.engine.DictationLogListener
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.Session

open class RecordingState(name: String) : DictationLogListener(name) {
    var position: Int = 0
    var duration: Int = 0
    var session: Session? = null
    var fileTask: FileTask? = null
    var synced: Boolean? = null
}
