/*
 * When run, logs a warning and unregisters the given RecordCallback from stickManager; unlike
 * RecordCallback.onSwitchChanged, it neither stops the receiver nor checks session or fileId.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.logWarn

private class StopListenerAction(
    private val callback: RecordCallback,
    private val stickManager: StickManager,
    private val isManual: Boolean,
    private val fileId: Int,
    private val session: Int
) : () -> Unit {
    override fun invoke() {
        stopListener()
    }

    private fun stopListener() {
        logWarn(stickManager, "startAB onStop")
        stickManager.removeEvent(callback)
    }
}
