/*
 * Builds the byte frames for each Wi-Fi command. Every builder except the heartbeat turns a
 * request object into JSON with Gson, encodes it as UTF-8 and puts a fixed header in front. The
 * header is a 3-byte field holding the body size plus 8, a 1-byte version of 1, a 2-byte command
 * type and a 2-byte body length. The widths 3, 1, 2 and 2 add up to that 8, so the first field
 * counts the whole frame. Each builder logs its JSON and the finished frame as hex, and the object
 * keeps no state between calls.
 */
package com.evrovan.teemo.wifi.compatible.protocol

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

object WifiPacketBuilder {
    fun buildHandshake(noAuto: Boolean): ByteArray {
        // Throws NullPointerException if the application is not yet available; getLoginUser may return
        // null.
        val user = MyDatabase.getDatabase(App.getApplication()!!.applicationContext)
                .userDao().getLoginUser()
        // With noAuto the token is an empty string; otherwise it is the MD5 of the logged-in
        // user's sgunionid, and a missing user passes null to getStringMd5.
        var token = if (noAuto) {
            ""
        } else {
            Md5Util.getStringMd5(user?.sgunionid)
        }
        // Time is in whole seconds, so 1700000123456 ms becomes 1700000123.
        var timestamp = System.currentTimeMillis() / 1000
        val requestStr = Gson().toJson(WifiHandShakeRequest(timestamp, token))
        // Both length fields use the byte count of this UTF-8 encoding, not the string length, so
        // each non-ASCII character adds several bytes and the body must fit a two-byte length.
        val body = requestStr.toUtf8Bytes()
        logDebug("JOHNNIE-TYPE_HANDSHAKE " + requestStr)
        // Chunks are joined in list order, so this list is the wire layout; for a 40-byte body the
        // first field is 48 and the length field is 40, and command type 1 marks the handshake.
        val combined = listOf(
                ByteUtil.DataChunk(body.size + 8, 3),
                ByteUtil.DataChunk(1, Byte.SIZE_BYTES), //ver
                ByteUtil.DataChunk(1, Short.SIZE_BYTES), //commandType
                ByteUtil.DataChunk(body.size, Short.SIZE_BYTES), //bodyLength
                ByteUtil.DataChunk(body)
        )
        val startCommand = ByteUtil.concatChunks(combined)
        logDebug("JOHNNIE-TYPE_HANDSHAKE " + bytesToHex(startCommand))
        return startCommand
    }

    /**
     * Asks for the file list of sessionId with command type 11; the first constructor argument is
     * always 1.
     */
    fun buildFileList(sessionId: Long): ByteArray {
        var fileListRequestStr = Gson().toJson(
                WifiFileListRequest(
                        1,
                        sessionId
                )
        )
        val fileListRequestPayload = fileListRequestStr.toUtf8Bytes()
        logDebug("JOHNNIE-TYPE_FILE_LIST " + fileListRequestStr)
        val fileListRequestCommand = listOf(
                ByteUtil.DataChunk(fileListRequestPayload.size + 8, 3),
                ByteUtil.DataChunk(1, Byte.SIZE_BYTES),
                ByteUtil.DataChunk(11, Short.SIZE_BYTES),
                ByteUtil.DataChunk(fileListRequestPayload.size, Short.SIZE_BYTES),
                ByteUtil.DataChunk(fileListRequestPayload)
        )
        val fileListRequestPacket = ByteUtil.concatChunks(fileListRequestCommand)
        logDebug("JOHNNIE-TYPE_FILE_LIST " + bytesToHex(fileListRequestPacket))
        return fileListRequestPacket
    }

    /**
     * page 从1开始
     */
    fun buildFileDownload(sessionId: Long, page: Int, pageSize: Int, recordType: RecordType) : ByteArray {
        // Offsets are multiples of 80 taken from page and pageSize, e.g. page 2 with pageSize 5
        // gives start 80 and end 400; scene is the record type's code and the command type is 12.
        val downloadFileRequest = Gson().toJson(
                WifiFileDownloadRequest(
                        session = sessionId,
                        scene = RecordType.getCode(recordType),
                        start = (page-1)*80,
                        end = pageSize*80
                )
        )
        val downloadFileRequestPayload = downloadFileRequest.toUtf8Bytes()
        logDebug("JOHNNIE-TYPE_FILE_DOWN " + downloadFileRequest)
        val downloadFileCommand = listOf(
                ByteUtil.DataChunk(downloadFileRequestPayload.size + 8, 3),
                ByteUtil.DataChunk(1, Byte.SIZE_BYTES),
                ByteUtil.DataChunk(12, Short.SIZE_BYTES),
                ByteUtil.DataChunk(downloadFileRequestPayload.size, Short.SIZE_BYTES),
                ByteUtil.DataChunk(downloadFileRequestPayload)
        )
        val downloadFileRequestPacket = ByteUtil.concatChunks(downloadFileCommand)
        logDebug("JOHNNIE-TYPE_FILE_DOWN " + bytesToHex(downloadFileRequestPacket))
        return downloadFileRequestPacket
    }

    /**
     * Command type 14; scene is passed through as given, unlike the download request, which takes
     * it from a RecordType.
     */
    fun buildFileDelete(sessionId: Long, scene: Int): ByteArray {
        val fileDeleteStr = Gson().toJson(WifiFileDeleteRequest(sessionId, scene))
        val fileDeletePayload = fileDeleteStr.toUtf8Bytes()
        logDebug("JOHNNIE-TYPE_FILE_DELETE " + fileDeleteStr)
        val fileDeletePacket = listOf(
                ByteUtil.DataChunk(fileDeletePayload.size + 8, 3),
                ByteUtil.DataChunk(1, Byte.SIZE_BYTES),
                ByteUtil.DataChunk(14, Short.SIZE_BYTES),
                ByteUtil.DataChunk(fileDeletePayload.size, Short.SIZE_BYTES),
                ByteUtil.DataChunk(fileDeletePayload)
        )
        val fileDeleteCommand = ByteUtil.concatChunks(fileDeletePacket)
        logDebug("JOHNNIE-TYPE_FILE_DELETE " + bytesToHex(fileDeleteCommand))
        return fileDeleteCommand
    }

    /**
     * Command type 100 carries the up and down values as the JSON body.
     */
    fun buildSpeedTest(up: Int, down: Int): ByteArray {
        val wifiSpeedTestStr = Gson().toJson(WifiSpeedTest(up, down))
        val wifiSpeedTestPayload = wifiSpeedTestStr.toUtf8Bytes()
        logDebug("JOHNNIE-TYPE_WIFI_SPEED_TEST " + wifiSpeedTestStr)
        val wifiSpeedTestPacket = listOf(
                ByteUtil.DataChunk(wifiSpeedTestPayload.size + 8, 3),
                ByteUtil.DataChunk(1, Byte.SIZE_BYTES),
                ByteUtil.DataChunk(100, Short.SIZE_BYTES),
                ByteUtil.DataChunk(wifiSpeedTestPayload.size, Short.SIZE_BYTES),
                ByteUtil.DataChunk(wifiSpeedTestPayload)
        )
        val wifiSpeedTestCommand = ByteUtil.concatChunks(wifiSpeedTestPacket)

        logDebug(
                "JOHNNIE-TYPE_WIFI_SPEED_TEST " + bytesToHex(wifiSpeedTestCommand)
        )
        return wifiSpeedTestCommand
    }

    /**
     * There is no body, so the total length field holds only the 8-byte header, the body length is
     * 0 and the command type is 3.
     */
    fun buildPowerHeartbeat(): ByteArray {
        val powerHeartbeat = listOf(
                ByteUtil.DataChunk(8, 3),
                ByteUtil.DataChunk(1, Byte.SIZE_BYTES),
                ByteUtil.DataChunk(3, Short.SIZE_BYTES),
                ByteUtil.DataChunk(0, Short.SIZE_BYTES)
        )
        val powerHeartbeatCommand = ByteUtil.concatChunks(powerHeartbeat)
        logDebug(
                "JOHNNIE-TYPE_POWERHEARTBEAT " + bytesToHex(powerHeartbeatCommand)
        )
        return powerHeartbeatCommand
    }

    /**
     * Command type 15 carries the session and the fileId whose download is to stop.
     */
    fun buildStopFileDown(sessionId: Long, fileId: Int): ByteArray {
        val stopFileDownRequest = Gson().toJson(WifiStopFileDownRequest(sessionId, fileId))
        val stopFileDownPayload = stopFileDownRequest.toUtf8Bytes()
        logDebug("JOHNNIE-TYPE_STOP_FILE_DOWN " + stopFileDownRequest)
        val stopFileDownPacket = listOf(
                ByteUtil.DataChunk(stopFileDownPayload.size + 8, 3),
                ByteUtil.DataChunk(1, Byte.SIZE_BYTES),
                ByteUtil.DataChunk(15, Short.SIZE_BYTES),
                ByteUtil.DataChunk(stopFileDownPayload.size, Short.SIZE_BYTES),
                ByteUtil.DataChunk(stopFileDownPayload)
        )
        val stopFileDownCommand = ByteUtil.concatChunks(stopFileDownPacket)
        logDebug("JOHNNIE-TYPE_STOP_FILE_DOWN " + bytesToHex(stopFileDownCommand))
        return stopFileDownCommand
    }
}
