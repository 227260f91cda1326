/*
 * Decodes action frames from the stick into calls on a PenEventCallback. parse reads a two-byte
 * action id, resolves it with C1ActionStick.fromValue, and a when branch pulls fields from fixed
 * offsets and passes them to one callback method. The session-list branch also reads UserManager
 * and StickManager at call time, so the same frame is split into different entry layouts depending
 * on the pen model and sample rate at that moment. The object holds no state of its own; every
 * result goes out through the callback.
 */
package com.evrovan.teemo.bluetooth.compatible.action

import com.evrovan.teemo.bluetooth.ModeMapper
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil
import java.util.Arrays

object C1ActionParser {

    /**
     * Each constant carries the action id read from bytes 0..1. No constant has 0x0D, so a frame
     * with that id is dropped like any other unknown id.
     */
    enum class C1ActionStick(val value: Int) {
        STICK_RECORD_START_IND(0x01),
        STICK_RECORD_PAUSE_IND(0x02),
        STICK_RECORD_STOP_IND(0x03),
        STICK_RECORD_START_CNF(0x04),
        STICK_RECORD_A_START_IND(0x05),
        STICK_RECORD_A_STOP_IND(0x06),
        STICK_RECORD_B_START_IND(0x07),
        STICK_RECORD_B_STOP_IND(0x08),
        STICK_RECORD_GET_SESSIONS_CONFIRM(0x09),
        STICK_RECORD_GET_FILES_CONFIRM(0x0A),
        STICK_RECORD_FILE_HEADER(0x0B),
        STICK_RECORD_FILE_TAIL(0x0C),
        STICK_GET_APP_CAPACITES_REQ(0x0E),
        ORDER_STICK_FOTA_GET_PACKAGES_REQ(0x0F),
        ORDER_STICK_APP_FOTA_DOWNLOADED_IND(0x10),
        ORDER_STICK_APP_FOTA_UPGRADE_RESULT_IND(0x11),
        ORDER_STICK_APP_SNN_NO(0x12),
        STICK_START_SIMULTANEOUS(0x13),
        STICK_STOP_SIMULTANEOUS(0x14),
        PING(0x15),
        STICK_AMR_DATA_REQ(0x16),
        STICK_AMR_STOP_IND(0x17),
        STICK_GET_LED_HIDE_CNF(0x18),
        STICK_GET_FREE_SIZE_CNF(0x19),
        STICK_GET_STAT_CNF(0x1A);


        companion object {
            /**
             * Scans every constant in declaration order and returns the first whose value matches.
             * It returns null for an unlisted id, and parse then does nothing with the frame.
             */
            fun fromValue(value: Int): C1ActionStick? {
                for (action in values()) {
                    if (action.value == value) {
                        return action
                    }
                }
                return null
            }
        }
    }

    fun parse(frame: ByteArray, event: PenEventCallback) {
        // The first two bytes hold the action id. Every branch reads at fixed offsets; a frame
        // shorter than the longest (82 bytes) is zero-padded, as StickProtocol.onAction does.
        val data = if (frame.size < 82) frame.copyOf(82) else frame
        // Because of the padding, no fixed-offset copyOfRange or index read below can run past the
        // end. Only the TAIL and SNN branches, whose lengths come from the frame, need their own
        // bounds checks.
        val action = C1ActionStick.fromValue(ByteUtil.bytesToInt(data.copyOfRange(0, 2)))
        // For an unknown id this logs the text "null".
        logDebug(this, action.toString())
        // A null action dispatches nothing. PING has no branch here, so it reaches the empty else
        // and is ignored as well.
        action?.let {
            when (it) {
                // Layout: a 4-byte index at 2..6, a 2-byte duration at 6..8 and a one-byte
                // record-type code at 8.
                C1ActionStick.STICK_RECORD_START_IND -> {
                    val index = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    val duration = ByteUtil.bytesToInt(data.copyOfRange(6, 8))
                    val state = ByteUtil.bytesToInt(data.copyOfRange(8, 9))
                    // The same duration value is passed as both the second and the third argument.
                    event.onStickRecordState(index, duration, duration, StickState.RECORDING, RecordType.fromCode(state))
                }
                // Pause and stop read the same index and duration but never byte 8, so their
                // record type is always Common.
                C1ActionStick.STICK_RECORD_PAUSE_IND -> {
                    val index = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    val duration = ByteUtil.bytesToInt(data.copyOfRange(6, 8))
                    event.onStickRecordState(index, duration, duration, StickState.PAUSED, RecordType.Common)
                }
                C1ActionStick.STICK_RECORD_STOP_IND -> {
                    val index = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    val duration = ByteUtil.bytesToInt(data.copyOfRange(6, 8))
                    event.onStickRecordState(index, duration, duration, StickState.STOP, RecordType.Common)
                }
                // Unlike START_IND, the time here is 4 bytes (6..10), and the type code moves to
                // byte 10.
                C1ActionStick.STICK_RECORD_START_CNF -> {
                    val index = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    val time = ByteUtil.bytesToInt(data.copyOfRange(6, 10))
                    val state = ByteUtil.bytesToInt(data.copyOfRange(10, 11))
                    event.ackStart(index, time, time, RecordType.fromCode(state))
                }
                // The A and B variants share one layout (4 bytes at 2..6, 2 bytes at 6..8). Only
                // the boolean differs: true for A and false for B, on both the start and stop
                // callbacks.
                C1ActionStick.STICK_RECORD_A_START_IND -> {
                    event.onToggleResult(ByteUtil.bytesToInt(data.copyOfRange(2, 6)),
                            ByteUtil.bytesToInt(data.copyOfRange(6, 8)), true)
                }
                C1ActionStick.STICK_RECORD_A_STOP_IND -> {
                    event.onSwitchChanged(ByteUtil.bytesToInt(data.copyOfRange(2, 6)),
                            ByteUtil.bytesToInt(data.copyOfRange(6, 8)), true)
                }
                C1ActionStick.STICK_RECORD_B_START_IND -> {
                    event.onToggleResult(ByteUtil.bytesToInt(data.copyOfRange(2, 6)),
                            ByteUtil.bytesToInt(data.copyOfRange(6, 8)), false)
                }
                C1ActionStick.STICK_RECORD_B_STOP_IND -> {
                    event.onSwitchChanged(ByteUtil.bytesToInt(data.copyOfRange(2, 6)),
                            ByteUtil.bytesToInt(data.copyOfRange(6, 8)), false)
                }
                // Layout: a 2-byte volume, then four single bytes for battery, charging, stat and
                // bssi at offsets 4, 5, 6 and 7.
                C1ActionStick.STICK_GET_APP_CAPACITES_REQ -> {
                    val volume = ByteUtil.bytesToInt(data.copyOfRange(2, 4))
                    val battery = ByteUtil.bytesToInt(data.copyOfRange(4, 5))
                    val charging = ByteUtil.bytesToInt(data.copyOfRange(5, 6))
                    val stat = ByteUtil.bytesToInt(data.copyOfRange(6, 7))
                    val bssi = ByteUtil.bytesToInt(data.copyOfRange(7, 8))

                    event.onBatteryUpdate(volume, battery, charging, stat, bssi)
                }
                C1ActionStick.STICK_RECORD_GET_SESSIONS_CONFIRM -> {
                    // The pen model is checked before the sample rate. A "tr2" pen always uses the
                    // 4-byte index-only layout, whatever the sample rate.
                    if (UserManager.getInstance().penModel == "tr2") {
                        var i = 2
                        // This reads 4-byte indexes at offsets 2, 6, 10 and 14, so at most four
                        // entries. Each index, a zero included, goes to onRecordStart before the
                        // stop test runs, so a zero terminator is reported once and then the loop
                        // ends.
                        while (i <= 14) {
                            val index = ByteUtil.bytesToInt(data.copyOfRange(i, i + 4))
                            event.onRecordStart(index, 0, 0, RecordType.Common)
                            if (index == 0 || i == 14) {
                                break
                            } else {
                                i += 4
                            }
                        }
                    }else if (StickManager.getInstance().sampleRate == 1) {
                        var j = 2
                        // Entries are 12 bytes: index, time, then a 4-byte type code. j takes the
                        // values 2, 14, 26, 38, 50 and 62, and the next step gives 74, which fails
                        // j <= 70. So at most six entries are read, the last covering bytes
                        // 62..74.
                        while (j <= 70) {
                            val index1 = ByteUtil.bytesToInt(data.copyOfRange(j, j + 4))
                            val time1 = ByteUtil.bytesToInt(data.copyOfRange(j + 4, j + 8))
                            val recordType = ByteUtil.bytesToInt(data.copyOfRange(j + 8, j + 12))
                            event.onRecordStart(index1, time1, 0, RecordType.fromCode(recordType))
                            if (index1 == 0 || j == 70) {
                                break
                            } else {
                                j += 12
                            }
                        }
                    } else {
                        var i = 2
                        // Entries are 8 bytes (index, time) with the type fixed to Common. i runs
                        // 2, 10, …, 74, which is up to ten entries, and the last one reads bytes
                        // 74..82, exactly the padded length.
                        while (i <= 74) {
                            val index1 = ByteUtil.bytesToInt(data.copyOfRange(i, i + 4))
                            val time1 = ByteUtil.bytesToInt(data.copyOfRange(i + 4, i + 8))
                            event.onRecordStart(index1, time1, 0, RecordType.Common)
                            if (index1 == 0 || i == 74) {
                                break
                            } else {
                                i += 8
                            }
                        }
                    }
                }
                // Entries are 6 bytes: a 2-byte file id and a 4-byte duration. i takes 2, 8 and
                // 14, so at most three entries are read.
                C1ActionStick.STICK_RECORD_GET_FILES_CONFIRM -> {
                    var i = 2
                    while (i <= 14) {
                        val fileId = ByteUtil.bytesToInt(data.copyOfRange(i, i + 2))
                        val duration = ByteUtil.bytesToInt(data.copyOfRange(i + 2, i + 6))
                        logWarn(this, "fileId:" + fileId)
                        // An id equal to 0xffff is skipped, but the loop does not stop on it. An
                        // id of 0 is still passed to onAckUpdate before the loop breaks.
                        if (fileId != 0xffff) {
                            event.onAckUpdate(fileId, duration)
                        }
                        if (fileId == 0 || i == 14) {
                            break
                        } else {
                            i += 6
                        }
                    }
                }
                C1ActionStick.STICK_RECORD_FILE_HEADER -> {
                    // Only a byte value of exactly 1 yields true. Any other value yields false.
                    event.onAvailabilityChanged(ByteUtil.byteToInt(data[2]) == 1)
                }
                // Byte 2 is eod and byte 3 gives the length of the value starting at offset 4. For
                // example, a length of 2 reads bytes 4..6 as crc16.
                C1ActionStick.STICK_RECORD_FILE_TAIL -> {
                    val eod = ByteUtil.byteToInt(data[2])
                    val start = 4
                    val end = start + ByteUtil.byteToInt(data[3])
                    // An end beyond the buffer is only logged, and no callback is made for that
                    // frame.
                    if (end > data.size) {
                        logWarn(this, "TAIL length out of range, end=$end, size=${data.size}")
                    } else {
                        val crc16 = ByteUtil.bytesToInt(data.copyOfRange(start, end))
                        logDebug(this, "TAIL eod=$eod,crc16=$crc16")
                        event.onMarkUpdate(crc16, eod)
                    }
                }
                // Layout: a 4-byte uid at 2..6 and a 4-byte received count at 6..10.
                C1ActionStick.ORDER_STICK_FOTA_GET_PACKAGES_REQ -> {
                    val uid = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    val receivedCount = ByteUtil.bytesToInt(data.copyOfRange(6, 10))
                    logDebug(this, "OTA req uid=$uid, receivedCount=$receivedCount")
                    event.onPairUpdate(uid, receivedCount)
                }
                C1ActionStick.ORDER_STICK_APP_FOTA_DOWNLOADED_IND -> {
                    val uid = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    logDebug(this, "OTA download uid=$uid")
                    event.onCodeReceived(uid)
                }
                C1ActionStick.ORDER_STICK_APP_FOTA_UPGRADE_RESULT_IND -> {
                    val uid = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    val state = ByteUtil.bytesToInt(data.copyOfRange(6, 7))
                    logDebug(this, "OTA result uid=$uid, state=$state")
                    // The status byte at offset 6 is passed through ModeMapper.mapMode with a
                    // first argument of 1 before it reaches onModeUpdate.
                    event.onModeUpdate(uid, ModeMapper.mapMode(1, state))
                }
                // Byte 2 is the index and byte 3 the payload length, and the payload starts at
                // offset 4. For example, a length of 16 forwards a new 16-byte array copied from
                // bytes 4..20.
                C1ActionStick.ORDER_STICK_APP_SNN_NO -> {
                    val index = ByteUtil.byteToInt(data[2])
                    val length = ByteUtil.byteToInt(data[3])
                    logDebug(this, "s2a ssn index=$index, length=$length, data=${bytesToHex(this, data)}")
                    // A length that would run past the buffer is only logged, and onDataReceived
                    // is not called.
                    if (4 + length > data.size) {
                        logWarn(this, "s2a ssn length out of range, length=$length, size=${data.size}")
                    } else {
                        event.onDataReceived(index, data.copyOfRange(4, 4 + length))
                    }
                }
                C1ActionStick.STICK_START_SIMULTANEOUS -> {
                    val sampleNo = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    event.onIndexChanged(sampleNo)
                }
                // Only the action id matters for this frame; none of its payload bytes are read.
                C1ActionStick.STICK_STOP_SIMULTANEOUS -> {
                    event.onReset()
                }
                // Start and stop are 3-byte fields at 6..9 and 9..12, after a 4-byte sample
                // number.
                C1ActionStick.STICK_AMR_DATA_REQ -> {
                    val sampleNo = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    val start = ByteUtil.bytesToInt(data.copyOfRange(6, 9))
                    val stop = ByteUtil.bytesToInt(data.copyOfRange(9, 12))

                    logDebug(this, "@@@Amr stick_amr_data_req start=$start , end=$stop")
                    event.onVolumeUpdate(sampleNo, start, stop)
                }
                C1ActionStick.STICK_AMR_STOP_IND -> {
                    logDebug(this, "@@@Amr stick_amr_stop_ind")
                    // The state is read as 4 bytes at 2..6 and passed on unchanged.
                    val state = ByteUtil.bytesToInt(data.copyOfRange(2, 6))
                    event.onModeChanged(state)
                }
                C1ActionStick.STICK_GET_LED_HIDE_CNF -> {
                    // Three single bytes at offsets 2, 3 and 4.
                    val onLed = ByteUtil.bytesToInt(data.copyOfRange(2, 3))
                    val offLed = ByteUtil.bytesToInt(data.copyOfRange(3, 4))
                    val isHid = ByteUtil.bytesToInt(data.copyOfRange(4, 5))
                    event.onLevelUpdate(onLed, offLed, isHid)

                }
                C1ActionStick.STICK_GET_FREE_SIZE_CNF -> {

                    logDebug(this, "total:" + Arrays.toString(data.copyOfRange(2, 6)) + " free:" +
                            Arrays.toString(data.copyOfRange(6, 10)))
                    // Total (2..6) and free (6..10) are each multiplied by 1024. The Long literal
                    // keeps that product in Long arithmetic.
                    val total = ByteUtil.bytesToUnsignedIntLE(data.copyOfRange(2, 6)) * 1024L
                    val free = ByteUtil.bytesToUnsignedIntLE(data.copyOfRange(6, 10)) * 1024L
                    // Unlike total and free, this value is passed on without the 1024 factor.
                    val one_record = ByteUtil.bytesToUnsignedIntLE(data.copyOfRange(10, 14))
                    // Only a byte value of exactly 1 counts as true.
                    val has_offline_record = ByteUtil.bytesToInt(data.copyOfRange(14, 15)) == 1
                    event.onDeviceInfo(total, free, one_record, has_offline_record)

                }
                C1ActionStick.STICK_GET_STAT_CNF -> {

                    logDebug(this, "STICK_GET_STAT_CNF " + Arrays.toString(data.copyOfRange(0, 20)))
                    // Only the first 20 bytes are used. The first field is 4 bytes (2..6) and the
                    // other seven are 2 bytes each through offset 20. Every value is turned into a
                    // decimal string before the callback.
                    val temp = data.copyOfRange(0, 20)
                    val ST_RSSI = ByteUtil.bytesToInt(temp.copyOfRange(2, 6)).toString()
                    val ST_TEMP = ByteUtil.bytesToInt(temp.copyOfRange(6, 8)).toString()
                    val ST_BATTERY = ByteUtil.bytesToInt(temp.copyOfRange(8, 10)).toString()
                    val ST_RECORD_STATE = ByteUtil.bytesToInt(temp.copyOfRange(10, 12)).toString()
                    val ST_BYPASS_STATE = ByteUtil.bytesToInt(temp.copyOfRange(12, 14)).toString()
                    val ST_AMR_STATE = ByteUtil.bytesToInt(temp.copyOfRange(14, 16)).toString()
                    val ST_TUNING_STATE = ByteUtil.bytesToInt(temp.copyOfRange(16, 18)).toString()
                    val ST_MIC_STATE = ByteUtil.bytesToInt(temp.copyOfRange(18, 20)).toString()
                    event.onDeviceStatus(ST_RSSI, ST_TEMP, ST_BATTERY, ST_RECORD_STATE, ST_BYPASS_STATE, ST_AMR_STATE, ST_TUNING_STATE, ST_MIC_STATE)

                }
                else -> {
                }
            }
        }
    }
}
