/*
 * Encodes app-to-device commands as byte arrays: each public builder turns its arguments into an
 * ordered list of DataChunk fields and hands it, together with a C2AppAction, to buildParams.
 * buildParams logs the field values, puts a header taken from the action's type and value in
 * front, and passes the combined list to ByteUtil.buildParams for the final bytes. The object
 * holds no state, so the builders can be called in any order and each call returns a new array.
 */
package com.evrovan.teemo.bluetooth.compatible.stick

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.ByteUtil.DataChunk

object C2ActionCreator {


    /**
     * value is written only for type 1 actions, so OTA_PACK's -1 never reaches the output;
     * OTA_PACK is the only type 3 entry.
     */
    enum class C2AppAction(val type: Int, val value: Int) {
        APP_HANDSHAKE_REQ(1, 1),
        APP_GET_STATE_REQ(1, 3),
        APP_TIME_SYNC_REQ(1, 4),
        APP_DEPAIR_REQ(1, 5),
        APP_COMMON_SETTINGS_IND(1, 8),
        APP_BATT_STATUS_REQ(1, 9),
        APP_GET_STORAGE_VOLUME(1, 6),
        APP_RECORD_START_REQ(1, 20),
        APP_RECORD_PAUSE_REQ(1, 21),
        APP_RECORD_RESUME_REQ(1, 22),
        APP_RECORD_STOP_REQ(1, 23),
        APP_GET_REC_SESSIONS_REQ(1, 26),
        APP_SYNC_REC_FILE_START_REQ(1, 28),
        APP_SYNC_REC_FILE_STOP_IND(1, 29),
        APP_SYNC_REC_FILE_DEL_IND(1, 30),
        APP_FOTA_PUSH_IND(1, 50),
        APP_FOTA_PACK_FIN_IND(1, 51),
        APP_SYNC_STAT_FILE_REQ(1, 61),
        APP_BLE_RATE_TEST_IND(1, 101),
        APP_RESTORE_FACTORY_SETTINGS_REQ(1, 102),
        OTA_PACK(3, -1)
    }

    fun buildHandshake(uid: Int, channel: Int, mode: Int, token: ByteArray): ByteArray {
        // Three single-byte fields come before the token, which is appended as its own byte-array
        // chunk.
        val payload = listOf(DataChunk(uid, 1), DataChunk(channel, 1), DataChunk(mode, 1), DataChunk(token))
        return buildParams(C2AppAction.APP_HANDSHAKE_REQ, payload)
    }

    fun buildCommonSetting(isOn: Boolean, num: Int = 0, records: Int = 0, mode: Int = 0): ByteArray {
        // On sends a single 0x1 byte; off sends 0x2 followed by num, records and mode at one byte
        // each, so buildCommonSetting(false, 1, 2, 0) gives fields 2, 1, 2, 0 after the header.
        // The defaults matter only on the off path.
        val payload = if (isOn) {
            listOf(DataChunk(0x1, 1))
        } else listOf(DataChunk(0x2, 1), DataChunk(num, 1), DataChunk(records, 1), DataChunk(mode, 1))
        return buildParams(C2AppAction.APP_COMMON_SETTINGS_IND, payload)
    }

    fun buildBattStatus(): ByteArray {
        val payload = listOf<DataChunk>()
        return buildParams(C2AppAction.APP_BATT_STATUS_REQ, payload)
    }

    fun buildGetState(): ByteArray {
        val payload = listOf<DataChunk>()
        return buildParams(C2AppAction.APP_GET_STATE_REQ, payload)
    }

    fun buildTimeSync(time: Int): ByteArray {
        val payload = listOf(DataChunk(time, 4))
        return buildParams(C2AppAction.APP_TIME_SYNC_REQ, payload)
    }

    fun buildGetStorageVolume(): ByteArray {
        val payload = listOf<DataChunk>()
        return buildParams(C2AppAction.APP_GET_STORAGE_VOLUME, payload)
    }

    //A command to start recording
    fun buildRecordStart(type: RecordType): ByteArray {
        // The leading 1 is fixed and the record type's code follows it; buildRecordStartDefault
        // sends 2 and 1 in the same two one-byte slots.
        val payload = listOf(DataChunk(1, 1), DataChunk(RecordType.getCode(type), 1))
        return buildParams(C2AppAction.APP_RECORD_START_REQ, payload)
    }

    fun buildRecordStartDefault(): ByteArray {
        val payload = listOf(DataChunk(2, 1), DataChunk(1, 1))
        return buildParams(C2AppAction.APP_RECORD_START_REQ, payload)
    }

    //A message to pause an active recording.
    fun buildRecordPause(id: Int): ByteArray {
        val payload = listOf(DataChunk(id, 4))
        return buildParams(C2AppAction.APP_RECORD_PAUSE_REQ, payload)
    }

    //The message sent to resume a paused recording.
    fun buildRecordResume(id: Int, mode: RecordType): ByteArray {
        val payload = listOf(DataChunk(id, 4), DataChunk(RecordType.getCode(mode), 1))
        return buildParams(C2AppAction.APP_RECORD_RESUME_REQ, payload)
    }


    fun buildBleRateTest(onOff: Int): ByteArray {
        return buildParams(C2AppAction.APP_BLE_RATE_TEST_IND, listOf(DataChunk(onOff, 1)))
    }

    fun buildDepair(eraser: Boolean): ByteArray {
        return buildParams(C2AppAction.APP_DEPAIR_REQ, listOf(DataChunk(if (eraser) 1 else 0, 1)))
    }

    fun buildRecordStop(): ByteArray {
        val payload = listOf<DataChunk>()
        return buildParams(C2AppAction.APP_RECORD_STOP_REQ, payload)
    }

    //Message sent to request synchronization of recording data.
    fun buildSyncRecFileStart(chunkOffset: Int, startPage: Int, pageSize: Int): ByteArray {
        // Pages are scaled by 80, and startPage is one-based: startPage 3 with pageSize 2 gives an
        // offset of (3 - 1) * 80 = 160 and a length of 2 * 80 = 160. startPage 0 would give a
        // negative offset of -80.
        val payload = listOf(DataChunk(chunkOffset, 4), DataChunk((startPage - 1) * 80, 4), DataChunk(pageSize * 80, 4))
        return buildParams(C2AppAction.APP_SYNC_REC_FILE_START_REQ, payload)
    }

    fun buildSyncRecFileStop(): ByteArray {
        return buildParams(C2AppAction.APP_SYNC_REC_FILE_STOP_IND, listOf())
    }

    //Message sent to delete a recorded session file
    fun buildSyncRecFileDel(id: Int): ByteArray {
        return buildParams(C2AppAction.APP_SYNC_REC_FILE_DEL_IND, listOf(DataChunk(id, 4)))
    }

    //Message sent to request record session information
    fun buildGetRecSessions(startId: Int, endId: Int): ByteArray {
        // Sessions are requested with a trailing 0 byte; buildGetRecSessionsAlt differs only in
        // sending 1 there.
        return buildParams(C2AppAction.APP_GET_REC_SESSIONS_REQ, listOf(DataChunk(startId, 4), DataChunk(endId, 4), DataChunk(0, 1)))
    }

    fun buildGetRecSessionsAlt(startId: Int, endId: Int): ByteArray {
        return buildParams(C2AppAction.APP_GET_REC_SESSIONS_REQ, listOf(DataChunk(startId, 4), DataChunk(endId, 4), DataChunk(1, 1)))
    }

    fun buildFotaPush(otaData: OtaPushData): ByteArray {
        logDebug("vb", "start ota.............. " + otaData.toString())
        // Each version string is split into its first character, sent as its character code in one
        // byte, and the rest, parsed as a decimal number into three bytes; "A100" gives 65 and
        // 100. An empty version throws on [0], and a non-numeric remainder throws
        // NumberFormatException.
        val fromPrefix = otaData.fromVersion[0]
        val toPrefix = otaData.toVersion[0]
        var payload = listOf(DataChunk(otaData.uid, 4), DataChunk(fromPrefix.toInt(), 1), DataChunk(otaData.fromVersion.substring(1).toInt(), 3), DataChunk(toPrefix.toInt(), 1), DataChunk(otaData.toVersion.substring(1).toInt(), 3), DataChunk(otaData.fileSize, 4), DataChunk(otaData.crc, 2))
        return buildParams(C2AppAction.APP_FOTA_PUSH_IND, payload)
    }

    fun buildOtaPack(index: Int, size: Int, lastSize: Int, data: ByteArray): ByteArray {
        // size is not encoded; only the index, lastSize and the raw data follow the type 3 header.
        val payload = listOf(DataChunk(index, 4), DataChunk(lastSize, 1), DataChunk(data))
        return buildParams(C2AppAction.OTA_PACK, payload)
    }

    fun buildFotaPackFin(status: Int, data: Int): ByteArray {
        val payload = listOf(DataChunk(status, 4), DataChunk(data, 1))
        return buildParams(C2AppAction.APP_FOTA_PACK_FIN_IND, payload)
    }

    fun buildSyncStatFile(date: Int): ByteArray {
        val payload = listOf(DataChunk(date, 4))
        logDebug("BuriedPoint request = $date")
        return buildParams(C2AppAction.APP_SYNC_STAT_FILE_REQ, payload)
    }


    private fun buildParams(action: C2AppAction, params: List<DataChunk>): ByteArray {
        var paramsLog = StringBuilder()
        for (p in params) {
            paramsLog.append(p.intValue).append(" | ")
        }

        logDebug("vb", "===========buildParams $action.name params = $paramsLog==============")
        val chunks = ArrayList<DataChunk>()
        // Type 1 actions carry a type byte and a 2-byte value; type 3 only the type byte
        when (action.type) {
            1 -> {
                chunks.add(DataChunk(action.type, 1))
                chunks.add(DataChunk(action.value, 2))
            }

            3 -> {
                chunks.add(DataChunk(action.type, 1))
            }
        }
        // Fields go after the header in the order each builder listed them, so changing a payload
        // list changes the byte layout sent to the device.
        chunks.addAll(params)
        return ByteUtil.buildParams(chunks)

    }
}
