package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.os.HandlerThread
import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.log.LogHelper
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ThreadUtil

/**
 * One command sent to the pen. When waitForResponse is true the task stays waiting until
 * finishTask runs or the timeout fires, and it releases the manager's queue through notifyTask.
 */
class StickTask(val name: String, var data: ByteArray?, var device: PenEventCallback?, val stickManager: StickManager,
                private val waitForResponse: Boolean = true,
                private val commandType: Int = 0) {
    private var waiting: Boolean = false
    val isWaiting: Boolean
        get() = waiting
    var timeoutSeconds = 30
    private var responseError: Exception? = null
    //task response timeout handler to call timeout listener
    private var timeoutRunnable = Runnable {
        logInfo(this, "-----timeout wait $name-----")
        logDebugIf(this, "vb","-----$name task timeout-----")
        if (stickManager.blueManager.connectionState != State.STATE_CONNECTED) {
            return@Runnable
        }
        responseError?.let { LogHelper.logThrowable(it) }
        // A missing response while connected marks the manager disconnected and ends the task as a
        // write.
        stickManager.connected.postValue(false)
        finishTask(typeWrite)
    }



    var onNoData: () -> Unit = NoopCallback
    var onResult: (String) -> Unit = NoopStringCallback
    var onProgress: (Int) -> Unit = NoopIntCallback
    /**
     * This is passed as the fallback to every write or request, so by default a failed send ends
     * the task with typeUnset.
     */
    var onFallback: () -> Unit = { finishTask(typeUnset) }

    /** Runs with the reason when the command ends unanswered (time-out or failed send). */
    fun setCancel(cancel: (Int) -> Unit) {
        onProgress = cancel
    }

    /** Runs when a command without payload is started. */
    fun setDefaultRun(run: () -> Unit) {
        onNoData = run
    }

    /** Runs with the task name once the command is sent. */
    fun setFinish(finish: (String) -> Unit) {
        onResult = finish
    }

    fun setRunnableTimeOut(seconds: Int) {
        timeoutSeconds = seconds
    }

    // The same steps under the names the manager's queue uses.
    fun run() = run2()

    fun getWait() = waiting

    fun stopDetecter() = cancelTimeout()

    fun clear() = cancel()

    /** Ends the task from outside, telling the cancel callback why. */
    fun cancelTask(code: Int) = reportProgress(code)

    /** The command bytes, as the senders of OTA and AMR packets read them. */
    val action: ByteArray? get() = data

    /** Reports the task as sent, as run2 does after its write. */
    fun finish(name: String) = onResult(name)

    private fun scheduleTimeout(seconds: Int = timeoutSeconds) {
        handler.postDelayed(timeoutRunnable, seconds * 1000L)
    }

    fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
    }

    fun cancel() {
        (device as? StickEvent)?.let { stickManager.removeEvent(it) }
        cancelTimeout()
    }

    fun reportProgress(progress: Int) {
        ThreadUtil.runInBackground { onProgress(progress) }
    }

    /**
     * Only the first finish while waiting calls notifyTask, because waiting is cleared here.
     */
    private fun finishTask(type: Int) {
        onProgress(type)
        device?.onStickRecordState(0, 0, 0, StickState.TIMEOUT, RecordType.Common)
        (device as? StickEvent)?.let { stickManager.removeEvent(it) }
        if (waiting) {
            logDebug(this, "endCancelTask change wait = false")
            waiting = false
            stickManager.taskNotify()
        }
    }

    @Throws(Throwable::class)
    fun run2() {
        logWarn(this, "=========$name")
        logDebugIf(this,"vb", "============task $name run==============")
        (device as? StickEvent)?.let { stickManager.regEvent(it) }
        waiting = waitForResponse
        val d = data
        // Type 0 sends a plain sync write. Each listed code maps to its own write type, and any
        // other code is sent as an operation request with no payload.
        if (commandType == 0) {
            if (d != null)
                stickManager.deviceManager.writeCharacteristic(d, typeSync, onFallback)
            else {
                onNoData()
            }
        } else if (commandType== BleCommandCodes.typeFour) {
            // For these codes a null payload sends nothing and skips onNoData.
            if (d != null)
                stickManager.deviceManager.writeCharacteristic(d, typeCancel, onFallback)
        } else if (commandType== BleCommandCodes.typeFive) {
            if (d != null)
                stickManager.deviceManager.writeCharacteristic(d, typeAck, onFallback)
        } else if (commandType== BleCommandCodes.typeSix) {
            if (d != null)
                stickManager.deviceManager.writeCharacteristic(d, typeRealtime, onFallback)
        } else if (commandType== BleCommandCodes.typeEight) {
            if (d != null)
                stickManager.deviceManager.writeCharacteristic(d, typeSend, onFallback)
        } else {
            stickManager.deviceManager.requestOperation(commandType, onFallback)
        }

        // The timeout is armed only when waiting. "pauseRealtime" waits 5 s instead of
        // timeoutSeconds (30 by default).
        if (waiting) {
            responseError = Exception("stick response time out $name ")
            if ("pauseRealtime" == name) scheduleTimeout(5) else scheduleTimeout()
        } else
            (device as? StickEvent)?.let { stickManager.removeEvent(it) }
        // This fires right after sending, whether or not a response is awaited.
        onResult(name)
    }

    override fun equals(other: Any?): Boolean {
        if (other is StickTask) {
            val d = data
            // Matching names and equal payload hex count as equal. A null own payload falls back
            // to identity.
            if (this.name == other.name && d != null && bytesToHex(this, d) == bytesToHex(this, other.data)) {
                logWarn(this, "===== name:$name")
                return true
            } else {
                return super.equals(other)
            }
        } else {
            return super.equals(other)
        }
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // The hash is 31 * name hash + payload content hash, and 0 when there is no payload.
        result = 31 * result + (data?.contentHashCode() ?: 0)
        return result
    }

    companion object {
        /** The reason given when the queue drops a task on purpose. */
        const val ERROR_CANCEL = -2
        /** The reason given when the command could not be sent (see onFallback). */
        const val ERROR_WRITE = -1
        /** The code a command callback gets when the pen accepted it; typeUnset (-1) when no code was set. */
        const val SUCCESS = 0
        const val SUCCESS_CODE = SUCCESS
        const val UNSET_VALUE = -1
        val typeUnset = -1
        val typeRead = 1
        val typeWrite = 2
        private val lock = Object()
        /**
         * One HandlerThread is started lazily and shared by all tasks. The lock keeps it from
         * being created twice.
         */
        private val handler: Handler
            get() {
                synchronized(lock) {
                    if (timeoutHandler == null) {
                        val thread = HandlerThread("StickTask-timeOut")
                        thread.start()
                        timeoutHandler = Handler(thread.looper)
                    }
                }
                return timeoutHandler!!
            }
        private var timeoutHandler: Handler? = null
        /**
         * These write types are passed to writeCharacteristic and are separate from typeRead and
         * typeWrite.
         */
        val typeSync = 1
        val typeCancel = 2
        val typeSend = 3
        val typeAck = 4
        val typeRealtime = 5
        /**
         * The characteristic each write type goes to (BleCommandCodes.getCharacteristic): commands
         * (2bb1), file/OTA data (b002), AMR data (b003), time sync (d007), volume and LED (d009).
         * StickProtocol names the same characteristics with TYPE_*_CHAR.
         */
        val notifyCharacteristicType = typeSync
        val controlCharacteristicType = typeCancel
        val configCharacteristicType = typeAck
        val nameCharacteristicType = typeRealtime
        val versionCharacteristicType = typeSend
        val TYPE_CMD_CHAR = notifyCharacteristicType
        val TYPE_FILE_CHAR = controlCharacteristicType
        val TYPE_AMR_CHAR = configCharacteristicType
        val TYPE_TIME_CHAR = nameCharacteristicType
        val TYPE_VOLUMN_CHAR = versionCharacteristicType
    }
}
