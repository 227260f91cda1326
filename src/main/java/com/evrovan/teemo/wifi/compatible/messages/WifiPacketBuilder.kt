/*
 * Builds request packets for commands sent to the pen over Wi-Fi. Most methods serialise a request
 * object to JSON with a fresh Gson, encode it as UTF-8, prepend the fixed header through
 * ByteUtil.concatChunks, log both the JSON and the hex, and return the bytes. The object holds no
 * state, so calls need no particular order. The header widths 3, 1, 2 and 2 add up to the 8
 * counted in the total length, so a 20-byte body yields a 28-byte packet with 28 in the first
 * field and 20 in the fourth.
 */
package com.evrovan.teemo.wifi.compatible.messages

import com.google.gson.Gson
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toUtf8Bytes
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.Md5Util
import com.evrovan.teemo.wifi.WifiFileDeleteRequest
import com.evrovan.teemo.wifi.WifiFileDownloadRequest
import com.evrovan.teemo.wifi.WifiFileListRequest
import com.evrovan.teemo.wifi.WifiHandShakeRequest
import com.evrovan.teemo.wifi.WifiSpeedTest
import com.evrovan.teemo.wifi.WifiStopFileDownRequest

// 负责构造笔与手机之间业务协议的字节包。
// 包格式：总长度（包体长度 + 8）、固定值 1、命令号、包体长度、JSON 包体。
object WifiPacketBuilder {

    fun buildHandshakePacket(skipToken: Boolean): ByteArray {
        // The login user is read from the Room database through the application context, and the
        // !! throws if the application instance is not available yet.
        val user = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).userDao().getLoginUser()
        // With skipToken set the token is the empty string; otherwise it is the MD5 of the
        // logged-in user's sgunionid.
        val token = if (skipToken) "" else Md5Util.getStringMd5(user?.sgunionid)
        // Dividing by 1000 turns the milliseconds into whole seconds, so 1700000000123 ms becomes
        // 1700000000.
        val timestamp = System.currentTimeMillis() / 1000L
        val body = Gson().toJson(WifiHandShakeRequest(timestamp, token))
        val bodyBytes = toUtf8Bytes(body)
        this.logDebug("JOHNNIE-TYPE_HANDSHAKE $body")
        // Command number 1 marks the handshake; the body length goes in a two-byte field, so the
        // UTF-8 body has to fit in it.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8 + bodyBytes.size, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(1, 2),
                ByteUtil.DataChunk(bodyBytes.size, 2),
                ByteUtil.DataChunk(bodyBytes)
            )
        )
        this.logDebug("JOHNNIE-TYPE_HANDSHAKE ${this.bytesToHex(dataBytes)}")
        return dataBytes
    }

    fun buildFileListPacket(sessionId: Long): ByteArray {
        // The first request field is always 1 here; only the session id varies between calls.
        val requestData = WifiFileListRequest(1, sessionId)
        val body = Gson().toJson(requestData)
        val bodyBytes = toUtf8Bytes(body)
        this.logDebug("JOHNNIE-TYPE_FILE_LIST $body")
        // File list requests use command number 11.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8 + bodyBytes.size, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(11, 2),
                ByteUtil.DataChunk(bodyBytes.size, 2),
                ByteUtil.DataChunk(bodyBytes)
            )
        )
        this.logDebug("JOHNNIE-TYPE_FILE_LIST ${this.bytesToHex(dataBytes)}")
        return dataBytes
    }

    fun buildFileDownloadPacket(sessionId: Long, startSerialNumber: Int, downloadCount: Int, recordType: RecordType): ByteArray {
        // The record type is turned into its protocol code by RecordType.getCode before
        // serialisation, and the start serial number and count pass through unchanged.
        val requestData = WifiFileDownloadRequest(sessionId, RecordType.getCode(recordType), startSerialNumber, downloadCount)
        val body = Gson().toJson(requestData)
        val bodyBytes = toUtf8Bytes(body)
        this.logDebug("JOHNNIE-TYPE_FILE_DOWN $body")
        // Download requests use command number 12.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8 + bodyBytes.size, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(12, 2),
                ByteUtil.DataChunk(bodyBytes.size, 2),
                ByteUtil.DataChunk(bodyBytes)
            )
        )
        this.logDebug("JOHNNIE-TYPE_FILE_DOWN ${this.bytesToHex(dataBytes)}")
        return dataBytes
    }

    fun buildFileDeletePacket(sessionId: Long,  scene: Int):ByteArray{
        // Scene is copied unchanged into the JSON body next to the session id.
        val requestData = WifiFileDeleteRequest(sessionId, scene)
        val body = Gson().toJson(requestData)
        val bodyBytes = toUtf8Bytes(body)
        this.logDebug("JOHNNIE-TYPE_FILE_DELETE $body")
        // Delete requests use command number 14.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8 + bodyBytes.size, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(14, 2),
                ByteUtil.DataChunk(bodyBytes.size, 2),
                ByteUtil.DataChunk(bodyBytes)
            )
        )
        this.logDebug("JOHNNIE-TYPE_FILE_DELETE ${this.bytesToHex(dataBytes)}")

        return dataBytes
    }

    /**
     * 测试wifi质量
     */
    fun buildSpeedTestPacket(testDurationSeconds: Int, periodSeconds:Int): ByteArray {
        // The test duration and period are placed in the JSON body unchanged.
        val requestData = WifiSpeedTest(testDurationSeconds, periodSeconds)
        val body = Gson().toJson(requestData)
        val bodyBytes = toUtf8Bytes(body)
        this.logDebug("JOHNNIE-TYPE_WIFI_SPEED_TEST $body")
        // The speed test uses command number 100.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8 + bodyBytes.size, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(100, 2),
                ByteUtil.DataChunk(bodyBytes.size, 2),
                ByteUtil.DataChunk(bodyBytes)
            )
        )
        this.logDebug("JOHNNIE-TYPE_WIFI_SPEED_TEST ${this.bytesToHex(dataBytes)}")
        return dataBytes
    }

    /**
     * 电源心跳包
     */
    fun buildPowerHeartbeatPacket(): ByteArray {
        // There is no body, so the total length is just the 8 header bytes and the body length
        // field is 0; the heartbeat uses command number 3.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(3, 2),
                ByteUtil.DataChunk(0, 2)
            )
        )
        this.logDebug("JOHNNIE-TYPE_POWERHEARTBEAT ${this.bytesToHex(dataBytes)}")
        return dataBytes
    }

    /**
     * 主动断开wifi
     */
    fun buildWifiClosePacket():ByteArray{
        // This packet has the same bodyless 8-byte layout as the heartbeat and differs only in
        // command number 4.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(4, 2),
                ByteUtil.DataChunk(0, 2)
            )
        )
        this.logDebug("JOHNNIE-TYPE_WIFI_CLOSE ${this.bytesToHex(dataBytes)}")
        return dataBytes
    }

    /**
     * 停止下载文件
     */
    fun buildStopFileDownPacket(sessionId: Long,  deviceId: Int):ByteArray{
        // The session id and device id are serialised as the JSON body.
        val requestData = WifiStopFileDownRequest(sessionId, deviceId)
        val body = Gson().toJson(requestData)
        val bodyBytes = toUtf8Bytes(body)
        this.logDebug("JOHNNIE-TYPE_STOP_FILE_DOWN $body")
        // Stopping a download uses command number 15.
        val dataBytes = ByteUtil.concatChunks(
            listOf(
                ByteUtil.DataChunk(8 + bodyBytes.size, 3),
                ByteUtil.DataChunk(1, 1),
                ByteUtil.DataChunk(15, 2),
                ByteUtil.DataChunk(bodyBytes.size, 2),
                ByteUtil.DataChunk(bodyBytes)
            )
        )
        this.logDebug("JOHNNIE-TYPE_STOP_FILE_DOWN ${this.bytesToHex(dataBytes)}")
        return dataBytes
    }

}
