/*
 * Logs "<task name> failed!!!" as an error tagged with stickManager each time it is invoked, for
 * any code.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.logError

private class SyncFailureLogger(
    private val task: StickTask,
    private val stickManager: StickManager
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        logSyncFailure(code)
    }

    private fun logSyncFailure(code: Int) {
        logError(stickManager, "${task.name} failed!!!")
    }
}
