/*
 * Builds the byte commands sent to a TR2 device. Most commands come from buildCommand, which
 * allocates a zero-filled array, usually 20 bytes, and writes the two-byte opcode from C1ActionApp
 * at offset 0. Each builder then copies its fields, encoded by intToBytes, to fixed offsets and
 * leaves unused bytes as zero. Data chunks use a different frame from buildDataPacket and
 * buildAmrUpload, with no opcode: a three-byte sequence number, a one-byte length, an optional
 * two-byte CRC, then the raw data. The object holds no state.
 */
package com.evrovan.teemo.bluetooth.compatible.tr2

import com.evrovan.checksum.Checksum
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil.intToBytes

object TR2ActionCreator {

    /**
     * Opcode table: value becomes the first two bytes of each command built by buildCommand; for
     * example, APP_RECORD_STOP_IND puts 0x0002 there.
     */
    enum class C1ActionApp(val value: Int) {
        APP_RECORD_STOP_IND(0x0002),
        APP_RECORD_PAUSE_IND(0x0003),
        APP_RECORD_RESUME_IND(0x0004),
        APP_RECORD_GET_STATUS(0x0005),
        APP_RECORD_GET_SESSIONS(0x0006),
        APP_RECORD_GET_FILES(0x0007),
        APP_RECORD_DOWNLOAD_FILE(0x0008),
        APP_RECORD_DOWNLOAD_STOP(0x0009),
        APP_RECORD_REALTIME_START(0x000A),
        APP_RECORD_REALTIME_STOP(0x000B),
        APP_RECORD_FINISH_FILE(0x000C),
        APP_RECORD_FINISH_SESSION(0x000D),
        APP_SEND_APP_CAPACITIES_CNF(0x000E),
        ORDER_APP_FOTA_PUSH_IND(0x000F),
        ORDER_APP_FOTA_PACKAGES_FINISH(0x0010),
        ORDER_APP_GET_SNN_NO(0x0011),
        APP_TEST_SPEED(0x0012),
        APP_START_SIMULTANEOUS(0x0013),
        APP_STOP_SIMULTANEOUS(0x0014),
        APP_DISCONNECT_DEVICE_IND(0x0015),
        APP_AMR_PLAY_REQ(0x0016),
        APP_AMR_STOP_IND(0x0017),
        APP_RECORD_PRE_START_KSX_IND(0x0018),
        APP_RESTORE_FACTORY_SETTINGS_REQ(0x0019),
        APP_GET_USER_SET(0x001A),
        APP_SET_LED_HIDE(0x001B),
        APP_GET_FREE_SIZE_REQ(0x001C),
        APP_SET_RECORD_TYPE(0x001D),
        APP_SET_RECORD_MODE(0x001E),
    }

    /**
     * len must be at least 2 or the arraycopy throws; the remaining bytes stay zero, so an
     * opcode-only command is the opcode followed by zeros.
     */
    private fun buildCommand(cmd: C1ActionApp, len: Int): ByteArray {
        logDebug("$cmd")
        val command: ByteArray = ByteArray(len)
        val cmdData = intToBytes(cmd.value, 2)
        System.arraycopy(cmdData, 0, command, 0, cmdData.size)
        return command
    }

    fun buildCapabilitiesCnf(pickerList: ByteArray?, playList: ByteArray?): ByteArray {
        // The frame is 80 bytes only when a playList is given, which leaves room for up to 70
        // playList bytes from offset 10; a longer list makes arraycopy throw. Without one it stays
        // 20 bytes.
        val command = buildCommand(C1ActionApp.APP_SEND_APP_CAPACITIES_CNF, if (playList == null) 20 else 80)
        command[2] = 1
        command[3] = 1
        command[4] = 3
        command[5] = 0
        // pickerList starts at offset 6; bytes 8 and 9 are set after this copy, so they hold 1
        // whatever pickerList held there.
        if (pickerList != null) {
            System.arraycopy(pickerList, 0, command, 6, pickerList.size)
        }
        command[8] = 1
        command[9] = 1
        if (playList != null) {
            System.arraycopy(playList, 0, command, 10, playList.size)
        }
        return command

    }

    fun buildRealtimeStart(recordType: RecordType): ByteArray {
        val command = buildCommand(C1ActionApp.APP_RECORD_REALTIME_START, 20)
        // The record type's code takes one byte at offset 2; bytes 3 to 19 stay zero.
        val recordTypeData = intToBytes(RecordType.getCode(recordType), 1)
        System.arraycopy(recordTypeData, 0, command, 2, recordTypeData.size)
        return command
    }

    fun buildRecordStop(): ByteArray {
        return buildCommand(C1ActionApp.APP_RECORD_STOP_IND, 20)
    }

    fun buildRecordPause(): ByteArray {
        return buildCommand(C1ActionApp.APP_RECORD_PAUSE_IND, 20)
    }

    fun buildStartSimultaneous(): ByteArray {
        return buildCommand(C1ActionApp.APP_START_SIMULTANEOUS, 20)
    }

    fun buildStopSimultaneous(): ByteArray {
        return buildCommand(C1ActionApp.APP_STOP_SIMULTANEOUS, 20)
    }

    fun buildGetFreeSize(): ByteArray {
        return buildCommand(C1ActionApp.APP_GET_FREE_SIZE_REQ, 20)
    }
    fun buildGetUserSet(): ByteArray {
        return buildCommand(C1ActionApp.APP_GET_USER_SET, 20)
    }

    /**
     * Same one-argument layout as buildSetRecordType and buildSetRecordMode: status is a single
     * byte at offset 2.
     */
    fun buildSetLedHide(status: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_SET_LED_HIDE, 20)
        val statusData = intToBytes(status, 1)
        System.arraycopy(statusData, 0, command, 2, statusData.size)
        return command
    }

    fun buildSetRecordType(status: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_SET_RECORD_TYPE, 20)
        val statusData = intToBytes(status, 1)
        System.arraycopy(statusData, 0, command, 2, statusData.size)
        return command
    }
    fun buildSetRecordMode(status: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_SET_RECORD_MODE, 20)
        val statusData = intToBytes(status, 1)
        System.arraycopy(statusData, 0, command, 2, statusData.size)
        return command
    }


    /**
     * When given, the address bytes start at offset 2; resetType is the single byte at offset 4,
     * and a null address leaves bytes 2 and 3 zero.
     */
    fun buildDisconnectInd(macAddress: ByteArray?, resetType: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_DISCONNECT_DEVICE_IND, 20)
        if (macAddress != null) {
            System.arraycopy(macAddress, 0, command, 2, macAddress.size)
        }
        val resetTypeData = intToBytes(resetType, 1)
        System.arraycopy(resetTypeData, 0, command, 4, resetTypeData.size)
        return command
    }

    /**
     * Layout: opcode 0-1, fileID 2-5, fileFinishTime 6-7.
     */
    fun buildFinishFile(fileID: Int, fileFinishTime: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_RECORD_FINISH_FILE, 20)
        val fileIdData = intToBytes(fileID, 4)
        val fileTimeData = intToBytes(fileFinishTime, 2)
        System.arraycopy(fileIdData, 0, command, 2, fileIdData.size)
        System.arraycopy(fileTimeData, 0, command, 6, fileTimeData.size)
        return command
    }

    fun buildTestSpeed(speedTestType: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_TEST_SPEED, 20)
        val speedTestTypeData = intToBytes(speedTestType, 1)
        System.arraycopy(speedTestTypeData, 0, command, 2, speedTestTypeData.size)
        return command
    }

    fun buildFinishSession(sessionSN: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_RECORD_FINISH_SESSION, 20)
        val sessionSNData = intToBytes(sessionSN, 4)
        System.arraycopy(sessionSNData, 0, command, 2, sessionSNData.size)
        return command
    }

    fun buildGetSessions(fileDate: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_RECORD_GET_SESSIONS, 20)
        val fileDateData = intToBytes(fileDate, 4)
        System.arraycopy(fileDateData, 0, command, 2, fileDateData.size)
        return command
    }

    fun buildDownloadStop(): ByteArray {
        return buildCommand(C1ActionApp.APP_RECORD_DOWNLOAD_STOP, 20)
    }

    fun buildPreStartKsx(): ByteArray {
        return buildCommand(C1ActionApp.APP_RECORD_PRE_START_KSX_IND, 20)
    }

    /**
     * Layout: sessionSN 2-5, then the record type code at 6.
     */
    fun buildGetFiles(sessionSN: Int, recordType: RecordType): ByteArray {
        val command = buildCommand(C1ActionApp.APP_RECORD_GET_FILES, 20)
        val sessionSNData = intToBytes(sessionSN, 4)
        val recordTypeData = intToBytes(RecordType.getCode(recordType), 1)
        System.arraycopy(sessionSNData, 0, command, 2, sessionSNData.size)
        System.arraycopy(recordTypeData, 0, command, 6, recordTypeData.size)
        return command
    }

    /**
     * Layout: fileId 2-5, rId 6-7, startSn 8-10 in three bytes; bytes 11-19 stay zero.
     */
    fun buildDownloadFile(fileId: Int, rId: Int, startSn: Int, length: Int, recordType: RecordType): ByteArray {
        val command = buildCommand(C1ActionApp.APP_RECORD_DOWNLOAD_FILE, 20)
        val fileIdData = intToBytes(fileId, 4)
        val rIdData = intToBytes(rId, 2)
        val startSnData = intToBytes(startSn, 3)
        System.arraycopy(fileIdData, 0, command, 2, fileIdData.size)
        System.arraycopy(rIdData, 0, command, 6, rIdData.size)
        System.arraycopy(startSnData, 0, command, 8, startSnData.size)
        return command
    }

    fun buildGetSnnNo(): ByteArray {
        return buildCommand(C1ActionApp.ORDER_APP_GET_SNN_NO, 20)
    }

    /**
     * Fields are copied back to back from offset 2 in list order and fill the frame exactly:
     * 4+1+3+1+3+4+2 = 18 bytes plus the 2-byte opcode make 20.
     */
    fun buildFotaPush(data: OtaPushData): ByteArray {
        val command = buildCommand(C1ActionApp.ORDER_APP_FOTA_PUSH_IND, 20)
        var start = 2
        val tempArray = mutableListOf<ByteArray>()

        // Each version string is split into its first character, sent as its char code in one
        // byte, and the rest, parsed as an Int and sent in three bytes; for example "A1234" gives
        // 65 and 1234. An empty string, a one-character string or a remainder that toInt cannot
        // parse throws.
        val fwV = data.fromVersion[0]

        val fwSub = data.fromVersion.substring(1)

        val mpV = data.toVersion[0]

        val mpSub = data.toVersion.substring(1)


        tempArray.add(intToBytes(data.uid, 4))
        tempArray.add(intToBytes(fwV.code, 1))
        tempArray.add(intToBytes(fwSub.toInt(), 3))
        tempArray.add(intToBytes(mpV.code, 1))
        tempArray.add(intToBytes(mpSub.toInt(), 3))
        tempArray.add(intToBytes(data.fileSize, 4))
        tempArray.add(intToBytes(data.crc, 2))


        tempArray.forEach {
            System.arraycopy(it, 0, command, start, it.size)
            start += it.size
        }
        logError("cmd = ${bytesToHex(command)}")
        return command
    }

    fun buildDataPacket(
        currentSn: Int,
        currentCrc: Int?,
        length: Int,
        data: ByteArray
    ): ByteArray {
        // The header is 4 bytes (sequence number and length), or 6 when currentCrc is non-null.
        // Its value is never copied and only switches the CRC on; the CRC itself comes from
        // Checksum.calculate on data and length. For 16 data bytes with a CRC, the frame is 22
        // bytes: sequence 0-2, length 3, CRC 4-5, data 6-21.
        val dataSize = if (currentCrc == null) {
            4
        } else {
            6
        }
        val command = ByteArray(data.size + dataSize)
        var index = 0

        val currentSnBytes = intToBytes(currentSn, 3)
        System.arraycopy(currentSnBytes, 0, command, index, currentSnBytes.size)
        index += currentSnBytes.size

        val lengthBytes = intToBytes(length, 1)
        System.arraycopy(lengthBytes, 0, command, index, lengthBytes.size)
        index += lengthBytes.size

        if (currentCrc != null) {
            val crcValue = Checksum.calculate(data, length)
            val crcBytes = intToBytes(crcValue, 2)
            System.arraycopy(crcBytes, 0, command, index, crcBytes.size)
            index += crcBytes.size
        }

        System.arraycopy(data, 0, command, index, data.size)

        return command
    }

    fun buildFotaPackagesFinish(uid: Int, errorCode: Int): ByteArray {
        // uid fills bytes 2-5 and errorCode sits at offset 14, so bytes 6-13 are sent as zero.
        val command = buildCommand(C1ActionApp.ORDER_APP_FOTA_PACKAGES_FINISH, 20)
        val uidData = intToBytes(uid, 4)
        val errorCodeData = intToBytes(errorCode, 1)
        System.arraycopy(uidData, 0, command, 2, uidData.size)
        System.arraycopy(errorCodeData, 0, command, 14, errorCodeData.size)
        return command
    }

    /**
     * Layout: uid 2-5, fileSize 6-9, frameSize 10-11.
     */
    fun buildAmrPlay(uid: Int, fileSize: Int, frameSize: Int): ByteArray {
        logDebug("@@@Amr amrPlayRequest uid=$uid, fileSize=$fileSize, frameSize=$frameSize")
        val command = buildCommand(C1ActionApp.APP_AMR_PLAY_REQ, 20)
        val uidData = intToBytes(uid, 4)
        val fileSizeData = intToBytes(fileSize, 4)
        val frameSizeData = intToBytes(frameSize, 2)
        System.arraycopy(uidData, 0, command, 2, uidData.size)
        System.arraycopy(fileSizeData, 0, command, 6, fileSizeData.size)
        System.arraycopy(frameSizeData, 0, command, 10, frameSizeData.size)
        return command
    }

    /**
     * Only the uid is sent, at bytes 2-5.
     */
    fun buildAmrStop(uid: Int): ByteArray {
        val command = buildCommand(C1ActionApp.APP_AMR_STOP_IND, 20)
        val uidData = intToBytes(uid, 4)
        System.arraycopy(uidData, 0, command, 2, uidData.size)
        return command
    }

    fun buildAmrUpload(currentSn: Int, length: Int, data: ByteArray): ByteArray {
        logDebug("@@@Amr upload offset=$currentSn, dataSize=$length")
        // Same frame as buildDataPacket without a CRC: a fixed 4-byte header, so 100 data bytes
        // give a 104-byte command with the data from offset 4.
        val command = ByteArray(data.size + 4)
        var index = 0

        val currentSnBytes = intToBytes(currentSn, 3)
        System.arraycopy(currentSnBytes, 0, command, index, currentSnBytes.size)
        index += currentSnBytes.size

        val lengthBytes = intToBytes(length, 1)
        System.arraycopy(lengthBytes, 0, command, index, lengthBytes.size)
        index += lengthBytes.size

        System.arraycopy(data, 0, command, index, data.size)

        return command
    }
}
