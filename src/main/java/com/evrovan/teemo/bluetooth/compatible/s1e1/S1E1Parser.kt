/*
 * Decodes packets received from S1/E1 devices and passes their fields to a PenEventCallback.
 * dispatch reads the first byte to choose between two kinds of packet. A command reply carries a
 * two-byte code at offsets 1–2, and that code selects one StickCommand from commands. An audio
 * pack has fixed header fields followed by up to ten amplitude bytes. Every command payload starts
 * at offset 3, after the same type-and-code header that S1E1ActionCreator writes. Packets with an
 * unknown type or code are dropped without a callback.
 */
package com.evrovan.teemo.bluetooth.compatible.s1e1

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.util.ByteUtil

/**
 * S1/E1 协议解析（命令分发）
 */
object S1E1Parser {

    /**
     * Type 1 goes to parseCommand and type 5 goes to parseAudioPack. Any other first byte is
     * ignored, so a new packet kind needs its own branch here.
     */
    fun dispatch(data: ByteArray, event: PenEventCallback) {
        if (!checkLength(data, 1, "onActionMethod")) return
        val type = ByteUtil.bytesToIntLE(data.copyOfRange(0, 1))
        when (type) {
            1 -> parseCommand(data, event)
            5 -> parseAudioPack(data, event)
            else -> return
        }
    }

    /**
     * The lookup matches on code alone and takes the first matching entry, so command codes must
     * stay unique in commands. A code with no match is ignored.
     */
    private fun parseCommand(bs: ByteArray, event: PenEventCallback) {
        if (!checkLength(bs, 1, "#####parseCmd######")) {
            return
        }
        val value = ByteUtil.bytesToIntLE(bs.copyOfRange(1, 3))
        logDebugIf("vb", "parseCmd value = $value ")
        commands.find { it.code == value }?.parse(bs, event)
    }

    /**
     * Header layout: session id in bytes 1–4, offset in 5–8, size in byte 9, db in 10, dbMax in
     * 11, and degress in 12–13. The header therefore needs at least 14 bytes.
     */
    private fun parseAudioPack(bs: ByteArray, event: PenEventCallback) {
        if (!checkLength(bs, 14, "AudioPack")) {
            return
        }
        val sessionId = ByteUtil.bytesToIntLE(bs.copyOfRange(1, 5))
        val offset = ByteUtil.bytesToIntLE(bs.copyOfRange(5, 9))
        val size = ByteUtil.bytesToIntLE(bs.copyOfRange(9, 10))
        val db = ByteUtil.bytesToIntLE(bs.copyOfRange(10, 11))
        val dbMax = ByteUtil.bytesToIntLE(bs.copyOfRange(11, 12))
        val degress = ByteUtil.bytesToIntLE(bs.copyOfRange(12, 14))
        logDebugIf("vb", "parse data pack sessionId=$sessionId offset=$offset size=$size db=$db dbMax=$dbMax degress=$degress")

        // Amplitudes are single bytes starting at offset 14. The loop stops at the end of the
        // packet or after ten values, and any unfilled slots stay 0. For example, an 18-byte
        // packet fills indexes 0–3 and leaves 4–9 at zero, and bytes past offset 23 are never
        // read.
        val audioAmplitudes = IntArray(10)
        var pos = 14
        var index = 0
        while (checkLength(bs, pos + 1, "amp_data") && index < audioAmplitudes.size) {
            audioAmplitudes[index] = ByteUtil.bytesToIntLE(bs.copyOfRange(pos, pos + 1))
            pos += 1
            index += 1
        }
        event.onFirmwareInfo(sessionId, offset, size, db, dbMax, degress, audioAmplitudes)
    }

    /**
     * Returns true only for a non-null array holding at least length bytes. Callers pass the
     * exclusive end of the furthest byte they read, for example 13 for a read ending at
     * copyOfRange(12, 13).
     */
    private fun checkLength(bytes: ByteArray?, length: Int, tag: String): Boolean {
        return bytes != null && bytes.size >= length
    }

    /**
     * Base class for one kind of reply. parseCommand finds the instance whose code equals the
     * packet's code and calls parse with the whole packet, header included, so offsets inside
     * parse count from the type byte.
     */
    abstract class StickCommand(
        val name: String,
        private val type: Int,
        val code: Int
    ) {
        abstract fun parse(data: ByteArray, event: PenEventCallback)
    }

    /**
     * Each entry pairs a reply code with its decoder. No two entries here share a code, so the
     * find in parseCommand matches at most one entry.
     */
    private val commands = listOf(
        object : StickCommand("STICK_HANDSHAKE_CNF", 1, 0x01) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                // Needs 7 bytes: status in byte 3, protVersion in bytes 4–5 and timezone in byte
                // 6. All three go to onMarkDetail.
                if (!checkLength(data, 7, name)) return
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                val protVersion = ByteUtil.bytesToIntLE(data.copyOfRange(4, 6))
                val timezone = ByteUtil.bytesToIntLE(data.copyOfRange(6, 7))
                logDebugIf("vb", "parse $name status=$status protVersion=$protVersion timezone=$timezone")
                event.onMarkDetail(status, protVersion, timezone)
            }
        },

        object : StickCommand("STICK_GET_SSN_CNF", 1, 0x02) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                // ssn comes from bytes 3–58 read as a C string, versionFlag from byte 59 as a
                // character, and version from the three bytes 60–62. The flag byte at 63 is
                // optional; it counts as false when it is absent or is anything other than 1.
                if (!checkLength(data, 63, name)) return
                val ssn = ByteUtil.bytesToCString(data.copyOfRange(3, 59))
                logDebugIf("vb", "ssn $ssn")
                val versionFlag = ByteUtil.charFromCode(ByteUtil.bytesToIntLE(data.copyOfRange(59, 60)))
                val version = ByteUtil.bytesToIntLE(data.copyOfRange(60, 63))
                val flag = data.size > 63 && ByteUtil.bytesToIntLE(data.copyOfRange(63, 64)) == 1
                logDebugIf("vb", "parse $name ssn=$ssn versionFlag=$versionFlag version=$version")
                event.onVersionCheck(ssn, versionFlag, version, flag)
            }
        },

        object : StickCommand("STICK_GET_STATE_CNF", 1, 0x03) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                // state takes four bytes (3–6). uDisk, privacy and keyState are the single bytes
                // 7, 8 and 9.
                if (!checkLength(data, 10, name)) return
                val state = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val uDisk = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val privacy = ByteUtil.bytesToIntLE(data.copyOfRange(8, 9))
                val keyState = ByteUtil.bytesToIntLE(data.copyOfRange(9, 10))
                logDebugIf("vb", "parse $name state=$state uDisk=$uDisk privacy=$privacy keyState=$keyState")
                event.onDeviceStateUpdate(state, uDisk, privacy, keyState)
            }
        },

        object : StickCommand("STICK_RECORD_START_IND", 1, 0x14) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                // STICK_RECORD_START_IND, STICK_RECORD_PAUSE_CNF and STICK_RECORD_RESUME_CNF share
                // one 13-byte layout: session id in 3–6, scene in 7, start in 8–11 and status in
                // 12. Only the callback differs, and in each case start is widened to Long.
                if (!checkLength(data, 13, name)) return
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val scene = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val start = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                logDebugIf("vb", "parse $name sesionId=$sessionId scene=$scene start=$start status=$status")
                event.onTimeSync(sessionId, scene, start.toLong(), status)
            }
        },

        object : StickCommand("STICK_RECORD_PAUSE_CNF", 1, 0x15) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) return
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val scene = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val start = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                logDebugIf("vb", "parse $name sessionId=$sessionId start=$start scene=$scene status=$status")
                event.onTimeRecord(sessionId, scene, start.toLong(), status)
            }
        },

        object : StickCommand("STICK_RECORD_RESUME_CNF", 1, 0x16) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) return
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val scene = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val start = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                logDebugIf("vb", "parse $name sessionId=$sessionId start=$start scene=$scene status=$status")
                event.onTimeUpdate(sessionId, scene, start.toLong(), status)
            }
        },

        object : StickCommand("STICK_RECORD_STOP_IND", 1, 0x17) {
            // reason, isFileExsit and fileSize are decoded only for the log; the callback receives
            // just the session id.
            override fun parse(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) return
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val reason = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                val isFileExsit = ByteUtil.bytesToIntLE(data.copyOfRange(8, 9))
                val fileSize = ByteUtil.bytesToIntLE(data.copyOfRange(9, 13))
                logDebugIf("vb", "parse $name sessionId=$sessionId reason=$reason fileExsit=$isFileExsit fileSize=$fileSize")
                event.onLanguageChanged(sessionId)
            }
        },

        object : StickCommand("STICK_RECORD_START_CNF", 1, 0x18) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 13, name)) return
                val sessionId = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val scene = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                var start = ByteUtil.bytesToIntLE(data.copyOfRange(8, 12))
                val status = ByteUtil.bytesToIntLE(data.copyOfRange(12, 13))
                // Unlike STICK_RECORD_START_IND, this reply reports any start below 1600 as 0. A
                // device value of 1200 reaches onTimeSync as 0, while 1600 passes through
                // unchanged.
                if (start < 1600) {
                    start = 0
                }
                logDebugIf("vb", "parse $name sessionId=$sessionId start=$start scene=$scene status=$status")
                event.onTimeSync(sessionId, scene, start.toLong(), status)
            }
        },

        object : StickCommand("STICK_S1_SETTINGS_CNF", 1, 0x23) {
            // The reply to APP_S1_SETTINGS_IND uses its own code, 0x23. It carries four single
            // bytes at 3–6, including a speakLanguage that the settings request never sends.
            override fun parse(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 7, name)) return
                val nDuration = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                val nImageFreq = ByteUtil.bytesToIntLE(data.copyOfRange(4, 5))
                val textLanguage = ByteUtil.bytesToIntLE(data.copyOfRange(5, 6))
                val speakLanguage = ByteUtil.bytesToIntLE(data.copyOfRange(6, 7))
                event.onSpeedUpdate(nDuration, nImageFreq, textLanguage, speakLanguage)
            }
        },

        object : StickCommand("STICK_SYNC_DB_IND", 1, 0x24) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                // total spans bytes 3–6 and newCount is the single byte 7.
                if (!checkLength(data, 8, name)) return
                val total = ByteUtil.bytesToIntLE(data.copyOfRange(3, 7))
                val newCount = ByteUtil.bytesToIntLE(data.copyOfRange(7, 8))
                event.onSizeUpdate(total, newCount)
            }
        },

        object : StickCommand("STICK_MARK_ADD_IND", 1, 0x25) {
            // STICK_MARK_ADD_IND and STICK_MARK_ADD_CNF decode the same way, reading byte 3 as
            // total, so both reach onVolumeChanged identically.
            override fun parse(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 4, name)) return
                val total = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                event.onVolumeChanged(total)
            }
        },

        object : StickCommand("STICK_MARK_ADD_CNF", 1, 0x26) {
            override fun parse(data: ByteArray, event: PenEventCallback) {
                if (!checkLength(data, 4, name)) return
                val total = ByteUtil.bytesToIntLE(data.copyOfRange(3, 4))
                event.onVolumeChanged(total)
            }
        },

        object : StickCommand("CANCEL_CONNECTION", 1, 0x27) {
            // There is no length check because nothing past the header is read; any payload is
            // ignored.
            override fun parse(data: ByteArray, event: PenEventCallback) {
                event.onFinished()
            }
        }
    )
}
