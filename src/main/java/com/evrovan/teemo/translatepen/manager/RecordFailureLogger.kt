/*
 * Logs "<task name> failed!!!" as an error tagged with stickManager on every call, whatever code
 * is passed.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.logError

private class RecordFailureLogger(
    private val task: StickTask,
    private val stickManager: StickManager
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        logRecordFailure(code)
    }

    private fun logRecordFailure(code: Int) {
        logError(stickManager, "${task.name} failed!!!")
    }
}
