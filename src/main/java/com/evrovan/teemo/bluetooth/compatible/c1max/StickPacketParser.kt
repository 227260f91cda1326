/*
 * Decodes byte packets from a connected recording device and turns each one into calls on a
 * PenEventCallback. onAction reads byte 0 to choose a route. Command packets go to parseCmd, which
 * matches the value in bytes 1–2 against the commands list; each StickCommand entry then reads
 * fixed payload offsets starting at byte 3. Audio packets are rebuilt into a new
 * index-plus-size-plus-payload buffer, and a third kind forwards only a four-byte index. Most
 * readers call isPacketLongEnough first and return without reporting when the array is too short.
 * No mutable state is kept, so each call depends only on the array it receives.
 */
package com.evrovan.teemo.bluetooth.compatible.c1max

import com.evrovan.teemo.bluetooth.ModeMapper
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil

/**
 * Because this is an object, the commands list below is built once on first use and then shared by
 * every caller.
 */
object StickPacketParser {

    /**
     * Each entry pairs a label with a code. The label is used in log lines and passed to
     * isPacketLongEnough, and parseCmd matches the code against bytes 1–2 of the packet.
     */
    abstract class StickCommand(
        private val name: String,
        private val kind: Int,
        private val code: Int
    ) {
        fun getName(): String = name
        fun getCode(): Int = code

        /**
         * Receives the whole packet, including the kind byte and the two code bytes, so every
         * payload offset in the handlers starts at 3.
         */
        abstract fun handle(
            data: ByteArray,
            event: PenEventCallback
        )
    }

    /**
     * Entry point for every incoming packet. An empty array fails the one-byte check and is
     * dropped, and kinds other than 1, 2 and 4 fall through the when and are ignored without any
     * log.
     */
    fun onAction(data: ByteArray, event: PenEventCallback) {
        if (!isPacketLongEnough(data, 1, "onActionMethod")) return
        val kind = ByteUtil.bytesToIntLE(data.copyOfRange(0, 1))
        when (kind) {
            1 -> parseCmd(data, event)
            2 -> parseAudioPack(data, event)
            4 -> parseDrtAudioPack(data, event)
        }
    }

    /**
     * Passes statuses 1, 2, 3 and 5 through unchanged and turns everything else, including 0 and
     * 4, into 0. The result goes out through onSizeChanged. Across the four send helpers the
     * non-zero codes 1–12 do not overlap, so the receiver can tell which helper produced a value.
     */
    private fun sendRecordState(status: Int, event: PenEventCallback) {
        val code = when (status) {
            1 -> 1
            2 -> 2
            3 -> 3
            5 -> 5
            else -> 0
        }
        event.onSizeChanged(code)
    }

    /**
     * Maps 1→6, 2→7 and 3→8, so these results never collide with sendRecordState's 1–5. For
     * example, status 2 is reported as onSizeChanged(7), and any other status is reported as 0.
     */
    private fun sendRecordError(status: Int, event: PenEventCallback) {
        val code = when (status) {
            1 -> 6
            2 -> 7
            3 -> 8
            else -> 0
        }
        event.onSizeChanged(code)
    }

    /**
     * Maps 1→9 and 4→10, and every other flag becomes 0. It is used by the
     * STICK_SYNC_REC_FILE_DEL_RSP handler only when that packet's status is non-zero.
     */
    private fun sendResumeState(flag: Int, event: PenEventCallback) {
        val code = when (flag) {
            1 -> 9
            4 -> 10
            else -> 0
        }
        event.onSizeChanged(code)
    }

    /**
     * Maps 1→11 and 2→12, and everything else becomes 0. It is called from the
     * STICK_WIFI_OPEN_INDI handler when the state byte is non-zero.
     */
    private fun sendSyncDeleteState(status: Int, event: PenEventCallback) {
        val code = when (status) {
            1 -> 11
            2 -> 12
            else -> 0
        }
        event.onSizeChanged(code)
    }

    /**
     * parseCmd does a linear search and takes the first entry with a matching code. Apart from
     * that, list order has no effect (0x0004 sits near the end), but a duplicated code would hide
     * every later entry that uses it.
     */
    private val commands: List<StickCommand> = listOf(
        object : StickCommand("STICK_HANDSHAKE_CNF", 1, 0x0001) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // The minimum length of 7 is 3 header bytes, 1 status byte, 2 bytes of protVersion
                // and 1 timezone byte.
                if (!isPacketLongEnough(data, 7, getName())) return
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                val protVersion = ByteUtil.bytesToIntLE(data.copyOfRange(4, 6))
                val timezone = ByteUtil.bytesToIntLE(data.copyOfRange(6, 7))
                logDebugIf("vb", "parse ${getName()} status=$status protVersion=$protVersion timezone=$timezone")
                event.onRecordUpdate(status, protVersion, timezone)
            }
        },
        object : StickCommand("STICK_GET_SSN_CNF", 1, 0x0002) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // The minimum length of 63 covers 3 header bytes, a 56-byte serial in bytes 3–58,
                // a flag byte at 59 and a three-byte version in 60–62. The platform flag at byte
                // 63 is read only when the packet has 64 bytes or more; otherwise false is
                // reported.
                if (!isPacketLongEnough(data, 63, getName())) return
                val serial = ByteUtil.bytesToCString(data.copyOfRange(3, 59))
                logDebugIf("vb", "ssn $serial")
                // The single byte at offset 59 is turned into a character with
                // ByteUtil.charFromCode before being handed on.
                val versionFlag = ByteUtil.charFromCode(ByteUtil.bytesToIntLE(data.copyOfRange(59, 60)))
                val version = ByteUtil.bytesToIntLE(data.copyOfRange(60, 63))
                val isMTKPlatform = if (data.size >= 64) ByteUtil.bytesToIntLE(data.copyOfRange(63, 64)) else 0
                logDebugIf("vb", "parse ${getName()} ssn=$serial versionFlag=$versionFlag version=$version")
                event.onVersionInfo(serial, versionFlag, version, isMTKPlatform == 1)
            }
        },
        object : StickCommand("STICK_GET_STATE_CNF", 1, 0x0003) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // state takes four bytes (3–6), while uDiskState, privacy and keyState take one
                // byte each. Only state and uDiskState are passed on, to onStatusChanged and then
                // onError; privacy and keyState are only logged.
                if (!isPacketLongEnough(data, 10, getName())) return
                val state = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val uDiskState = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val privacy = ByteUtil.bytesToIntLE(data.copyOfRange(8, 9))
                val keyState = ByteUtil.bytesToIntLE(data.copyOfRange(9, 10))
                logDebugIf("vb", "parse ${getName()} state=$state uDisk=$uDiskState " + "privacy=$privacy keyState=$keyState")
                event.onStatusChanged(state)
                event.onError(uDiskState)
            }
        },
        object : StickCommand("STICK_GET_STORAGE_VOLUME_CNF", 1, 0x0006) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 16, getName())) return
                // total, free and storagePerSec are read as unsigned four-byte values. Only total
                // and free are multiplied by 1024 before onDeviceInfo: a raw total of 2048 becomes
                // 2,097,152, while storagePerSec is passed on unscaled. isFull is true only when
                // its byte equals 1.
                val total = ByteUtil.bytesToUnsignedIntLE(data.copyOfRange(3, 7))
                val free = ByteUtil.bytesToUnsignedIntLE(data.copyOfRange(7, 11))
                val storagePerSec = ByteUtil.bytesToUnsignedIntLE(data.copyOfRange(11, 15))
                val isFull = ByteUtil.bytesToIntLE(data.copyOfRange(15, 16))
                logDebugIf(
                    "vb", "parse ${getName()} total=$total free=$free storagePerSec=$storagePerSec isFull=$isFull "
                )
                event.onDeviceInfo(
                    total * 1024L,
                    free * 1024L,
                    storagePerSec,
                    isFull == 1
                )
            }
        },
        object : StickCommand("STICK_COMMON_SETTINGS_CNF", 1, 0x0008) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // The two layouts are told apart by exact size. A 4-byte packet carries only
                // recLed, and scene and mode are sent as 0. Any other size needs at least 6 bytes,
                // so a 5-byte packet reports nothing. Only the longer layout calls
                // onProgressUpdate(1, 1), and it does so before onLevelUpdate.
                if (data.size == 4) {
                    if (!isPacketLongEnough(data, 4, getName())) return
                    val recLed = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                    logDebugIf("vb", "parse ${getName()} recLed=$recLed")
                    event.onLevelUpdate(recLed, 0, 0)
                } else {
                    if (!isPacketLongEnough(data, 6, getName())) return
                    val recLed = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                    val recScene = ByteUtil.bytesToIntLE(data.copyOfRange(4, 5))
                    val recMode = ByteUtil.bytesToIntLE(data.copyOfRange(5, 6))
                    logDebugIf("vb", "parse ${getName()} recLed=$recLed recScene=$recScene recMode=$recMode ")
                    event.onProgressUpdate(1, 1)
                    event.onLevelUpdate(recLed, recScene, recMode)
                }
            }
        },
        object : StickCommand("STICK_BATT_STATUS_IND", 1, 0x0009) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // The charging flag at byte 3 and the level at byte 4 are forwarded exactly as
                // read.
                if (!isPacketLongEnough(data, 5, getName())) return
                val charging = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                val level = ByteUtil.bytesToIntLE(data.copyOfRange(4, 5))
                logDebugIf("vb", "parse ${getName()} charging=$charging level=$level")
                event.onRangeUpdate(charging, level)
            }
        },
        object : StickCommand("STICK_WIFI_OPEN_INDI", 1, 0x000A) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 4, getName())) return
                val state = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                logDebugIf("vb", "parse ${getName()} state=$state")
                // Only state 0 produces onEnabledChanged(true), and this handler never sends
                // false. A non-zero state goes through sendSyncDeleteState: state 2 becomes
                // onSizeChanged(12), and state 3 becomes 0.
                if (state == 0) {
                    event.onEnabledChanged(true)
                } else {
                    sendSyncDeleteState(state, event)
                }
            }
        },
        object : StickCommand("STICK_WIFI_CLOSE_IND", 1, 0x000B) {
            // This handler only checks the length and logs the state; it makes no callback.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 4, getName())) return
                val state = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                logDebugIf("vb", "parse ${getName()} state=$state")
            }
        },
        object : StickCommand("STICK_REC_VOICE_ABNORMAL_IND", 1, 0x000C) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 4, getName())) return
                // The result byte is passed unchanged to onLightChanged.
                val result = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                logDebugIf("vb", "parse ${getName()} ret=$result")
                event.onLightChanged(result)
            }
        },
        object : StickCommand("STICK_ZHIYIN_OS_VER_CNF", 1, 0x000D) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // Three two-byte values from bytes 3–4, 5–6 and 7–8 are forwarded in that order to
                // onPairDetail.
                if (!isPacketLongEnough(data, 9, getName())) return
                val first = ByteUtil.bytesToIntLE(data.copyOfRange(3, 5))
                val second = ByteUtil.bytesToIntLE(data.copyOfRange(5, 7))
                val third = ByteUtil.bytesToIntLE(data.copyOfRange(7, 9))
                logDebugIf("vb", "parse ${getName()} v1=$first, v2=$second, v3=$third")
                event.onPairDetail(first, second, third)
            }
        },
        object : StickCommand("STICK_RECORD_START_IND", 1, 0x0014) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // Uses the layout shared by codes 0x0014, 0x0015, 0x0016 and 0x0018: session in
                // bytes 3–6, mode at byte 7, start time in 8–11 and status at 12. duration is
                // taken from bytes 13–16 only when the packet has at least 17 bytes; otherwise it
                // is 0.
                if (!isPacketLongEnough(data, 13, getName())) return
                val session = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val mode = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val time = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val state = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                val duration = if (data.size >= 17) ByteUtil.bytesToIntLE(data.copyOfRange(13, 17)) else 0
                logDebugIf(
                    "vb",
                    "parse ${getName()} sesionId=$session scene=$mode start=$time status=$state duration=$duration"
                )
                // A status of 0 reports RECORDING with the record type from the mode byte. Any
                // other status goes through sendRecordState instead; for example, status 3 becomes
                // onSizeChanged(3) and no state change is sent.
                if (state == 0) {
                    event.onStickRecordState(
                        session,
                        time,
                        duration,
                        StickState.RECORDING,
                        RecordType.fromCode(mode)
                    )
                } else {
                    sendRecordState(state, event)
                }
            }
        },
        object : StickCommand("STICK_RECORD_PAUSE_CNF", 1, 0x0015) {
            // On success this always reports RecordType.Common, whatever the mode byte holds.
            // Failures go through sendRecordError, so status 1 becomes onSizeChanged(6).
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 13, getName())) return
                val session = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val mode = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val time = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                val duration = if (data.size >= 17) ByteUtil.bytesToIntLE(data.copyOfRange(13, 17)) else 0
                logDebugIf(
                    "vb",
                    "parse ${getName()} sessionId=$session start=$time scene=$mode status=$status duration=$duration"
                )
                if (status == 0) {
                    event.onStickRecordState(
                        session,
                        time,
                        duration,
                        StickState.PAUSED,
                        RecordType.Common
                    )
                } else {
                    sendRecordError(status, event)
                }
            }
        },
        object : StickCommand("STICK_RECORD_RESUME_CNF", 1, 0x0016) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 13, getName())) return
                val session = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val mode = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val time = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val state = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                val duration = if (data.size >= 17) ByteUtil.bytesToIntLE(data.copyOfRange(13, 17)) else 0
                logDebugIf(
                    "vb",
                    "parse ${getName()} sessionId=$session start=$time scene=$mode status=$state duration=$duration"
                )
                // Success reports RESUME with the type from the mode byte. Failures share
                // sendRecordState's table with the start indication.
                if (state == 0) {
                    event.onStickRecordState(
                        session,
                        time,
                        duration,
                        StickState.RESUME,
                        RecordType.fromCode(mode)
                    )
                } else {
                    sendRecordState(state, event)
                }
            }
        },
        object : StickCommand("STICK_RECORD_STOP_IND", 1, 0x0017) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // Uses a different layout: reason at byte 7, fileExist at 8 and fileSize in 9–12.
                // fileSize is passed in the argument slot where the other record handlers pass the
                // start time, and duration is fixed at 0. reason and fileExist are only logged.
                if (!isPacketLongEnough(data, 13, getName())) return
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val reason = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val fileExist = ByteUtil.bytesToIntLE(data.copyOfRange(8, 9))
                val fileSize = ByteUtil.bytesToIntLE(data.copyOfRange(9, 13))
                logDebugIf(
                    "vb",
                    "parse ${getName()} sessionId=$sessionId reason=$reason fileExsit=$fileExist fileSize=$fileSize"
                )
                event.onStickRecordState(sessionId, fileSize, 0, StickState.STOP, RecordType.Common)
            }
        },
        object : StickCommand("STICK_RECORD_START_CNF", 1, 0x0018) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 13, getName())) return
                val session = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val mode = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val time = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val state = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                val duration = if (data.size >= 17) ByteUtil.bytesToIntLE(data.copyOfRange(13, 17)) else 0

                logDebugIf(
                    "vb",
                    "parse ${getName()} sessionId=$session start=$time scene=$mode status=$state duration=$duration"
                )

                // Status 4 is the only value that also sends a RECORDING state before the
                // acknowledgement. Status 0 does not do this here.
                if (state == 4) {
                    event.onStickRecordState(
                        session,
                        time,
                        duration,
                        StickState.RECORDING,
                        RecordType.fromCode(mode)
                    )
                }
                // ackStart is sent for every status that passes the length check. duration is
                // divided by 10 using integer division, and the status goes through the same table
                // as sendRecordState. Example: status 4 with duration 1234 first sends RECORDING
                // with 1234, then ackStart with 123 and status 0.
                event.ackStart(
                    session,
                    time,
                    duration / 10,
                    RecordType.fromCode(mode),
                    when (state) {
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        5 -> 5
                        else -> 0
                    }
                )
            }
        },
        object : StickCommand("STICK_GET_REC_SESSIONS_CNF", 1, 0x001A) {
            // Reads one page of the session list. The header holds uid in bytes 3–6, total in 7–8
            // and the page start index in 9–10. Records of 14 bytes follow from offset 11: session
            // (4), fileSize (4), low attribute (1), high attribute (1) and duration (4).
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 11, getName())) return
                var offset = 11
                val uid = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val total = ByteUtil.bytesToIntLE(data.copyOfRange(7, 9))
                val start = ByteUtil.bytesToIntLE(data.copyOfRange(9, 11))
                logDebugIf(
                    "vb",
                    "========parse ${getName()} uid=$uid total=$total start=$start ========="
                )

                var count = 0

                // The loop runs only while a full 14-byte record fits after offset, so trailing
                // bytes shorter than a record are ignored. For example, a 39-byte packet yields
                // two records.
                while (isPacketLongEnough(data, offset + 14, "check session pack")) {
                    // session + fileSize + attribute + duration
                    val session = ByteUtil.bytesToIntLE(data.copyOfRange(offset, offset + 4))
                    offset += 4

                    // A session id of 0 stops the page early and is not counted. offset has
                    // already moved past it, but nothing reads offset after the break.
                    if (session == 0) {
                        logDebugIf("vb", "sessionId=0 detected")
                        break
                    }

                    val fileSize = ByteUtil.bytesToIntLE(data.copyOfRange(offset, offset + 4))
                    offset += 4

                    val attributeLowValue =
                        ByteUtil.bytesToIntLE(data.copyOfRange(offset, offset + 1))
                    offset += 1

                    val attributeHighValue =
                        ByteUtil.bytesToIntLE(data.copyOfRange(offset, offset + 1))
                    offset += 1

                    val duration = ByteUtil.bytesToIntLE(data.copyOfRange(offset, offset + 4))
                    offset += 4

                    logDebugIf(
                        "vb",
                        "sessionId=$session fileSize=$fileSize attributeLow=$attributeLowValue attributeHigh=$attributeHighValue duration=$duration"
                    )

                    // Each record is reported separately. The type comes from the low attribute
                    // byte, and the high byte is only logged.
                    event.onRecordStart(session, duration, fileSize, RecordType.fromCode(attributeLowValue))
                    count++
                }

                logDebugIf("vb", "count $count")

                // The end of the list is signalled by an extra onRecordStart call with all zeros.
                // Example: total 25, start 20 and 5 records gives 25 ≥ 25, so the marker is sent.
                // Start 0 with 10 of 25 records sends no marker.
                if (start + count >= total) {
                    logDebugIf("vb", "========parse ${getName()} end =========")
                    event.onRecordStart(0, 0, 0, RecordType.Common)
                }
            }
        },
        object : StickCommand("STICK_SYNC_FILE_HEAD_IND", 1, 0x001C) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 8, getName())) return
                // session + status
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))

                logDebugIf("vb", "parse ${getName()} sessionId=$sessionId status=$status ")
                // Any non-zero status reports true and 0 reports false. The session id is only
                // logged.
                event.onAvailabilityChanged(status != 0)
            }
        },
        object : StickCommand("STICK_SYNC_FILE_TAIL_IND", 1, 0x001D) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                // reason occupies two bytes (7–8) and is sent to onMarkUpdate with 0 as the second
                // argument. The session id is only logged.
                if (!isPacketLongEnough(data, 9, getName())) return
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val reason = ByteUtil.bytesToIntLE(data.copyOfRange(7, 9))
                logDebugIf("vb", "parse ${getName()} sessionId=$sessionId")
                event.onMarkUpdate(reason, 0)
            }
        },
        object : StickCommand("STICK_SYNC_REC_FILE_STOP_RSP", 1, 0x001E) {
            // Only logs the packet name; there is no length check and no callback.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse ${getName()} ")
            }
        },
        object : StickCommand("STICK_SYNC_REC_FILE_DEL_RSP", 1, 0x001F) {
            // The packet name is logged before the length check, so short packets still appear in
            // the log.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse ${getName()} ")
                if (!isPacketLongEnough(data, 8, getName())) return

                // session + status
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                logDebugIf("vb", "sessionId:$sessionId, status:$status")

                // A status of 0 sends nothing. Otherwise sendResumeState maps 1 to 9 and 4 to 10,
                // and every other non-zero status to 0.
                if (status != 0) {
                    sendResumeState(status, event)
                }
            }
        },
        object : StickCommand("STICK_TIME_SYNC_CNF", 1, 0x0004) {
            // Reads the time from bytes 3–6 and the status from byte 7. onFlagChanged receives
            // true only when the status is exactly 1.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                val time = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                logDebug("BuriedPoint $time - $status")
                event.onFlagChanged(status == 1)
            }
        },
        object : StickCommand("STICK_FOTA_RESULT_IND", 1, 0x0032) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse ${getName()} ")
                // Needs 12 bytes: packId in 3–6, status at 7, a version byte at 8 and a three-byte
                // length in 9–11.
                if (!isPacketLongEnough(data, 12, getName())) return
                val packId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val packVersion =
                    ByteUtil.charFromCode(ByteUtil.bytesToIntLE(data.copyOfRange(8, 9)))
                val packLength = ByteUtil.bytesToIntLE(data.copyOfRange(9, 12))
                // The raw status is translated with ModeMapper.mapMode using 2 as its first
                // argument before it reaches onModeUpdate.
                event.onModeUpdate(packId, ModeMapper.mapMode(2, status))
            }
        },
        object : StickCommand("STICK_FOTA_PACK_FIN_IND", 1, 0x0033) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse ${getName()} ")
                // Needs 8 bytes. Only packId from bytes 3–6 is passed on, to onCodeReceived.
                if (!isPacketLongEnough(data, 8, getName())) return
                val packId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val packVersion = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                event.onCodeReceived(packId)
            }
        },
        object : StickCommand("STICK_FOTA_PACK_REQ", 1, 0x0034) {
            override fun handle(data: ByteArray, event: PenEventCallback) {
                logDebugIf("vb", "parse ${getName()} ")
                // Needs 15 bytes: packId in 3–6, packIndex in 7–10 and a length in 11–14.
                // onPairUpdate receives packId and packIndex.
                if (!isPacketLongEnough(data, 15, getName())) return
                val packId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val packIndex = ByteUtil.bytesToIntLE(data.copyOfRange(7, 11))
                val packLength = ByteUtil.bytesToIntLE(data.copyOfRange(11, 15))
                event.onPairUpdate(packId, packIndex)
            }
        },
        object : StickCommand("STICK_SYNC_STAT_FILE_IND", 1, 0x003D) {
            // The header holds date in bytes 3–6 and a total or reason byte at 7. When date is 0
            // the packet needs only 8 bytes and is just logged; otherwise the chunk length at byte
            // 9 decides how long the packet must be.
            override fun handle(data: ByteArray, event: PenEventCallback) {
                if (!isPacketLongEnough(data, 8, getName())) return
                val date = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val total = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                var chunk: ByteArray? = null

                if (date == 0) {
                    logDebug("BuriedPoint date = $date - reason = $total ")
                } else {
                    if (!isPacketLongEnough(data, 10, getName())) return
                    val index = ByteUtil.bytesToIntLE(data.copyOfRange(8, 9))
                    val lenth = ByteUtil.bytesToIntLE(data.copyOfRange(9, 10))
                    // The chunk starts at byte 10, so a length of 20 requires at least 30 bytes;
                    // shorter packets report nothing.
                    if (lenth < 0 || !isPacketLongEnough(data, 10 + lenth, getName())) return
                    chunk = data.copyOfRange(10, 10 + lenth)
                    logDebug(
                        "BuriedPoint date = $date - total = $total - index = $index - lenth = $lenth - array.size = ${chunk.size}"
                    )
                    if (!isPacketLongEnough(chunk, lenth, getName())) return
                }
                // The whole original packet, header included, is forwarded to onPacketReceived,
                // not the extracted chunk.
                event.onPacketReceived(data)
            }
        }
    )

    /**
     * Bytes 1–2 are read as one value and compared with each StickCommand code. When nothing
     * matches, the packet is logged and then ignored.
     */
    private fun parseCmd(data: ByteArray, event: PenEventCallback) {
        if (!isPacketLongEnough(data, 1, "#####parseCmd######")) return
        val instantPayload = ByteUtil.bytesToIntLE(data.copyOfRange(1, 3))
        logDebugIf("vb", "parseCmd value = $instantPayload ")
        commands.firstOrNull { it.getCode() == instantPayload }
            ?.handle(data, event)
    }

    /**
     * The header holds sessionId in bytes 1–4, a four-byte offset in 5–8 and a one-byte payload
     * size at 9, so 10 bytes is the smallest packet that can be read.
     */
    private fun parseAudioPack(data: ByteArray, event: PenEventCallback) {
        if (!isPacketLongEnough(data, 10, "AudioPack"))
            return
        val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(1, 5))
        val offset = ByteUtil.bytesToIntLE(data.copyOfRange(5, 9))
        val size = ByteUtil.bytesToIntLE(data.copyOfRange(9, 10))

        // an offset of -1 marks the end-of-data packet
        if (offset == -1) {
            // The end-of-data packet needs one more byte, at offset 10, for the end flag.
            if (!isPacketLongEnough(data, 11, "AudioPack"))
                return
            val endOfData = ByteUtil.bytesToIntLE(data.copyOfRange(10, 11))
            // Built from four chunks with declared lengths 3, 1, 1 and 79. The first and last
            // carry 0, and the middle two carry the size and the end flag.
            val chunks = listOf(
                ByteUtil.DataChunk(0, 3),
                ByteUtil.DataChunk(size, 1),
                ByteUtil.DataChunk(endOfData, 1),
                ByteUtil.DataChunk(0, 79),
            )

            logDebugIf(
                "vb",
                "parse Audio Pack sessionId=$sessionId offset=$offset size=$size index=0 eod=$endOfData"
            )
            // Pauses the calling thread for 10 ms before sending the end packet. An exception from
            // the sleep is logged and the packet is still sent.
            try {
                Thread.sleep(10L)
            } catch (e: Exception) {
                logDebug("parseAudioPack sleep exception:${e.message}")
            }
            val resultData: ByteArray = ByteUtil.buildParams(chunks)
            event.onRawData(resultData)
            return
        }

        // A normal packet must hold its full payload after the 10-byte header, so size 100
        // requires at least 110 bytes.
        if (size < 0 || !isPacketLongEnough(data, 10 + size, "AudioPack"))
            return

        // Integer division turns the byte offset into an index starting at 1. Offsets 0 through
        // 159 give 1, 160 gives 2, and 320 gives 3.
        val index: Int =
            (offset / 160) + 1

        val indexBytes = ByteUtil.intToBytes(index, 3)
        val sizeBytes = ByteUtil.intToBytes(size, 1)
        // The output is 3 index bytes, then 1 size byte, then the payload copied from byte 10. A
        // 100-byte payload therefore produces a 104-byte buffer.
        val buffer = ByteArray(indexBytes.size + sizeBytes.size + size)
        System.arraycopy(indexBytes, 0, buffer, 0, indexBytes.size)
        System.arraycopy(sizeBytes, 0, buffer, indexBytes.size, sizeBytes.size)
        System.arraycopy(
            data,
            10,
            buffer,
            indexBytes.size + sizeBytes.size,
            size
        )

        logDebugIf(
            "vb",
            "parse Audio Pack sessionId=$sessionId offset=$offset size=$size index=$index",
            false
        )
        event.onRawData(buffer)
    }

    /**
     * Only bytes 1–4 are read, as an index that is passed to onPowerChanged; the rest of the
     * packet is not looked at.
     */
    private fun parseDrtAudioPack(data: ByteArray, event: PenEventCallback) {
        val index = ByteUtil.bytesToIntLE(data.copyOfRange(1, 5))
        logDebugIf("vb", "parseDrtAudioPack index:$index data size:" + data.size)
        event.onPowerChanged(index)
    }

    /**
     * Returns false for null. A size exactly equal to length passes, so a 7-byte packet checked
     * against 7 returns true. name does not affect the result.
     */
    private fun isPacketLongEnough(bytes: ByteArray?, length: Int, name: String): Boolean {
        return bytes != null && bytes.size >= length
    }
}
