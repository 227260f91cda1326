/*
 * Decodes binary packets received from a stick device and turns each one into calls on a
 * PenEventCallback. handlePacket reads the leading type byte and routes command packets to
 * parseCommand, audio packets to parseAudioPack and direct-audio packets to parseDrtAudioPack.
 * parseCommand reads a two-byte command code and runs the first entry in COMMANDS whose code
 * matches; each entry checks the packet length, slices fixed byte ranges and forwards the values.
 * The object holds no mutable state, so the result depends only on the packet given. A packet
 * shorter than the minimum its handler checks for is dropped without any callback.
 */
package com.evrovan.teemo.bluetooth.compatible.stick

import com.evrovan.teemo.bluetooth.ModeMapper
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil.DataChunk
import com.evrovan.teemo.translatepen.util.ByteUtil.buildParams
import com.evrovan.teemo.translatepen.util.ByteUtil.bytesToCString
import com.evrovan.teemo.translatepen.util.ByteUtil.bytesToIntLE
import com.evrovan.teemo.translatepen.util.ByteUtil.bytesToUnsignedIntLE
import com.evrovan.teemo.translatepen.util.ByteUtil.charFromCode
import com.evrovan.teemo.translatepen.util.ByteUtil.intToBytes

object StickCommandParser {
    /**
     * Entry point for one received packet. An empty array fails the one-byte check and is dropped.
     * A type byte other than 1, 2 or 4 matches no branch, so the packet is ignored with no
     * callback and no log.
     */
    fun handlePacket(data: ByteArray, event: PenEventCallback) {
        if (!checkLength(data, 1, "onActionMethod")) return
        // 首字节为包类型：1 命令，2 音频，4 直传音频
        val type: Int = bytesToIntLE(data.copyOfRange(0, 1))
        when (type) {
            4 -> parseDrtAudioPack(data, event)
            1 -> parseCommand(data, event)
            2 -> parseAudioPack(data, event)
        }
    }

    /**
     * Maps a non-zero status from the file-delete response to the code passed to onSizeChanged: 1
     * becomes 9, 4 becomes 10 and anything else becomes 0. The non-zero results of this mapper and
     * the three below fall into disjoint ranges (1–5, 6–8, 9–10, 11–12), so the receiver can tell
     * which response a code came from.
     */
    private fun applyRecordEvent(status: Int, event: PenEventCallback) {
        event.onSizeChanged(
            when (status) {
                1 -> 9; 4 -> 10
                else -> 0
            }
        )
    }

    /**
     * Maps a non-zero record-start or resume status for onSizeChanged. The values 1, 2, 3 and 5
     * pass through unchanged, while 4 and every other value collapse to 0. STICK_RECORD_START_CNF
     * applies the same table inline for ackStart.
     */
    private fun applyRecordMode(status: Int, event: PenEventCallback) {
        event.onSizeChanged(
            when (status) {
                1 -> 1; 2 -> 2; 3 -> 3; 5 -> 5
                else -> 0
            }
        )
    }

    /**
     * Maps a non-zero pause status: 1, 2 and 3 become 6, 7 and 8, and any other value becomes 0.
     */
    private fun applyStorageStatus(status: Int, event: PenEventCallback) {
        event.onSizeChanged(
            when (status) {
                1 -> 6; 2 -> 7; 3 -> 8
                else -> 0
            }
        )
    }

    /**
     * Maps a non-zero status from command 0x0A: 1 becomes 11, 2 becomes 12, and any other value
     * becomes 0.
     */
    private fun applySyncStatus(status: Int, event: PenEventCallback) {
        event.onSizeChanged(
            when (status) {
                1 -> 11; 2 -> 12
                else -> 0
            }
        )
    }

    /**
     * Returns false for a null array or one with fewer than length bytes, so callers can return
     * before slicing; copyOfRange past the array end would otherwise throw. It tests a minimum
     * only, so longer packets pass and the fixed-offset reads ignore their extra bytes.
     */
    private fun checkLength(bs: ByteArray?, length: Int, tag: String): Boolean {
        if (bs == null || bs.size < length) {
            return false
        }
        return true
    }

    /**
     * One command handler. parseCommand matches only code against the two command bytes, and group
     * plays no part in matching. name appears in log lines and as the tag for length checks.
     * handle receives the whole packet, so payload offsets start at 3, after the type byte and the
     * two code bytes.
     */
    abstract class StickCommand(
        val name: String,
        private val group: Int,
        val code: Int,
    ) {
        abstract fun handle(data: ByteArray, event: PenEventCallback)
    }

    /**
     * parseCommand searches these handlers in order. Every code in this list is distinct; if a
     * duplicate were added, only the earlier entry would ever run.
     */
    private val COMMANDS: List<StickCommand> = listOf(
        object : StickCommand("STICK_GET_REC_SESSIONS_CNF", 1, 0x1A) {
            // Session list response. The header fields uid (bytes 3–6), total (7–8) and start
            // (9–10) come before 10-byte entries that begin at offset 11. Each entry holds a
            // 4-byte session id, a 4-byte file size, a record-type byte and a second attribute
            // byte that is only logged. Every entry yields one onRecordStart, with the size
            // converted to frames by payloadSize.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                var index: Int = 11
                if (!checkLength(data, index, name)) {
                    return
                }
                val uid: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val total: Int = bytesToIntLE(data.copyOfRange(7, 9))
                val start: Int = bytesToIntLE(data.copyOfRange(9, 11))
                logDebugIf(
                    "vb",
                    "========parse $name uid=$uid total=$total start=$start ========="
                )
                // The loop continues only while a full 10-byte entry remains, and a session id of
                // 0 ends it early. So trailing padding or a partial entry produces no callback.
                var count: Int = 0
                while (checkLength(data, index + 10, "check session pack")) {
                    val sessionId: Int = bytesToIntLE(data.copyOfRange(index, index + 4))
                    if (sessionId == 0) {
                        logDebugIf("vb", "sessionId=0 detected")
                        break
                    }
                    val fileSize: Int = bytesToIntLE(data.copyOfRange(index + 4, index + 8))
                    val recordType: Int = bytesToIntLE(data.copyOfRange(index + 8, index + 9))
                    index += 10
                    logDebugIf(
                        "vb",
                        "sessionId=$sessionId fileSize=$fileSize attributeLow=$recordType attributeHigh=${
                            bytesToIntLE(
                                data.copyOfRange(
                                    index - 1,
                                    index
                                )
                            )
                        }"
                    )
                    // The third argument is always 0 here; only the session, its frame size and
                    // its record type vary from entry to entry.
                    event.onRecordStart(
                        sessionId,
                        payloadSize(fileSize),
                        0,
                        RecordType.fromCode(recordType)
                    )
                    count++
                }
                logDebugIf("vb", "count $count")
                // Pages are chained: when the entries already reported plus this page reach total,
                // a zero session is sent as an end marker. Example: total=5, start=3 and two
                // entries gives 3+2=5, so the marker follows; with one entry, 4<5 and no marker is
                // sent. A page with no entries still sends the marker when start is already at or
                // past total.
                if (start + count >= total) {
                    logDebugIf("vb", "========parse $name end =========")
                    event.onRecordStart(0, 0, 0, RecordType.Common) //最后一个
                }
            }
        },
        object : StickCommand("STICK_RECORD_STOP_IND", 1, 0x17) {
            // Record stop indication: session id at 3–6, stop reason at 7, file-exists flag at 8
            // and file size at 9–12. Only the session and the size reach the callback. The size is
            // converted by payloadSize and passed for both size arguments, and the record type is
            // fixed to Common; the reason and the flag are only logged.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val stopReason: Int = bytesToIntLE(data.copyOfRange(7, 8))
                val fileExsit: Int = bytesToIntLE(data.copyOfRange(8, 9))
                val fileSize: Int = bytesToIntLE(data.copyOfRange(9, 13))
                logDebugIf(
                    "vb",
                    "parse $name sessionId=$sessionId reason=$stopReason fileExsit=$fileExsit fileSize=$fileSize"
                )
                event.onStickRecordState(
                    sessionId,
                    payloadSize(fileSize),
                    payloadSize(fileSize),
                    StickState.STOP,
                    RecordType.Common
                )
            }
        },
        object : StickCommand("STICK_RECORD_START_IND", 1, 0x14) {
            // Record start indication, using the shared 13-byte layout: session 3–6, scene 7,
            // start offset 8–11, status 12. Status 0 reports RECORDING, with the scene as record
            // type and the offset converted to frames. Any other status goes to applyRecordMode
            // instead, so no state change is reported.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val scene: Int = bytesToIntLE(data.copyOfRange(7, 8))
                val start: Int = bytesToIntLE(data.copyOfRange(8, 12))
                val status: Int = bytesToIntLE(data.copyOfRange(12, 13))
                logDebugIf(
                    "vb",
                    "parse $name sesionId=$sessionId scene=$scene start=$start status=$status"
                )
                if (status == 0) {
                    event.onStickRecordState(
                        sessionId,
                        payloadSize(start),
                        payloadSize(start),
                        StickState.RECORDING,
                        RecordType.fromCode(scene)
                    )
                } else {
                    applyRecordMode(status, event)
                }
            }
        },
        object : StickCommand("STICK_RECORD_PAUSE_CNF", 1, 0x15) {
            // Pause confirmation, with the same layout. Success reports PAUSED with type Common
            // whatever the scene byte holds. Failures use the pause-specific table in
            // applyStorageStatus rather than applyRecordMode.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val scene: Int = bytesToIntLE(data.copyOfRange(7, 8))
                val start: Int = bytesToIntLE(data.copyOfRange(8, 12))
                val status: Int = bytesToIntLE(data.copyOfRange(12, 13))
                logDebugIf(
                    "vb",
                    "parse $name sessionId=$sessionId start=$start scene=$scene status=$status"
                )
                if (status == 0) {
                    event.onStickRecordState(
                        sessionId,
                        payloadSize(start),
                        payloadSize(start),
                        StickState.PAUSED,
                        RecordType.Common
                    )
                } else {
                    applyStorageStatus(status, event)
                }
            }
        },
        object : StickCommand("STICK_RECORD_RESUME_CNF", 1, 0x16) {
            // Resume confirmation: status 0 reports RESUME with the scene as record type. Other
            // statuses share applyRecordMode with the start indication.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val scene: Int = bytesToIntLE(data.copyOfRange(7, 8))
                val start: Int = bytesToIntLE(data.copyOfRange(8, 12))
                val status: Int = bytesToIntLE(data.copyOfRange(12, 13))
                logDebugIf(
                    "vb",
                    "parse $name sessionId=$sessionId start=$start scene=$scene status=$status"
                )
                if (status == 0) {
                    event.onStickRecordState(
                        sessionId,
                        payloadSize(start),
                        payloadSize(start),
                        StickState.RESUME,
                        RecordType.fromCode(scene)
                    )
                } else {
                    applyRecordMode(status, event)
                }
            }
        },
        object : StickCommand("STICK_RECORD_START_CNF", 1, 0x18) {
            // Start confirmation. Unlike the indication, RECORDING is reported here for status 4.
            // ackStart is called for every status, so the caller is acknowledged even when no
            // RECORDING state was reported.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val scene: Int = bytesToIntLE(data.copyOfRange(7, 8))
                var start: Int = bytesToIntLE(data.copyOfRange(8, 12))
                val status: Int = bytesToIntLE(data.copyOfRange(12, 13))
                // Offsets below 1600 are treated as a fresh start. For example, start=1200 becomes
                // 0, which gives indexOffset 1 and a frame size of 0.
                if (start < 1600) start = 0
                logDebugIf(
                    "vb",
                    "parse $name sessionId=$sessionId start=$start scene=$scene status=$status"
                )
                if (status == 4) {
                    event.onStickRecordState(
                        sessionId,
                        payloadSize(start),
                        payloadSize(start),
                        StickState.RECORDING,
                        RecordType.fromCode(scene)
                    )
                }
                // Converts the byte offset into a 1-based frame index using the 80-byte frame
                // size. Example: start=4000 gives 4000/80+1 = 51, which is passed as both index
                // arguments.
                val indexOffset: Int = start / 80 + 1;
                event.ackStart(
                    sessionId,
                    indexOffset,
                    indexOffset,
                    RecordType.fromCode(scene),
                    when (status) {
                        // Status 4, the value that reported RECORDING above, maps to 0 here. Other
                        // values follow the applyRecordMode table.
                        1 -> 1; 2 -> 2; 3 -> 3; 5 -> 5
                        else -> 0
                    }
                )
            }
        },
        object : StickCommand("STICK_WIFI_OPEN_INDI", 1, 0x0A) {
            // Reads one status byte at offset 3. A value of 0 calls onEnabledChanged(true), while
            // 1 or 2 become codes 11 or 12 through applySyncStatus. This handler never calls the
            // callback with false.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 4, name)) {
                    return
                }
                val status: Int = bytesToIntLE(data.copyOfRange(3, 4))
                logDebugIf("vb", "parse $name state=$status")
                if (status == 0) {
                    event.onEnabledChanged(true)
                } else {
                    applySyncStatus(status, event)
                }
            }
        },
        object : StickCommand("STICK_BATT_STATUS_IND", 1, 0x09) {
            // Forwards the byte at 3 and the byte at 4 unchanged to onRangeUpdate; the log labels
            // them charging state and level.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 5, name)) {
                    return
                }
                val status: Int = bytesToIntLE(data.copyOfRange(3, 4))
                val batteryLevel: Int = bytesToIntLE(data.copyOfRange(4, 5))
                logDebugIf("vb", "parse $name charging=$status level=$batteryLevel")
                event.onRangeUpdate(status, batteryLevel)
            }
        },
        object : StickCommand("STICK_COMMON_SETTINGS_CNF", 1, 0x08) {
            // Two layouts share this code. A packet of exactly 4 bytes carries only the LED byte
            // and reports zeros for scene and mode. Any other length needs at least 6 bytes, so a
            // 5-byte packet is dropped.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (data.size == 4) {
                    if (!checkLength(data, 4, name)) {
                        return
                    }
                    val recLed: Int = bytesToIntLE(data.copyOfRange(3, 4))
                    logDebugIf("vb", "parse $name recLed=$recLed")
                    event.onLevelUpdate(recLed, 0, 0)
                } else {
                    if (!checkLength(data, 6, name)) {
                        return
                    }
                    val recLed: Int = bytesToIntLE(data.copyOfRange(3, 4))
                    val recScene: Int = bytesToIntLE(data.copyOfRange(4, 5))
                    val recMode: Int = bytesToIntLE(data.copyOfRange(5, 6))
                    logDebugIf(
                        "vb",
                        "parse $name recLed=$recLed recScene=$recScene recMode=$recMode "
                    )
                    // The long form calls onProgressUpdate before onLevelUpdate, so a listener on
                    // both sees the scene and mode pair first.
                    event.onProgressUpdate(recScene, recMode)
                    event.onLevelUpdate(recLed, recScene, recMode)
                }
            }
        },
        object : StickCommand("STICK_GET_STORAGE_VOLUME_CNF", 1, 0x06) {
            // Storage response: three unsigned 32-bit fields at 3, 7 and 11 and a flag byte at 15,
            // which together need 16 bytes.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 16, name)) {
                    return
                }
                val totalVolume: Long = bytesToUnsignedIntLE(data.copyOfRange(3, 7))
                val freeVolume: Long = bytesToUnsignedIntLE(data.copyOfRange(7, 11))
                val timeToRecord: Long = bytesToUnsignedIntLE(data.copyOfRange(11, 15))
                val reserved: Int = bytesToIntLE(data.copyOfRange(15, 16))
                logDebugIf(
                    "vb",
                    "parse $name total=$totalVolume free=$freeVolume storagePerSec=$timeToRecord isFull=$reserved "
                )
                // Total and free are multiplied by 1024 before forwarding, so a raw 2000 becomes
                // 2,048,000. Reading them as Long keeps values above Int.MAX_VALUE positive and
                // stops the product from overflowing Int. The flag is true only when the byte
                // equals 1.
                event.onDeviceInfo(totalVolume * 1024, freeVolume * 1024, timeToRecord, reserved == 1)
            }
        },
        object : StickCommand("STICK_GET_SSN_CNF", 1, 0x02) {
            // Serial number response: a 56-byte C string at 3–58, a version flag byte at 59
            // converted to a character, and a 3-byte version at 60–62. The byte at 63 is optional
            // and defaults to 0 in 63-byte packets. So the platform flag is false unless that byte
            // is present and equals 1.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 63, name)) {
                    return
                }
                val ssn: String = bytesToCString(data.copyOfRange(3, 59))
                logDebugIf("vb", "ssn $ssn")
                val versionFlag: String = charFromCode(bytesToIntLE(data.copyOfRange(59, 60)))
                val version: Int = bytesToIntLE(data.copyOfRange(60, 63))
                val isMTKPlatform: Int =
                    if (data.size >= 64) bytesToIntLE(data.copyOfRange(63, 64)) else 0
                logDebugIf(
                    "vb",
                    "parse $name ssn=$ssn versionFlag=$versionFlag version=$version"
                )
                event.onVersionInfo(ssn, versionFlag, version, isMTKPlatform == 1)
            }
        },
        object : StickCommand("STICK_GET_STATE_CNF", 1, 0x03) {
            // State response: a 4-byte value at 3–6 followed by single bytes at 7, 8 and 9. The
            // 4-byte value goes to onStatusChanged and the byte at 7 goes to onError, in that
            // order. The bytes at 8 and 9 are only logged.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 10, name)) {
                    return
                }
                val sdcardState: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val uDiskState: Int = bytesToIntLE(data.copyOfRange(7, 8))
                val recorderState: Int = bytesToIntLE(data.copyOfRange(8, 9))
                val recorderMode: Int = bytesToIntLE(data.copyOfRange(9, 10))
                logDebugIf(
                    "vb",
                    "parse $name state=$sdcardState uDisk=$uDiskState privacy=$recorderState keyState=$recorderMode"
                )
                event.onStatusChanged(sdcardState)
                event.onError(uDiskState)
            }
        },
        object : StickCommand("STICK_TIME_SYNC_CNF", 1, 0x04) {
            // Time sync confirmation: the 4-byte time at 3–6 is only logged. The flag byte at 7 is
            // forwarded as true only when it equals 1.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 8, name)) {
                    return
                }
                val time: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val flag: Int = bytesToIntLE(data.copyOfRange(7, 8))
                logDebug("BuriedPoint " + time + " - " + flag)
                event.onFlagChanged(flag == 1)
            }
        },
        object : StickCommand("STICK_SYNC_REC_FILE_STOP_RSP", 1, 0x1E) {
            // This response is handled with a log line only. The packet bytes are not read, so any
            // length is accepted.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse $name ")
            }
        },
        object : StickCommand("STICK_SYNC_REC_FILE_DEL_RSP", 1, 0x1F) {
            // Delete response: session 3–6 and status 7. Status 0 returns without a callback.
            // Other statuses go through applyRecordEvent, so only 1 and 4 produce non-zero codes.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse $name ")
                if (!checkLength(data, 8, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val status: Int = bytesToIntLE(data.copyOfRange(7, 8))
                logDebugIf("vb", "sessionId:$sessionId, status:$status")
                when (status) {
                    0 -> return
                    else -> applyRecordEvent(status, event)
                }
            }
        },
        object : StickCommand("STICK_SYNC_FILE_HEAD_IND", 1, 0x1C) {
            // File-head indication: a non-zero flag byte at 7 is reported as true and zero as
            // false. The session id is only logged.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 8, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val transFlag: Int = bytesToIntLE(data.copyOfRange(7, 8))
                logDebugIf("vb", "parse $name sessionId=$sessionId status=$transFlag ")
                event.onAvailabilityChanged(transFlag != 0)
            }
        },
        object : StickCommand("STICK_SYNC_FILE_TAIL_IND", 1, 0x1D) {
            // File-tail indication: the two-byte value at 7–8 goes to onMarkUpdate, with 0 as the
            // second argument. The session id is only logged.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 9, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val reason: Int = bytesToIntLE(data.copyOfRange(7, 9))
                logDebugIf("vb", "parse $name sessionId=$sessionId")
                event.onMarkUpdate(reason, 0)
            }
        },
        object : StickCommand("STICK_SYNC_STAT_FILE_IND", 1, 0x3D) {
            // Statistics record. A date of 0 is the short form, which reports only the date and
            // logs the byte at 7. A non-zero date means the byte at 8 is a record index and the
            // byte at 9 is a log length, with the log bytes following from offset 10.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 8, name)) {
                    return
                }
                val date: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val total_num: Int = bytesToIntLE(data.copyOfRange(7, 8))
                if (date != 0) {
                    if (!checkLength(data, 10, name)) {
                        return
                    }
                    val current_num: Int = bytesToIntLE(data.copyOfRange(8, 9))
                    val log_len: Int = bytesToIntLE(data.copyOfRange(9, 10))
                    // The declared length must fit inside the packet. With log_len=20 the packet
                    // needs at least 30 bytes; otherwise nothing is reported.
                    if (log_len < 0 || !checkLength(data, 10 + log_len, name)) {
                        return
                    }
                    val log: ByteArray = data.copyOfRange(10, 10 + log_len)
                    logDebug(
                        "BuriedPoint date = " + date + " - total = " + total_num + " - index = " + current_num + " - lenth = " + log_len + " - array.size = " + log.size
                    )
                    // The log needs at least 20 bytes for the fields below; any bytes after the
                    // first 20 are ignored.
                    if (!checkLength(log, 20, name)) {
                        return
                    }
                    // The fields are packed back to back: a 2-byte config version, a 4-byte start
                    // error, then seven 2-byte values. The eight values after the config version
                    // are passed after the date as decimal strings.
                    val configVer: Int = bytesToIntLE(log.copyOfRange(0, 2))
                    val startErrorCode: Int = bytesToIntLE(log.copyOfRange(2, 6))
                    val fotaErrorCode: Int = bytesToIntLE(log.copyOfRange(6, 8))
                    val connectErrorCode: Int = bytesToIntLE(log.copyOfRange(8, 10))
                    val recOpenSuccTimeMs: Int = bytesToIntLE(log.copyOfRange(10, 12))
                    val recFirstCacheSuccTimesMs: Int = bytesToIntLE(log.copyOfRange(12, 14))
                    val recStartIndTimesMs: Int = bytesToIntLE(log.copyOfRange(14, 16))
                    val sysAbNCnt: Int = bytesToIntLE(log.copyOfRange(16, 18))
                    val sysListenCnt: Int = bytesToIntLE(log.copyOfRange(18, 20))
                    event.onC2BuriedPoint(
                        date, startErrorCode.toString(), fotaErrorCode.toString(),
                        connectErrorCode.toString(),
                        recOpenSuccTimeMs.toString(), recFirstCacheSuccTimesMs.toString(),
                        recStartIndTimesMs.toString(), sysAbNCnt.toString(),
                        sysListenCnt.toString()
                    )
                    // Returning here stops the short-form callback below from also firing for the
                    // same packet.
                    return
                }
                logDebug(
                    "BuriedPoint date = " + date + " - reason = " + total_num + " "
                )
                event.onC2BuriedPoint(date)
            }
        },
        object : StickCommand("STICK_HANDSHAKE_CNF", 1, 0x01) {
            // Handshake confirmation: a status byte at 3, a 2-byte protocol version at 4–5 and one
            // byte at 6. All three are forwarded unchanged to onRecordUpdate, in that order.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 7, name)) {
                    return
                }
                val value: Int = bytesToIntLE(data.copyOfRange(3, 4))
                val protVersion: Int = bytesToIntLE(data.copyOfRange(4, 6))
                val bootVersion: Int = bytesToIntLE(data.copyOfRange(6, 7))
                logDebugIf(
                    "vb",
                    "parse $name status=$value protVersion=$protVersion timezone=$bootVersion"
                )
                event.onRecordUpdate(value, protVersion, bootVersion)
            }
        },
        object : StickCommand("STICK_FOTA_RESULT_IND", 1, 0x32) {
            // FOTA result indication, which needs 12 bytes. The session id goes to onModeUpdate
            // together with the result byte at 7, after that byte is passed through
            // ModeMapper.mapMode with 2 as its first argument.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse $name ")
                if (!checkLength(data, 12, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val nRst: Int = bytesToIntLE(data.copyOfRange(7, 8))
                val PkgType: String = charFromCode(bytesToIntLE(data.copyOfRange(8, 9)))
                val version: Int = bytesToIntLE(data.copyOfRange(9, 12))
                event.onModeUpdate(sessionId, ModeMapper.mapMode(2, nRst))
            }
        },
        object : StickCommand("STICK_FOTA_PACK_REQ", 1, 0x34) {
            // FOTA pack request: session at 3–6, offset at 7–10 and size at 11–14. Only the
            // session and the offset are forwarded, to onPairUpdate.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse $name ")
                if (!checkLength(data, 15, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val Offset: Int = bytesToIntLE(data.copyOfRange(7, 11))
                val Size: Int = bytesToIntLE(data.copyOfRange(11, 15))
                event.onPairUpdate(sessionId, Offset)
            }
        },
        object : StickCommand("STICK_FOTA_PACK_FIN_IND", 1, 0x33) {
            // FOTA finish indication: after an 8-byte length check, only the session id reaches
            // onCodeReceived.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse $name ")
                if (!checkLength(data, 8, name)) {
                    return
                }
                val sessionId: Int = bytesToIntLE(data.copyOfRange(3, 7))
                val result: Int = bytesToIntLE(data.copyOfRange(7, 8))
                event.onCodeReceived(sessionId)
            }
        }
    )

    /**
     * Audio packet: session at 1–4, offset at 5–8, a one-byte size at 9, then size audio bytes
     * from offset 10. The array sent to onRawData is the 3-byte index, then the size byte, then
     * the audio, with the index derived from where the chunk ends.
     */
    private fun parseAudioPack(bs: ByteArray, event: PenEventCallback) {
        if (!checkLength(bs, 10, "AudioPack")) {
            return
        }
        var index = 0
        val sessionId: Int = bytesToIntLE(bs.copyOfRange(1, 5))
        val offset: Int = bytesToIntLE(bs.copyOfRange(5, 9))
        val size: Int = bytesToIntLE(bs.copyOfRange(9, 10))
        if (size < 0) {
            return
        }
        // An offset of -1 carries no audio. Instead the byte at 10 is read, and a frame is built
        // from four DataChunk entries: zero with 3, size with 1, that byte with 1 and zero with
        // 79.
        if (offset == -1) {
            if (!checkLength(bs, 11, "AudioPack")) {
                return
            }
            index = bytesToIntLE(bs.copyOfRange(10, 11))
            val params: List<DataChunk> =
                listOf(
                    DataChunk(0, 3),
                    DataChunk(size, 1),
                    DataChunk(index, 1),
                    DataChunk(0, 80 - 1)
                )
            logDebugIf(
                "vb",
                "parse Audio Pack sessionId=$sessionId offset=$offset size=$size index=0"
            )
            // Blocks the calling thread for 10 ms before emitting. An exception during the sleep
            // is logged and the frame is still sent.
            try {
                Thread.sleep(10)
            } catch (e: Exception) {
                logDebug("parseAudioPack sleep exception:${e.message}")
            }
            event.onRawData(buildParams(params))
            return
        }
        // The declared size must be present in full before copying; for example, size=80 needs 90
        // bytes.
        if (!checkLength(bs, 10 + size, "AudioPack")) {
            return
        }
        // The index counts whole 80-byte frames up to the end of the chunk. Example: offset=160
        // and size=80 give (160+80)/80 = 3, and merged then holds the index bytes, the size byte
        // and the 80 audio bytes.
        index = (offset + size) / 80
        val bytesIndex: ByteArray = intToBytes(index, 3)
        val bytesSize: ByteArray = intToBytes(size, 1)
        val merged: ByteArray = ByteArray(bytesIndex.size + bytesSize.size + size)
        System.arraycopy(bytesIndex, 0, merged, 0, bytesIndex.size)
        System.arraycopy(bytesSize, 0, merged, bytesIndex.size, bytesSize.size)
        System.arraycopy(bs, 10, merged, (bytesIndex.size + bytesSize.size), size)
        logDebugIf(
            "vb",
            "parse Audio Pack sessionId=$sessionId offset=$offset size=$size index=$index",
            false
        )
        event.onRawData(merged)
    }

    /**
     * Command packet: bytes 1–2 hold the command code. A code with no entry in COMMANDS is logged
     * and otherwise ignored.
     */
    private fun parseCommand(bs: ByteArray, event: PenEventCallback) {
        if (!checkLength(bs, 3, "#####parseCmd######")) {
            return
        }
        val value: Int = bytesToIntLE(bs.copyOfRange(1, 3))
        logDebugIf("vb", "parseCmd value = $value ")
        COMMANDS.firstOrNull { it.code == value }?.handle(bs, event)
    }

    /**
     * Direct-audio packet: only the 4-byte value at 1–4 is read and passed to onPowerChanged; any
     * bytes after it are ignored.
     */
    private fun parseDrtAudioPack(bs: ByteArray, event: PenEventCallback) {
        if (!checkLength(bs, 5, "DrtAudioPack")) {
            return
        }
        val sessionId: Int = bytesToIntLE(bs.copyOfRange(1, 5))
        logDebugIf("vb", "parseDrtAudioPack index:$sessionId")
        event.onPowerChanged(sessionId)
    }

    // 每 80 字节为一帧，按双声道换算
    private fun payloadSize(count: Int): Int = count / 80 * PenModelHelper.channelTypeToCount(ChannelType.DUAL)
}
