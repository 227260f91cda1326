/*
 * Receives numbered packets from a pen's Bluetooth stream and runs them through a small state
 * machine with three states: initial, started and ended. It forwards their payloads to a
 * TransferCallback. onBuffer parses raw packets itself and hands them to handleBuffer, while
 * onStreamData receives the index and buffer already separated. In both paths, the first nonzero
 * index opens the file and index 0 marks the end. handleEnd runs once: it computes transfer
 * statistics, stores and reports them, maps eod and the flag from onInterrupt to a SyncStatus, and
 * then invokes completion.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.log.LogHelper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logMarked
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.preference.PreferenceDelegate
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.FileUtils2

/**
 * Each instance serves one transfer: once ended it ignores further packets, and nothing resets the
 * state, counters or pcmData, so a new transfer needs a new receiver.
 */
class BluetoothStreamReceiver(
    var codecType: Int,
    var frameSize: Int,
    private val listener: TransferCallback,
    var completion: (() -> Unit)? = null
) : StreamListener {
    /**
     * States only move forward from initial to started to ended, and the >= checks in onBuffer and
     * onStreamData rely on this numeric order.
     */
    private val stateInitial = 0
    private val stateStarted = 1
    private val stateEnded = 2
    /**
     * Holds the last flag from onInterrupt: 1 forces WAIT in handleEnd, and 2 allows Pause when
     * eod is 2.
     */
    private var interruptFlag = 0
    /**
     * Defaults to 1, so an end reached through onStop without an end packet reports Synchronized
     * unless interrupted.
     */
    var eod = 1
    /**
     * Counts the distinct packets accepted by handleBuffer; it drives the loss rate and gates the
     * statistics in handleEnd.
     */
    var packageCount = 0
    var lastIndex = 0
    val createTime = System.currentTimeMillis()
    var startTime = 0L
    var startIndex = 0

    private var state = stateInitial
    var label = ""
    /**
     * Persisted through PreferenceDelegate under the key lastSpeed and overwritten by each
     * handleEnd that produces statistics.
     */
    private var lastSpeed: String by PreferenceDelegate("lastSpeed", "")
    /**
     * Holds two 80-byte halves that are assembled into one DUAL-channel frame.
     */
    private val pcmData = ByteArray(80 * 2)


    override fun onBuffer(buffer: ByteArray) {
        if (state >= stateEnded) {
            return
        }
        try {
            // Bytes 0–2 hold the packet index, byte 3 the payload length, and the payload starts
            // at byte 4; a buffer that is too short throws here, and the catch below only logs it.
            val index = ByteUtil.bytesToIntLE(buffer.copyOfRange(0, 3))

            logDebugIf("vb", "do buffer index=$index length=${ByteUtil.bytesToIntLE(buffer.copyOfRange(3, 4))} state = $state", false)
            // A nonzero index starts the transfer from initial, and index 1 while started restarts
            // it: onOpenFile is called again and the start time and start index reset, but
            // packageCount is kept.
            if ((index != 0 && state == stateInitial)
                || (index == 1 && state == stateStarted)
            ) {
                logDebug(" $label doBuffer state=$state index=$index")
                state = stateStarted
                startTime = System.currentTimeMillis()
                startIndex = index
                listener.onOpenFile(startIndex)
                logDebug(" $label startTime:$startTime, startIndex:$startIndex")
                handleBuffer(buffer)
            } else if (index == 0 && (state == stateStarted || state == stateInitial)) {
                logDebug(" $label doBuffer state=$state index=$index")
                eod = ByteUtil.bytesToIntLE(buffer.copyOfRange(4, 5))
                if (eod != 3)
                    handleEnd()
            } else {
                if (state == stateStarted) {
                    handleBuffer(buffer)
                }
            }
        } catch (e: Exception) {
            LogHelper.logThrowable(e)
        }

    }

    /**
     * Runs the same state machine as onBuffer for callers that have already split off the index.
     * The whole buffer is forwarded without the duplicate check or counting, so packageCount and
     * lastIndex stay unchanged and handleEnd skips the statistics when only this path is used.
     */
    override fun onStreamData(buffer: ByteArray, index: Int) {
        if (state >= stateEnded) {
            return
        }
        try {
            if ((index != 0 && state == stateInitial)
                || (index == 1 && state == stateStarted)
            ) {
                logDebug(" $label doBuffer state=$state index=$index")
                state = stateStarted
                startTime = System.currentTimeMillis()
                startIndex = index
                listener.onOpenFile(startIndex)
                logDebug(" $label startTime:$startTime, startIndex:$startIndex")
                listener.onData(index, buffer, buffer.size)
            } else if (index == 0 && (state == stateStarted || state == stateInitial)) {
                logDebug(" $label doBuffer state=$state index=$index")
                // This end marker carries no eod byte, so eod is set to 0, which handleEnd maps to
                // Synchronized unless interruptFlag is 1.
                eod = 0
                handleEnd()
            } else {
                if (state == stateStarted) {
                    listener.onData(index, buffer, buffer.size)
                }
            }
        } catch (e: Exception) {
            LogHelper.logThrowable(e)
        }
    }

    /**
     * Skips a packet whose index equals the previous one (only consecutive repeats are caught),
     * counts it, then routes the payload by the compat config's channel type. A type other than
     * the three handled here is counted but nothing is delivered.
     */
    fun handleBuffer(buffer: ByteArray) {
        val length = ByteUtil.bytesToIntLE(buffer.copyOfRange(3, 4))
        val index = ByteUtil.bytesToIntLE(buffer.copyOfRange(0, 3))
        if (index == lastIndex) {
            return
        }
        lastIndex = index

        // Throws if length runs past the end of the buffer.
        val payload = buffer.copyOfRange(4, 4 + length)

        packageCount++
        if (HardwareFacade.getCompatConfig().getChannelType() == ChannelType.MONO) {
            listener.onData(index, payload, payload.size)
        } else if(HardwareFacade.getCompatConfig().getChannelType() == ChannelType.QUAD) {
            listener.onData(index, payload, payload.size)
        }else if (HardwareFacade.getCompatConfig().getChannelType() == ChannelType.DUAL) {
            // odd packets fill the first half, even packets complete the frame and flush it
            if( index % 2 == 1){
                // Example: index 7 fills bytes 0–79, then index 8 fills bytes 80–159 and emits the
                // 160-byte frame with index 8; a payload shorter than 80 bytes makes arraycopy
                // throw.
                System.arraycopy(payload, 0, pcmData, 0, 80)
            } else {
                System.arraycopy(payload, 0, pcmData, 80, 80)
                listener.onData(index, pcmData, pcmData.size)
                // Zeroing means an even packet with no preceding odd packet emits zeros in the
                // first half instead of stale data.
                pcmData.forEachIndexed { i, it -> pcmData[i] = 0 }
            }

        }

    }

    override fun onInterrupt(flag: Int) {
        logDebug("JOHNNIE interrupt")
        // Only stored here; it is read when handleEnd picks the status.
        interruptFlag = flag
    }

    /**
     * Runs its body once: the state check turns repeat calls from onBuffer, onStreamData and
     * onStop into no-ops, so the status callback and completion each fire a single time.
     */
    fun handleEnd() {
        logError("handleEnd!!! state=$state, eod=$eod")
        logDebug(" $label doBuffer state=$state endIndex=$lastIndex")
        if (state < stateEnded) {
            state = stateEnded
            logError("Packages=$packageCount ; Last = $lastIndex ; eod=${eod == 1 || eod == 0}")

            val endTime = System.currentTimeMillis()
            logDebug(" startTime:${startTime},startIndex:$startIndex,lastIndex:$lastIndex,endTime:$endTime")
            // Statistics need a started transfer with at least one counted packet, which also
            // keeps the divisions by packageCount away from zero.
            if (startTime > 0 && packageCount > 0) {
                val gapTime = endTime - startTime
                // Example: startIndex 1, lastIndex 100 and packageCount 95 give gapIndex 100 and a
                // losingRate of 0.05.
                val gapIndex = (lastIndex - startIndex + 1).toFloat()
                // Gives bytes per second from packageCount times the device's block size; if
                // gapTime is 0, the float division gives Infinity and toLong turns it into
                // Long.MAX_VALUE.
                val speedBytes =
                    (packageCount * PenModelHelper.getBlockSize(HardwareFacade.getBluetoothProxy().deviceName) * 1000f / gapTime).toLong()
                val averageInterval = gapTime / packageCount
                val losingRate = (gapIndex - packageCount) / gapIndex

                val speed = FileUtils2.formatKbOrMb(speedBytes)
                logMarked("$label countIndex:$gapIndex[$startIndex-$lastIndex] " +
                        "receiveNum:$packageCount packageLossRate: $losingRate " +
                        "speed:$speed avInterval:$averageInterval elapsed:$gapTime " +
                        "bleversion:${HardwareFacade.getBluetoothProxy().lastSn}")
                saveLastSpeed("$label\ncountIndex:$gapIndex\n[$startIndex-$lastIndex] receiveNum:" +
                        "$packageCount\npackageLossRate: $losingRate\nspeed:$speed\navInterval:$averageInterval\nelapsed:$gapTime\n" +
                        "bleversion:${HardwareFacade.getBluetoothProxy().lastSn}")

                val pingbackMap = HashMap<String, String>()
                // Drops the last two characters of the formatted speed.
                pingbackMap["rate"] = speed.substring(0, speed.length - 2)
                pingbackMap["lost"] = losingRate.toString()
                pingbackMap["elapsed"] = gapTime.toString()
                // Label matching ignores case and the first match wins; a label that matches none
                // keeps the value 1.
                var runTime = "1"
                if (label.contains("Realtime", true)) {
                    runTime = "1"
                } else if (label.contains("downloadFile", true)) {
                    runTime = "2"
                } else if (label.contains("startAB", true)) {
                    runTime = "3"
                } else if (label.contains("startSimultaneous", true)) {
                    runTime = "4"
                }
                if (runTime.isNotBlank()) {
                    pingbackMap["runtime"] = runTime
                }
                APIManager.getInstance().sendPingback(Page.tr_BLE.name, Tag.ble_data_download.name, Op.auto.name, pingbackMap)
                val pingbackMap2 = HashMap<String, String>()
                pingbackMap2["transfer_duration"] = (gapTime / 1000).toString()
                pingbackMap2["file_duration"] = packageCount.toString()
                pingbackMap2["packageCount"] = gapIndex.toString()
                pingbackMap2["receiveCount"] = packageCount.toString()
                pingbackMap2["packageLossRate"] = losingRate.toString()
                pingbackMap2["speed"] = speed.toString()
                pingbackMap2["bleversion"] = HardwareFacade.getBluetoothProxy().lastSn.toString()
                pingbackMap2["type"] = runTime
                APIManager.getInstance().sendPingback(Page.tr_record_transfer.name, Tag.BLE_data_transfer_successed.name, Op.auto.name, pingbackMap2)
            }

            // interruptFlag 1 forces WAIT whatever eod is. Otherwise eod 0 or 1 gives
            // Synchronized, eod 2 with flag 2 gives Pause, and anything else gives WAIT, e.g. eod
            // 2 with flag 0.
            if (interruptFlag == 1) {
                logDebug("JOHNNIE eod = SyncStatus.WAIT  $eod")
                listener.onStatusChanged(SyncStatus.WAIT, lastIndex)
            } else {
                if (eod == 1 || eod == 0) {
                    logDebug("eod = SyncStatus.Synchronized $eod")
                    listener.onStatusChanged(SyncStatus.Synchronized, lastIndex)
                } else if (eod == 2 && interruptFlag == 2) {
                    logDebug("eod = SyncStatus.Pause  $eod")
                    listener.onStatusChanged(SyncStatus.Pause, lastIndex)

                } else {
                    logDebug("eod = SyncStatus.WAIT  $eod")
                    listener.onStatusChanged(SyncStatus.WAIT, lastIndex)
                }
            }
            completion?.invoke()
        }
    }

    companion object {
        /**
         * A single instance shared by every receiver through the companion object.
         */
        private val liveData: MutableLiveData<String> = MutableLiveData<String>()

        fun getLiveData(): MutableLiveData<String> {
            return BluetoothStreamReceiver.liveData
        }
    }

    private fun saveLastSpeed(value:String){
        lastSpeed = value
    }

    /**
     * Ends with whatever eod currently holds, so the reported status depends on whether an end
     * packet has already set it.
     */
    override fun onStop() {
        logDebug("$createTime stick source stop")
        handleEnd()
    }
}
