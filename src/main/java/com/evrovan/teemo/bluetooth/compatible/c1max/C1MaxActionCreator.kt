/*
 * Builds the byte commands the app sends to the pen. Each public method collects its fields as
 * DataChunk values in wire order and passes them to buildPacket. buildPacket adds a header chosen
 * by the action's type, and ByteUtil.buildParams turns the list into one array. Integer fields
 * take the width given as the second DataChunk argument, while the array form carries raw bytes
 * such as token, key, name and OTA data. The object holds no state, so the order of requests is up
 * to the caller.
 */
package com.evrovan.teemo.bluetooth.compatible.c1max

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.ByteUtil.DataChunk

object C1MaxActionCreator {
    /**
     * APP_HANDSHAKE_REQ
     *
     * major || minor || hardware revision || token || key length || key || name length || name
     */
    fun handshakeRequest(major: Int, minor: Int, hardwareVersion: Int, token: ByteArray,
                         keyLength: Int, key: ByteArray,
                         nameLength: Int, name: ByteArray): ByteArray {
        // Commands carry a three-byte header, so with a 4-byte token, 16-byte key and 5-byte name
        // the packet comes to 3 + 3 + 4 + 1 + 16 + 1 + 5 = 33 bytes. keyLength and nameLength are
        // written as given rather than taken from the arrays, so callers must keep them equal to
        // key.size and name.size.
        val params: MutableList<DataChunk> = mutableListOf()

        params.add(DataChunk(major, 1))
        params.add(DataChunk(minor, 1))
        params.add(DataChunk(hardwareVersion, 1))
        params.add(DataChunk(token))

        // key
        params.add(DataChunk(keyLength, 1))
        params.add(DataChunk(key))

        // name
        params.add(DataChunk(nameLength, 1))
        params.add(DataChunk(name))

        return buildPacket(D1AppAction.APP_HANDSHAKE_REQ, params)
    }

    /**
     *  APP_COMMON_SETTINGS_IND
     *
     *  Short form: param_bitmap only.
     *  Long form: param_bitmap followed by three one-byte settings.
     */
    fun commonSettingsIndication(short: Boolean, bitMap: Int = 0, lcdBright: Int = 0, lcdOffAfter: Int = 0): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()

        // The leading byte selects the form. 1 sends nothing else. 2 is followed by bitMap,
        // lcdBright and lcdOffAfter, one byte each. In the long form, omitted arguments go out as
        // their default of 0.
        if (short) {
            // param bitmap
            params.add(DataChunk(1, 1))
        } else {
            // param bitmap
            params.add(DataChunk(2, 1))
            //0:display on|off
            params.add(DataChunk(bitMap, 1))
            //1:lcd_bright
            params.add(DataChunk(lcdBright, 1))
            //2:lcd_off_after
            params.add(DataChunk(lcdOffAfter, 1))
        }

        return buildPacket(D1AppAction.APP_COMMON_SETTINGS_IND, params)
    }

    /**
     * This command lets the application retrieve the battery status from the pen.
     * APP_BATT_STATUS_REQ
     */
    fun batteryStatusRequest(): ByteArray {
        // An empty parameter list yields only the three-byte command header; the other
        // parameterless requests in this object work the same way.
        return buildPacket(D1AppAction.APP_BATT_STATUS_REQ, mutableListOf())
    }

    fun getStateRequest(): ByteArray {
        return buildPacket(D1AppAction.APP_GET_STATE_REQ, mutableListOf())
    }

    /**
     * APP_OPEN_WIFI_REQ
     */
    fun openWifiRequest(): ByteArray {
        return buildPacket(D1AppAction.APP_OPEN_WIFI_REQ, mutableListOf())
    }

    /**
     * APP_CLOSE_WIFI_REQ
     */
    fun closeWifiRequest(): ByteArray {
        return buildPacket(D1AppAction.APP_CLOSE_WIFI_REQ, mutableListOf())
    }

    /**
     * APP_TIME_SYNC_REQ
     */
    fun timeSyncRequest(unixTimeStamp: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        // The Int is sent as a single four-byte field exactly as passed.
        params.add(DataChunk(unixTimeStamp, 4))

        return buildPacket(D1AppAction.APP_TIME_SYNC_REQ, params)
    }

    /**
     * APP_GET_STORAGE_VOLUME
     */
    fun getStorageVolumeRequest(): ByteArray {
        return buildPacket(D1AppAction.APP_GET_STORAGE_VOLUME, mutableListOf())
    }

    /**
     * Start a recording session.
     * APP_RECORD_START_REQ
     */
    fun recordStartRequest(recordType: RecordType, quality: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        /**
         * param_bitmap
         */
        params.add(DataChunk(1, 1))
        // RecordType.getCode maps the enum to its one-byte code and quality follows in four bytes,
        // so the parameters total 1 + 1 + 4 = 6 bytes.
        params.add(DataChunk(RecordType.getCode(recordType), 1))
        params.add(DataChunk(quality, 4))

        return buildPacket(D1AppAction.APP_RECORD_START_REQ, params)
    }

    fun recordStartWithDefaults(): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        /**
         * param_bitmap = 02h(rec_mode),and default settings
         */
        params.add(DataChunk(2, 1))
        // A single byte of 1 follows the bitmap of 2. No quality field is sent, so the parameters
        // are two bytes against six in recordStartRequest.
        params.add(DataChunk(1, 1))
        return buildPacket(D1AppAction.APP_RECORD_START_REQ, params)
    }

    /**
     * APP_RECORD_PAUSE_REQ
     */
    fun recordPauseRequest(sessionId: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        params.add(DataChunk(sessionId, 4))

        return buildPacket(D1AppAction.APP_RECORD_PAUSE_REQ, params)
    }

    fun recordResumeRequest(sessionId: Int, recordType: RecordType): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        params.add(DataChunk(sessionId, 4))
        // Resume sends the same four-byte session id as pause, plus the one-byte record type code.
        params.add(DataChunk(RecordType.getCode(recordType), 1))
        return buildPacket(D1AppAction.APP_RECORD_RESUME_REQ, params)
    }

    fun bleRateTestIndication(rate: Int):ByteArray{
        return buildPacket(D1AppAction.APP_BLE_RATE_TEST_IND, mutableListOf(DataChunk(rate, 1)))
    }

    /**
     * APP_DEPAIR_REQ
     */
    fun depairRequest(isManual: Boolean): ByteArray {
        // The flag becomes one byte: 1 for a manual depair, 0 otherwise.
        return buildPacket(D1AppAction.APP_DEPAIR_REQ, mutableListOf(DataChunk(if (isManual) 1 else 0, 1)))
    }

    /**
     * STOP RECORDING SESSION
     */
    fun recordStopRequest(): ByteArray {
        return buildPacket(D1AppAction.APP_RECORD_STOP_REQ, mutableListOf())
    }

    /**
     * start the file synchronization
     * APP_SYNC_REC_FILE_START_REQ
     *
     * @Param sessionId || offset || length
     */
    fun syncRecFileStartRequest(sessionId: Int, offset: Int, length: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        // Three four-byte fields give 12 parameter bytes after the header.
        params.add(DataChunk(sessionId, 4))
        params.add(DataChunk(offset, 4))
        params.add(DataChunk(length, 4))

        return buildPacket(D1AppAction.APP_SYNC_REC_FILE_START_REQ, params)
    }

    /**
     * APP_SYNC_REC_FILE_STOP_IND
     * This command stops the file data transfer.
     */
    fun syncRecFileStopIndication(): ByteArray {
        return buildPacket(D1AppAction.APP_SYNC_REC_FILE_STOP_IND, mutableListOf())
    }

    /**
     * APP_SYNC_REC_FILE_DEL_IND
     * 删除文件
     */
    fun syncRecFileDelIndication(sessionId: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        params.add(DataChunk(sessionId, 4))
        return buildPacket(D1AppAction.APP_SYNC_REC_FILE_DEL_IND, params)
    }

    /**
     * APP_GET_REC_SESSIONS_REQ
     *
     * @Param Start index || Max session numbers || option (0)
     */
    fun getRecSessionsRequest(start: Int, maxSessionNums: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        params.add(DataChunk(start, 4))
        params.add(DataChunk(maxSessionNums, 4))
        // The option byte is 0 here; getRecSessionsFlaggedRequest sends the same command with 1,
        // and that is the only difference between the two.
        params.add(DataChunk(0, 1))
        return buildPacket(D1AppAction.APP_GET_REC_SESSIONS_REQ, params)
    }

    /**
     * firmware version request
     */
    fun getZhiyinOsVersionRequest(): ByteArray {
        return buildPacket(D1AppAction.APP_GET_ZHIYIN_OS_VER_REQ, mutableListOf())
    }

    /**
     * APP_GET_REC_SESSIONS_REQ
     *
     * @Param Start index || Max session numbers || option (1)
     */
    fun getRecSessionsFlaggedRequest(start: Int, maxSessionNums: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        params.add(DataChunk(start, 4))
        params.add(DataChunk(maxSessionNums, 4))
        params.add(DataChunk(1, 1))
        return buildPacket(D1AppAction.APP_GET_REC_SESSIONS_REQ, params)
    }

    /**
     * APP_FOTA_PUSH_IND
     *
     * uid,from_ver || to_ver || filesize || crc
     */
    fun fotaPushIndication(otaData: OtaPushData): ByteArray {
        logDebugIf("vb", "start ota.............. ${otaData.toString()}")

        // Char.toInt returns the character's code, so the first character of each version string
        // is sent as its code value. The rest must parse as a decimal Int or toInt throws
        // NumberFormatException; for example "A010203" yields 65 and 10203.
        val from = otaData.fromVersion[0].toInt()
        val to = otaData.toVersion[0].toInt()
        val fromFull = otaData.fromVersion.substring(1).toInt()

        val toFull = otaData.toVersion.substring(1).toInt()

        val params: MutableList<DataChunk> = mutableListOf()
        // The fields take 4 + 1 + 3 + 1 + 3 + 4 + 2 = 18 parameter bytes. The three-byte version
        // parts can only hold values up to 0xFFFFFF.
        params.add(DataChunk(otaData.uid, 4))
        params.add(DataChunk(from, 1))
        params.add(DataChunk(fromFull, 3))
        params.add(DataChunk(to, 1))
        params.add(DataChunk(toFull, 3))
        params.add(DataChunk(otaData.fileSize, 4))
        params.add(DataChunk(otaData.crc, 2))

        return buildPacket(D1AppAction.APP_FOTA_PUSH_IND, params)
    }

    /**
     * OTA_PACK
     *
     * pack_seq || pack_len || array_of_byte[pack_len]
     */
    fun otaPack(seq: Int, total: Int, dataLength: Int, data: ByteArray): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        params.add(DataChunk(seq, 4))
        // pack_len is a single byte, so dataLength must stay within 0..255 and equal data.size,
        // since the array is appended as given.
        params.add(DataChunk(dataLength, 1))
        params.add(DataChunk(data))

        // OTA_PACK has type 3, so buildPacket prepends only the one-byte type, without a command
        // value.
        return buildPacket(D1AppAction.OTA_PACK, params)
    }

    /**
     * APP_FOTA_PACK_FIN_IND
     *
     * total || status
     */
    fun fotaPackFinIndication(total: Int, status: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        // total goes out in four bytes and status in one.
        params.add(DataChunk(total, 4))
        params.add(DataChunk(status, 1))
        return buildPacket(D1AppAction.APP_FOTA_PACK_FIN_IND, params)
    }

    /**
     * APP_SYNC_STAT_FILE_REQ
     */
    fun syncStatFileRequest(sessionId: Int): ByteArray {
        val params: MutableList<DataChunk> = mutableListOf()
        params.add(DataChunk(sessionId, 4))
        logDebug("BuriedPoint request = $sessionId")

        return buildPacket(D1AppAction.APP_SYNC_STAT_FILE_REQ, params)
    }

    /**
     * 除OTA_PACK外，command data格式： type:1 (header) + value:2(header) + params:n(packet)
     *              OTA_PACK data格式：type:1 (header)                   + params:n(packet)
     */
    private fun buildPacket(action: D1AppAction, params: MutableList<DataChunk>): ByteArray {
        // The log text is built from each chunk's intValue on every call, whatever logDebugIf then
        // does with it.
        var logBooker = ""
        for (p in params) logBooker += "${p.intValue} | "
        logDebugIf("vb", "===========buildParams $action.name params = " +
                "$logBooker==============")

        val wrappedParams: MutableList<DataChunk> = mutableListOf()

        // Type 1 actions get the type byte plus a two-byte command value, type 3 gets only the
        // type byte, and any other type would get no header. Every entry in D1AppAction is type 1
        // or 3.
        when (action.type) {
            1/*COMMAND*/ -> {
                wrappedParams.add(DataChunk(action.type, 1))
                wrappedParams.add(DataChunk(action.value, 2))
            }
            3/*OTA_DATA*/ -> {
                wrappedParams.add(DataChunk(action.type, 1))
            }
        }

        // Parameters follow the header in the order the caller added them.
        wrappedParams.addAll(params)

        return ByteUtil.buildParams(wrappedParams)
    }

    /**
     * type picks the header form in buildPacket, and value is the two-byte command code.
     * OTA_PACK's -1 is never written, because only type 1 emits the value. Entries are not in
     * numeric order, but only their explicit codes are sent, never their ordinals.
     */
    enum class D1AppAction(val type: Int, val value: Int) {
        APP_HANDSHAKE_REQ(1, 0x01),
        APP_GET_STATE_REQ(1, 0x03),
        APP_TIME_SYNC_REQ(1, 0x04),
        APP_DEPAIR_REQ(1, 0x05),

        APP_COMMON_SETTINGS_IND(1, 0x08),

        APP_BATT_STATUS_REQ(1, 0x09),
        APP_OPEN_WIFI_REQ(1, 0x0A),
        APP_CLOSE_WIFI_REQ(1, 0x0B),

        APP_GET_ZHIYIN_OS_VER_REQ(1, 0x0D),

        APP_GET_STORAGE_VOLUME(1, 0x06),
        APP_RECORD_START_REQ(1, 0x14),
        APP_RECORD_PAUSE_REQ(1, 0x15),
        APP_RECORD_RESUME_REQ(1, 0x16),
        APP_RECORD_STOP_REQ(1, 0x17),
        APP_GET_REC_SESSIONS_REQ(1, 0x1A),

        APP_SYNC_REC_FILE_START_REQ(1, 0x1C),
        APP_SYNC_REC_FILE_STOP_IND(1, 0x1D),
        APP_SYNC_REC_FILE_DEL_IND(1, 0x1E),

        APP_FOTA_PUSH_IND(1, 0x32),
        APP_FOTA_PACK_FIN_IND(1, 0x33),//51
        APP_SYNC_STAT_FILE_REQ(1, 0x03D),//61

        APP_BLE_RATE_TEST_IND(1, 0x65),

        APP_RESTORE_FACTORY_SETTINGS_REQ(1, 0x66),

        OTA_PACK(3, -1)
    }
}
