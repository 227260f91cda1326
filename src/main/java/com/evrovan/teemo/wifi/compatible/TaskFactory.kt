/*
 * Base factory whose createTask overloads all fall back to createEmptyTask, which returns one
 * shared placeholder task. Every method is open, so a subclass can replace the overloads its
 * protocol supports.
 */
package com.evrovan.teemo.wifi.compatible

import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.wifi.StickWifiTask
import com.evrovan.teemo.wifi.WifiEventListener
import com.evrovan.teemo.wifi.WifiStickManager

open class TaskFactory {
    open fun createTask(listener: WifiEventListener?, waitForResponse: Boolean): StickWifiTask {
        return createEmptyTask()
    }

    open fun createTask(file: Int, type: Int): StickWifiTask {
        return createEmptyTask()
    }

    open fun createTask(file: Int, type: Int, listener: WifiEventListener?): StickWifiTask {
        return createEmptyTask()
    }

    open fun createTask(listener: WifiEventListener?, recordSession: Long, deviceRecordId: Int, fixTime: Int, type: RecordType): StickWifiTask {
        return createEmptyTask()
    }

    open fun createTask(listener: WifiEventListener?, recordSession: Long, type: RecordType): StickWifiTask {
        return createEmptyTask()
    }

    open fun createTask(listener: WifiEventListener?, session: Long, fixTime: Int): StickWifiTask {
        return createEmptyTask()
    }

    open fun createTask(listener: WifiEventListener?, session: Long): StickWifiTask {
        return createEmptyTask()
    }

    /**
     * Both this and createDefaultTask return the same instance, so a change to its callback or
     * waitForResponse reaches every caller that holds it.
     */
    open fun createEmptyTask(): StickWifiTask {
        return defaultTask
    }

    open fun createDefaultTask(): StickWifiTask {
        return defaultTask
    }

    companion object {
        /**
         * It has no listener, no payload and waitForResponse set to false, so send() skips
         * startTask, sends nothing, starts no timer and calls no handleEvent.
         */
        private val defaultTask = StickWifiTask("", null, null, WifiStickManager.INSTANCE, false)
    }
}
