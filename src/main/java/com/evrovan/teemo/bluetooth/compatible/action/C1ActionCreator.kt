/*
 * Builds the byte commands the app sends to a C1 device, one builder per operation, each returned
 * as a fresh array. Most builders start from buildCommand, which gives a 20-byte zeroed frame (80
 * bytes in one case) carrying a C1ActionApp opcode in bytes 0–1. Each builder then copies its
 * fixed-width integer fields into set offsets through ByteUtil.intToBytes. buildPacket and
 * buildAmrUpload are different: they carry no opcode and instead frame a variable-length data
 * block behind a short header.
 */
package com.evrovan.teemo.bluetooth.compatible.action

import com.evrovan.checksum.Checksum
import com.evrovan.teemo.bluetooth.compatible.action.C1ActionCreator.C1ActionApp.*
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil
import java.util.Arrays

/**
 * 构建C1的 packages
 */
object C1ActionCreator {


    /**
     * Every opcode-based builder goes through here, so the opcode always occupies bytes 0–1 and
     * any byte not written later stays zero. The len argument is only changed by
     * buildCapacitiesCnf.
     */
    private fun buildCommand(type: C1ActionApp, len: Int = 20): ByteArray {
        logDebug(this,type.toString())
        val data = ByteArray(len)
        val codeBytes = ByteUtil.intToBytes(type.value, 2)
        System.arraycopy(codeBytes, 0, data, 0, codeBytes.size)
        return data
    }

    /**
     * 初始化数据，压力反馈等
     *
     */
    fun buildCapacitiesCnf(data: ByteArray?, data1: ByteArray?): ByteArray {
        // When data1 is present the frame grows to 80 bytes so that data1 fits from byte 10.
        // Without it, 20 bytes is enough. System.arraycopy throws if a source overruns the frame,
        // so data1 can be at most 70 bytes and data at most 14 bytes for a 20-byte frame.
        val len = if (data1 == null) 20 else 80

        val ret = buildCommand(APP_SEND_APP_CAPACITIES_CNF, len)

        ret[2] = 1//capacity
        ret[3] = 0x01//opCode
        ret[4] = 0x03//length
        ret[5] = 0x00 //value

        if (data != null) {
            System.arraycopy(data, 0, ret, 6, data.size)//value
        }

        // These two bytes are written after data is copied from byte 6, so they overwrite any
        // third or fourth byte of data.
        ret[8] = 0x01//mic_feature
        ret[9] = 0x01//status

        if (data1 != null) {
            System.arraycopy(data1, 0, ret, 10, data1.size)//value
        }


        return ret
    }

    fun buildRealtimeStart(recordType: RecordType): ByteArray {
        val ret = buildCommand(APP_RECORD_REALTIME_START)
        // The record type code is a single byte at offset 2, right after the opcode.
        val b1 = ByteUtil.intToBytes(RecordType.getCode(recordType), 1)
        System.arraycopy(b1, 0, ret, 2, b1.size)
        return ret
    }

    fun buildRecordStop(): ByteArray {
        return buildCommand(APP_RECORD_STOP_IND)
    }

    fun buildRecordPause(): ByteArray {
        return buildCommand(APP_RECORD_PAUSE_IND)
    }

    fun buildStartSimultaneous(): ByteArray {
        return buildCommand(APP_START_SIMULTANEOUS)
    }

    fun buildStopSimultaneous(): ByteArray {
        return buildCommand(APP_STOP_SIMULTANEOUS)
    }

    fun buildGetFreeSize(): ByteArray {
        return buildCommand(APP_GET_FREE_SIZE_REQ)
    }

    fun buildGetUserSet(): ByteArray {
        return buildCommand(APP_GET_USER_SET)
    }

    /**
     * 设置录音状态灯是否隐藏
     *
     */
    fun buildSetLedHide(value: Int): ByteArray {
        val ret = buildCommand(APP_SET_LED_HIDE)
        // Only the low single byte of value is sent, at offset 2. buildSetRecordType and
        // buildSetRecordMode use the same layout.
        val data = ByteUtil.intToBytes(value, 1)
        System.arraycopy(data, 0, ret, 2, data.size)
        return ret
    }

    /**
     * 设置录音类型
     *
     */
    fun buildSetRecordType(value: Int): ByteArray {
        val ret = buildCommand(APP_SET_RECORD_TYPE)
        val data = ByteUtil.intToBytes(value, 1)
        System.arraycopy(data, 0, ret, 2, data.size)
        return ret
    }

    /**
     * 设置录音模式
     *
     */
    fun buildSetRecordMode(mode: Int): ByteArray {
        val ret = buildCommand(APP_SET_RECORD_MODE)
        val data = ByteUtil.intToBytes(mode, 1)
        System.arraycopy(data, 0, ret, 2, data.size)
        return ret
    }

    /**
     * 断开设备的时候调用
     *
     */
    fun buildDisconnectDevice(bleMac: ByteArray?, cause: Int): ByteArray {
        val ret = buildCommand(APP_DISCONNECT_DEVICE_IND)

        if (bleMac != null) {
            System.arraycopy(bleMac, 0, ret, 2, bleMac.size)
        }

        // The one-byte cause goes at offset 4. It is written after bleMac, so byte 4 always holds
        // the cause.
        val b1 = ByteUtil.intToBytes(cause, 1)
        System.arraycopy(b1, 0, ret, 4, b1.size)

        return ret
    }

    /**
     * 结束当前文件
     *
     */
    fun buildFinishFile(sessionId: Int, fileId: Int): ByteArray {
        val ret = buildCommand(APP_RECORD_FINISH_FILE)

        // Layout: sessionId in bytes 2–5, fileId in bytes 6–7.
        val b1 = ByteUtil.intToBytes(sessionId, 4)
        val b2 = ByteUtil.intToBytes(fileId, 2)

        System.arraycopy(b1, 0, ret, 2, b1.size)
        System.arraycopy(b2, 0, ret, 6, b2.size)

        return ret
    }

    fun buildTestSpeed(time: Int): ByteArray {
        val ret = buildCommand(APP_TEST_SPEED)
        // The time value is sent as one byte at offset 2.
        val b1 = ByteUtil.intToBytes(time, 1)
        System.arraycopy(b1, 0, ret, 2, b1.size)
        return ret
    }

    /**
     * 结束当前Session
     *
     */
    fun buildFinishSession(sessionId: Int): ByteArray {
        val ret = buildCommand(APP_RECORD_FINISH_SESSION)

        // Layout: sessionId in bytes 2–5. buildGetSessions puts its offset in the same place.
        val b1 = ByteUtil.intToBytes(sessionId, 4)

        System.arraycopy(b1, 0, ret, 2, b1.size)

        return ret
    }

    /**
     * 获取笔上保存的sessions
     *
     */
    fun buildGetSessions(offset: Int): ByteArray {
        val ret = buildCommand(APP_RECORD_GET_SESSIONS)

        val b1 = ByteUtil.intToBytes(offset, 4)

        System.arraycopy(b1, 0, ret, 2, b1.size)
        return ret
    }

    /**
     * 停止下载
     *
     */
    fun buildDownloadStop(): ByteArray {
        return buildCommand(APP_RECORD_DOWNLOAD_STOP)
    }

    /**
     * 准备实时下载ksx文件
     *
     */
    fun buildPreStartKsx(): ByteArray {
        return buildCommand(APP_RECORD_PRE_START_KSX_IND)
    }

    /**
     * 获取笔上文件
     *
     */
    fun buildGetFiles(sessionId: Int, recordType: RecordType): ByteArray {
        val ret = buildCommand(APP_RECORD_GET_FILES)

        // Layout: sessionId in bytes 2–5, record type code at byte 6.
        val b1 = ByteUtil.intToBytes(sessionId, 4)
        val b2 = ByteUtil.intToBytes(RecordType.getCode(recordType), 1)

        System.arraycopy(b1, 0, ret, 2, b1.size)
        System.arraycopy(b2, 0, ret, 6, b2.size)

        return ret
    }

    /**
     * 下载文件
     *
     * @param sessionId 文件session
     * @param fileId    文件序号
     * @param start     开始点
     * @param recordType 录音类型
     */
    fun buildDownloadFile(sessionId: Int, fileId: Int, start: Int, start_id: Int, recordType: RecordType): ByteArray {

        val ret = buildCommand(APP_RECORD_DOWNLOAD_FILE)

        // The pen model picks the frame layout. The "tr2" layout sends a 3-byte start in bytes
        // 8–10 and ignores start_id and recordType. Every other model gets a 4-byte start in bytes
        // 8–11, start_id in 12–15 and the type code at byte 16.
        if(UserManager.getInstance().penModel == "tr2" ){
            val b1 = ByteUtil.intToBytes(sessionId, 4)
            val b2 = ByteUtil.intToBytes(fileId, 2)
            val b3 = ByteUtil.intToBytes(start, 3)

            System.arraycopy(b1, 0, ret, 2, b1.size)
            System.arraycopy(b2, 0, ret, 6, b2.size)
            System.arraycopy(b3, 0, ret, 8, b3.size)
        }else{
            val b1 = ByteUtil.intToBytes(sessionId, 4)
            val b2 = ByteUtil.intToBytes(fileId, 2)
            val b3 = ByteUtil.intToBytes(start, 4)
            val b4 = ByteUtil.intToBytes(start_id, 4)
            val b5 = ByteUtil.intToBytes(RecordType.getCode(recordType), 1)

            System.arraycopy(b1, 0, ret, 2, b1.size)
            System.arraycopy(b2, 0, ret, 6, b2.size)
            System.arraycopy(b3, 0, ret, 8, b3.size)
            System.arraycopy(b4, 0, ret, 12, b4.size)
            System.arraycopy(b5, 0, ret, 16, b5.size)
            logDebug(this,"sessionId = $sessionId start = $start startid = ${Arrays.toString(b3)}" )
        }

        return ret
    }


    /**
     * 获取SNN
     *
     */
    fun buildGetSnnNo(): ByteArray {
        return buildCommand(ORDER_APP_GET_SNN_NO)
    }

    fun buildFotaPush(data: OtaPushData): ByteArray {
        val result = buildCommand(ORDER_APP_FOTA_PUSH_IND)
        var pos = 2
        val packList = ArrayList<ByteArray>()
        // Each version string is read as one leading character followed by a decimal number. For
        // example, "V102" gives the character code of 'V' in one byte and 102 in three bytes. An
        // empty string throws at [0], and a non-numeric remainder makes Integer.valueOf throw
        // NumberFormatException.
        var fromVersion = data.fromVersion
        var toVersion = data.toVersion
        val b1 = fromVersion[0]
        val b2 = toVersion[0]
        fromVersion = fromVersion.substring(1)
        toVersion = toVersion.substring(1)
        val v1 = Integer.valueOf(fromVersion)!!
        val v2 = Integer.valueOf(toVersion)!!
        // Fields are appended in order from byte 2: uid 4, from-char 1, from-version 3, to-char 1,
        // to-version 3, fileSize 4, crc 2. That is 18 bytes, ending exactly at byte 20 of the
        // frame.
        packList.add(ByteUtil.intToBytes(data.uid, 4))
        packList.add(ByteUtil.intToBytes(b1.toInt(), 1))
        packList.add(ByteUtil.intToBytes(v1, 3))
        packList.add(ByteUtil.intToBytes(b2.toInt(), 1))
        packList.add(ByteUtil.intToBytes(v2, 3))
        packList.add(ByteUtil.intToBytes(data.fileSize, 4))
        packList.add(ByteUtil.intToBytes(data.crc, 2))

        for (byteArray in packList) {
            System.arraycopy(byteArray, 0, result, pos, byteArray.size)
            pos += byteArray.size
        }
        logError(this, "cmd = ${bytesToHex(this,result)}")
        return result
    }

    /**
     * 打包packages
     *
     * @param index    是packages的index
     * @param checksum 不为null时附加数据段的校验和
     * @param lenght   数据段的长度
     * @param data     数据data
     *
     * @return 打包好的byte数组
     */
    fun buildPacket(index: Int, checksum: Int?, lenght: Int, data: ByteArray): ByteArray {
        // Only the nullness of checksum matters. A non-null value adds two header bytes, and the
        // stored checksum is recomputed from data by Checksum.compute rather than taken from the
        // argument.
        val result = if (checksum == null) {
            ByteArray(data.size + 4)
        } else {
            ByteArray(data.size + 6)
        }

        var pos = 0
        // The header is a 3-byte index, then a 1-byte length, then the optional 2-byte checksum,
        // then data. For 16 data bytes with a checksum: index 0–2, length 3, checksum 4–5, data
        // 6–21, giving 22 bytes in all.
        val b1 = ByteUtil.intToBytes(index, 3)

        System.arraycopy(b1, 0, result, pos, b1.size)
        pos += b1.size

        val b2 = ByteUtil.intToBytes(lenght, 1)
        System.arraycopy(b2, 0, result, pos, b2.size)
        pos += b2.size

        if (checksum != null) {

            // The checksum covers the first lenght bytes of data, so lenght can differ from
            // data.size when only part of the block is meant to be checked.
            val checksuemValue = Checksum.compute(data, lenght)
            val b3 = ByteUtil.intToBytes(checksuemValue, 2)
            System.arraycopy(b3, 0, result, pos, b3.size)
            pos += b3.size

        }

        System.arraycopy(data, 0, result, pos, data.size)

        return result
    }

    /**
     * 所有 packages 发送完成
     *
     */
    fun buildFotaPackagesFinish(uid: Int, crc: Int): ByteArray {
        val result = buildCommand(ORDER_APP_FOTA_PACKAGES_FINISH)
        // uid goes in bytes 2–5 and a single crc byte at 14. Bytes 6–13 stay zero from
        // buildCommand.
        val b1 = ByteUtil.intToBytes(uid, 4)
        val b2 = ByteUtil.intToBytes(crc, 1)

        System.arraycopy(b1, 0, result, 2, b1.size)
        //6~13字节留空
        System.arraycopy(b2, 0, result, 14, b2.size)

        return result
    }

    /**
     * 请求播放amr文件
     *
     * @param amrUid      amr文件的uid
     * @param amrFileSize amr文件的大小
     * @param frameSize   一帧的数据大小
     *
     * @return amr数据打包
     */
    fun buildAmrPlayRequest(amrUid: Int, amrFileSize: Int, frameSize: Int): ByteArray {

        logDebug(this,"@@@Amr amrPlayRequest uid=" + amrUid + ", fileSize=" + amrFileSize + ", frameSize=" + frameSize)

        val result = buildCommand(APP_AMR_PLAY_REQ)

        // Layout: amrUid in bytes 2–5, amrFileSize in bytes 6–9, frameSize in bytes 10–11.
        val b1 = ByteUtil.intToBytes(amrUid, 4)
        val b2 = ByteUtil.intToBytes(amrFileSize, 4)
        val b3 = ByteUtil.intToBytes(frameSize, 2)

        System.arraycopy(b1, 0, result, 2, b1.size)
        System.arraycopy(b2, 0, result, 6, b2.size)
        System.arraycopy(b3, 0, result, 10, b3.size)

        return result
    }

    fun buildAmrStop(uid: Int): ByteArray {
        val cmd = buildCommand(APP_AMR_STOP_IND)
        // The uid goes in bytes 2–5, matching the uid position in buildAmrPlayRequest.
        val b = ByteUtil.intToBytes(uid, 4)
        System.arraycopy(b, 0, cmd, 2, b.size)
        return cmd
    }

    /**
     * 打包amr上传数据
     *
     * @param offset       偏移值
     * @param blockDataLen data数据的长度
     * @param data         data数据内容
     *
     * @return amr数据打包
     */
    fun buildAmrUpload(offset: Int, blockDataLen: Int, data: ByteArray): ByteArray {

        logDebug(this,"@@@Amr upload offset=$offset, dataSize=$blockDataLen")

        // The framing matches buildPacket without a checksum: a 3-byte offset, a 1-byte length,
        // then the data, with no opcode. Four bytes of data give an 8-byte array.
        val result = ByteArray(data.size + 4)

        var pos = 0
        val b1 = ByteUtil.intToBytes(offset, 3)
        System.arraycopy(b1, 0, result, pos, b1.size)
        pos += b1.size

        val b2 = ByteUtil.intToBytes(blockDataLen, 1)
        System.arraycopy(b2, 0, result, pos, b2.size)
        pos += b2.size

        System.arraycopy(data, 0, result, pos, data.size)

        return result
    }


    /**
     * Each value is written as the 2-byte opcode at the start of a command frame. The codes run
     * without gaps from 0x02 to 30; entries switch from hex to decimal notation at 15, right after
     * 0x0E.
     */
    enum class C1ActionApp(val value: Int) {
        APP_RECORD_STOP_IND(0x02),//停止录音
        APP_RECORD_PAUSE_IND(0x03),//暂停录音
        APP_RECORD_RESUME_IND(0x04),//继续录音
        APP_RECORD_GET_STATUS(0x05),//获取笔的状态
        APP_RECORD_GET_SESSIONS(0x06),//获取本地Sessions
        APP_RECORD_GET_FILES(0x07),//根据seesionid获取到本地的文件
        APP_RECORD_DOWNLOAD_FILE(0x08),//下载录音文件
        APP_RECORD_DOWNLOAD_STOP(0x09),//停止下载录音文件
        APP_RECORD_REALTIME_START(0x0A),//开始实时传输
        /**
         * No builder here uses this code; its comment says the phone does not send it.
         */
        APP_RECORD_REALTIME_STOP(0x0B),//结束实时传输 （手机不需要发）
        APP_RECORD_FINISH_FILE(0x0C),//结束当前文件录制
        APP_RECORD_FINISH_SESSION(0x0D),//结束当前session
        APP_SEND_APP_CAPACITIES_CNF(0x0E),//启动后发送工程初始化
        ORDER_APP_FOTA_PUSH_IND(15),//固件升级，此包为总同步大包
        ORDER_APP_FOTA_PACKAGES_FINISH(16),
        ORDER_APP_GET_SNN_NO(17),
        APP_TEST_SPEED(18),//传输测速
        APP_START_SIMULTANEOUS(19),//开始同传 (手机 ->笔)
        APP_STOP_SIMULTANEOUS(20),//关闭同传 (手机 ->笔)
        APP_DISCONNECT_DEVICE_IND(21),//断开设备 (手机 ->笔)
        APP_AMR_PLAY_REQ(22),//请求播放amr
        APP_AMR_STOP_IND(23),//请求停止播放amr
        APP_RECORD_PRE_START_KSX_IND(24),//准备手机下载ksx文件

        /**
         * Several entries, this one included, have no builder in this object.
         */
        APP_RESTORE_FACTORY_SETTINGS_REQ(25),//恢复出厂设置
        APP_GET_USER_SET(26),//查询用户配置
        APP_SET_LED_HIDE(27),//是否隐藏灯光
        APP_GET_FREE_SIZE_REQ(28),//剩余空间
        APP_SET_RECORD_TYPE(29),//设置录音类型
        APP_SET_RECORD_MODE(30);//设置录音模式


    }

}
