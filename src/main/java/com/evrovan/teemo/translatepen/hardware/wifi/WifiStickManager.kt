/*
 * Declares a task-driven Wi-Fi stick controller: a current taskId, handshake, record, start, end
 * and event hooks taking WifiEventListener, queue clearing, stop and disconnect. Every open method
 * here has an empty body, and taskId is only stored.
 */
package com.evrovan.teemo.translatepen.hardware.wifi

import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.wifi.WifiEventListener

open class WifiStickManager {

    /**
     * recordTask takes the same Long type, and stopSync widens an Int session id to pass into it.
     */
    open var taskId: Long = 0L

    companion object {
        val defaultImpl: WifiStickManager by lazy {
            WifiStickManager()
        }
    }

    open fun reset() {
    }

    open fun handshake(force: Boolean = false) {
    }

    open fun recordTask(taskId: Long, recordType: RecordType) {
    }

    open fun startTask(event: WifiEventListener) {
    }

    open fun endTask(event: WifiEventListener, needStop: Boolean = true) {
    }

    open fun stop() {

    }

    open fun handleEvent(event: WifiEventListener) {
    }

    /** Stopping a session's download is the record task: it queues the stop first and interrupts the worker. */
    fun stopSync(sessionId: Int, recordType: RecordType) = recordTask(sessionId.toLong(), recordType)

    open fun disconnect() {}

    open fun clearTaskQueue() {
    }
}
