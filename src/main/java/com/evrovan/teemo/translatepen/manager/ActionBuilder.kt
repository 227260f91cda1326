/*
 * Builds the byte commands the app sends to the pen. Most commands start from create, which makes
 * a zero-filled 20-byte frame whose first two bytes hold the ActionApp code from
 * ByteUtil.toByteArray; each method then copies its fields to fixed offsets and leaves every
 * unused byte zero. The OTA and AMR data chunks skip create, get no command code and are sized to
 * their payload. The download layout depends on the pen model that UserManager reports at call
 * time.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.crc.CRC16Util
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.printByteArray
import com.evrovan.teemo.translatepen.util.ByteUtil

class ActionBuilder {

    /**
     * The frame length is fixed at 20 and the code takes bytes 0-1, so every payload starts at
     * offset 2 and has at most 18 bytes.
     */
    private fun create(action: ActionApp): ByteArray {
        d(action.toString())
        val bytes: ByteArray = ByteArray(20)
        val cmd: ByteArray = ByteUtil.toByteArray(action.value, 2)
        System.arraycopy(cmd, 0, bytes, 0, cmd.size)
        return bytes
    }

    /**
     * Bytes 2-5 get the fixed values 01 01 03 00 and the token follows from offset 6; a null token
     * leaves bytes 6-19 zero.
     */
    fun ackInfo(token: ByteArray?): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_SEND_APP_CAPACITIES_CNF)
        bytes[2] = 0x01
        bytes[3] = 0x01
        bytes[4] = 0x03
        bytes[5] = 0x00
        token?.let {
            System.arraycopy(token, 0, bytes, 6, token.size)
        }
        return bytes
    }

    fun startRealtime(): ByteArray = create(ActionApp.APP_RECORD_REALTIME_START)

    fun stopRealtime(): ByteArray = create(ActionApp.APP_RECORD_REALTIME_STOP)

    fun stopRecord(): ByteArray = create(ActionApp.APP_RECORD_STOP_IND)

    fun pauseRecord(): ByteArray = create(ActionApp.APP_RECORD_PAUSE_IND)

    fun startSimultaneous(): ByteArray = create(ActionApp.APP_START_SIMULTANEOUS)

    fun stopSimultaneous(): ByteArray = create(ActionApp.APP_STOP_SIMULTANEOUS)

    fun getFreeSize(): ByteArray = create(ActionApp.APP_GET_FREE_SIZE_REQ)

    fun getIfLight(): ByteArray = create(ActionApp.APP_GET_LED_HIDE)

    /**
     * The 2-byte hide field fills bytes 2-3, and bytes 4-19 stay zero.
     */
    fun setIfLight(hide: Int): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_SET_LED_HIDE)
        val hideArray = ByteUtil.toByteArray(hide, 2)
        System.arraycopy(hideArray, 0, bytes, 2, hideArray.size)
        return bytes
    }

    /**
     * The token goes straight after the command code at offset 2; with a null token the frame is
     * the bare command.
     */
    fun disconnectDevice(token: ByteArray?): ByteArray {
        val bytes = create(ActionApp.APP_DISCONNECT_DEVICE_IND)
        token?.let { t ->
            System.arraycopy(t, 0, bytes, 2, t.size)
        }
        return bytes
    }

    /**
     * Layout: the session id fills bytes 2-5 and the file id fills bytes 6-7.
     */
    fun finishFile(sessionId: Int, fileId: Int): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_RECORD_FINISH_FILE)
        val sessionIdArray: ByteArray = ByteUtil.toByteArray(sessionId, 4)
        val fileIdArray: ByteArray = ByteUtil.toByteArray(fileId, 2)
        System.arraycopy(sessionIdArray, 0, bytes, 2, sessionIdArray.size)
        System.arraycopy(fileIdArray, 0, bytes, 6, fileIdArray.size)
        return bytes
    }

    /**
     * pageSize is written as a one-byte field at offset 2.
     */
    fun testSpeed(pageSize: Int): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_TEST_SPEED)
        val pageSizeArray: ByteArray = ByteUtil.toByteArray(pageSize, 1)
        System.arraycopy(pageSizeArray, 0, bytes, 2, pageSizeArray.size)
        return bytes
    }

    /**
     * The session id fills bytes 2-5; getSessions and getFiles use this same layout under their
     * own codes.
     */
    fun finishSession(sessionId: Int): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_RECORD_FINISH_SESSION)
        val sessionIdArray: ByteArray = ByteUtil.toByteArray(sessionId, 4)
        System.arraycopy(sessionIdArray, 0, bytes, 2, sessionIdArray.size)
        return bytes
    }

    fun getSessions(sessionId: Int): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_RECORD_GET_SESSIONS)

        val sessionIdArray: ByteArray = ByteUtil.toByteArray(sessionId, 4)
        System.arraycopy(sessionIdArray, 0, bytes, 2, sessionIdArray.size)
        return bytes
    }

    fun getStatus(): ByteArray = create(ActionApp.APP_RECORD_GET_STATUS)

    fun stopDownload(): ByteArray = create(ActionApp.APP_RECORD_DOWNLOAD_STOP)

    fun startKSX(): ByteArray {
        return create(ActionApp.APP_RECORD_PRE_START_KSX_IND)
    }

    fun restoreSettings(token: ByteArray?): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_RESTORE_FACTORY_SETTINGS_REQ)
        token?.let {
            System.arraycopy(token, 0, bytes, 2, token.size)
        }
        return bytes
    }

    fun getFiles(sessionId: Int): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_RECORD_GET_FILES)
        val sessionIdArray: ByteArray = ByteUtil.toByteArray(sessionId, 4)
        System.arraycopy(sessionIdArray, 0, bytes, 2, sessionIdArray.size)
        return bytes
    }

    /**
     * Model "tr2" gets the session (bytes 2-5), the file (6-7) and a 3-byte start (8-10), and end
     * is not written. Every other model gets a 4-byte start (8-11) and a 4-byte end (12-15). With
     * the default end = 0, the end bytes stay zero on both paths.
     */
    fun download(sessionId: Int, fileId: Int, start: Int, end: Int = 0): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_RECORD_DOWNLOAD_FILE)
        if (UserManager.getInstance().getPenModel() == "tr2") {
            val sessionIdArray: ByteArray = ByteUtil.toByteArray(sessionId, 4)
            val fileIdArray: ByteArray = ByteUtil.toByteArray(fileId, 2)
            val startArray: ByteArray = ByteUtil.toByteArray(start, 3)
            System.arraycopy(sessionIdArray, 0, bytes, 2, sessionIdArray.size)
            System.arraycopy(fileIdArray, 0, bytes, 6, fileIdArray.size)
            System.arraycopy(startArray, 0, bytes, 8, startArray.size)
        } else {
            val sessionIdArray: ByteArray = ByteUtil.toByteArray(sessionId, 4)
            val fileIdArray: ByteArray = ByteUtil.toByteArray(fileId, 2)
            val startArray: ByteArray = ByteUtil.toByteArray(start, 4)
            val endArray: ByteArray = ByteUtil.toByteArray(end, 4)
            System.arraycopy(sessionIdArray, 0, bytes, 2, sessionIdArray.size)
            System.arraycopy(fileIdArray, 0, bytes, 6, fileIdArray.size)
            System.arraycopy(startArray, 0, bytes, 8, startArray.size)
            System.arraycopy(endArray, 0, bytes, 12, endArray.size)
            d("sessionId = $sessionId start = $start startid = ${startArray.contentToString()}")
        }

        return bytes
    }

    /**
     * This uses the same code as stopRecord, so both methods produce identical frames.
     */
    fun stop(): ByteArray {
        return create(ActionApp.APP_RECORD_STOP_IND)
    }

    fun getSSN(): ByteArray {
        return create(ActionApp.ORDER_APP_GET_SNN_NO)
    }

    /**
     * Packs uid, both versions, the file size and the crc into bytes 2-19. Each version string
     * splits into its first character, sent as its one-byte char code, and the rest, parsed as a
     * decimal number into 3 bytes. For example, "V123" gives the code of 'V' and then 123.
     */
    fun sendRequestUploadOTA(data: OtaPushData): ByteArray {
        val bytes: ByteArray = create(ActionApp.ORDER_APP_FOTA_PUSH_IND)

        val sb = ArrayList<ByteArray>()
        val fromPrefix: Char = data.fromVersion[0]
        val toPrefix: Char = data.toVersion[0]
        // An empty version string throws at the index, and a non-numeric remainder throws
        // NumberFormatException from toInt.
        val MPUSoftVersion = data.fromVersion.substring(1).toInt()
        val ModSoftVersion = data.toVersion.substring(1).toInt()

        sb.add(ByteUtil.toByteArray(data.uid, 4))
        sb.add(ByteUtil.toByteArray(fromPrefix.toInt(), 1))
        sb.add(ByteUtil.toByteArray(MPUSoftVersion, 3))
        sb.add(ByteUtil.toByteArray(toPrefix.toInt(), 1))
        sb.add(ByteUtil.toByteArray(ModSoftVersion, 3))
        sb.add(ByteUtil.toByteArray(data.fileSize, 4))
        sb.add(ByteUtil.toByteArray(data.crc, 2))


        // Fields are laid end to end in list order after the command code: 4+1+3+1+3+4+2 = 18
        // bytes, which exactly fill indices 2 to 19.
        var startIndex = 2
        sb.forEach {
            System.arraycopy(it, 0, bytes, startIndex, it.size)
            startIndex += it.size
        }
        e("cmd = ${printByteArray(bytes)}")
        return bytes
    }

    /**
     * Builds one OTA data chunk with no command code: a 3-byte index, a 1-byte dataSize, an
     * optional 2-byte CRC, then the raw data. For 128 data bytes with crc16 set, the chunk is 6 +
     * 128 = 134 bytes long.
     */
    fun uploadOTA(index: Int, crc16: Int?, dataSize: Int, data: ByteArray): ByteArray {
        val size = (if (crc16 == null) 4 else 6) + data.size
        val bytes: ByteArray = ByteArray(size)

        val indexArray = ByteUtil.toByteArray(index, 3)

        System.arraycopy(indexArray, 0, bytes, 0, indexArray.size)
        var startIndex = indexArray.size

        val dataSizeArray = ByteUtil.toByteArray(dataSize, 1)
        System.arraycopy(dataSizeArray, 0, bytes, startIndex, dataSizeArray.size)
        startIndex += dataSizeArray.size

        // This block only checks whether crc16 is null. The value it writes is CRC16Util.calcCRC
        // over data and dataSize, not the crc16 argument.
        crc16?.takeIf { true }?.let {
            val crcArray = ByteUtil.toByteArray(CRC16Util.calcCRC(data, dataSize), 2)
            System.arraycopy(crcArray, 0, bytes, startIndex, crcArray.size)
            startIndex += crcArray.size
        }

        System.arraycopy(data, 0, bytes, startIndex, data.size)

        return bytes
    }

    /**
     * uid fills bytes 2-5 and ret goes to byte 14, so bytes 6-13 stay zero.
     */
    fun uploadOTAFinish(uid: Int, ret: Int = 0): ByteArray {
        val bytes: ByteArray = create(ActionApp.ORDER_APP_FOTA_PACKAGES_FINISH)
        val uidArray: ByteArray = ByteUtil.toByteArray(uid, 4)
        val retArray: ByteArray = ByteUtil.toByteArray(ret, 1)
        System.arraycopy(uidArray, 0, bytes, 2, uidArray.size)
        System.arraycopy(retArray, 0, bytes, 14, retArray.size)
        return bytes
    }

    /**
     * The fields end at byte 11, so bytes 12-19 of the frame stay zero.
     */
    fun amrPlayRequest(uid: Int, fileSize: Int, frameSize: Int): ByteArray {
        d("@@@Amr amrPlayRequest uid=$uid, fileSize=$fileSize, frameSize=$frameSize")

        val bytes: ByteArray = create(ActionApp.APP_AMR_PLAY_REQ)

        // UID (4 byte)
        val uidArray = ByteUtil.toByteArray(uid, 4)
        System.arraycopy(uidArray, 0, bytes, 2, uidArray.size)

        // File Size(4 byte)
        val sizeArray = ByteUtil.toByteArray(fileSize, 4)
        System.arraycopy(sizeArray, 0, bytes, 6, sizeArray.size)

        // Frame size(2 byte)
        val frameSizeArray = ByteUtil.toByteArray(frameSize, 2)
        System.arraycopy(frameSizeArray, 0, bytes, 10, frameSizeArray.size)
        return bytes
    }

    fun amrStopInd(uid: Int): ByteArray {
        val bytes: ByteArray = create(ActionApp.APP_AMR_STOP_IND)
        // UID (4 byte)
        val uidArray = ByteUtil.toByteArray(uid, 4)
        System.arraycopy(uidArray, 0, bytes, 2, uidArray.size)
        return bytes
    }

    //Amr data upload order
    fun uploadAmr(offset: Int, dataSize: Int, data: ByteArray): ByteArray {
        d("@@@Amr upload offset=$offset, dataSize=$dataSize")

        // The chunk length comes from data.size alone; dataSize is written as given and never
        // compared with it. For example, 100 data bytes give a 104-byte chunk.
        val size = 4 + data.size
        val bytes: ByteArray = ByteArray(size)      // "4" means header size(3-byte offset + 1-byte size)
        var startIndex = 0

        // offset (16M, 3 byte)
        val offsetArray = ByteUtil.toByteArray(offset, 3)
        System.arraycopy(offsetArray, 0, bytes, startIndex, offsetArray.size)
        startIndex += offsetArray.size

        // data size(1 byte)
        val dataSizeArray = ByteUtil.toByteArray(dataSize, 1)
        System.arraycopy(dataSizeArray, 0, bytes, startIndex, dataSizeArray.size)
        startIndex += dataSizeArray.size

        // data(n byte)
        System.arraycopy(data, 0, bytes, startIndex, data.size)
        return bytes
    }
}
