/*
 * Turns one raw reply packet from the stick into a single WifiEventListener callback. parse first
 * checks that the 8-byte header and the JSON body it announces fit in the array. It then reads the
 * command type from bytes 4 to 6 and passes the whole packet to the handler whose type matches.
 * Each handler reads the header again, decodes its JSON body with Gson into a reply class and
 * calls one listener method with fields from it. The file-list and file-content replies also read
 * the binary bytes that follow the JSON. fileOffset is the only state kept between packets.
 */
package com.evrovan.teemo.wifi.compatible.messages

import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.bytesToIntLE
import com.evrovan.teemo.wifi.compatible.PacketParser
import com.evrovan.teemo.wifi.WifiCloseResponse
import com.evrovan.teemo.wifi.WifiEventListener
import com.evrovan.teemo.wifi.WifiFileDeleteReponse
import com.evrovan.teemo.wifi.WifiFileListResponse
import com.evrovan.teemo.wifi.WifiFileResponse
import com.evrovan.teemo.wifi.WifiFileStatusResponse
import com.evrovan.teemo.wifi.WifiFinishOTAResponse
import com.evrovan.teemo.wifi.WifiHandShakeResponse
import com.evrovan.teemo.wifi.WifiPowerResponse
import com.evrovan.teemo.wifi.WifiRecordResponse
import com.evrovan.teemo.wifi.WifiSayHelloResponse
import com.evrovan.teemo.wifi.WifiSpeedTestResponse
import com.evrovan.teemo.wifi.WifiStartOTAResponse
import com.evrovan.teemo.wifi.WifiUploadOTAResponse

// Packet layout: [0,3) protocol, [3,4) version, [4,6) command type, [6,8) JSON length,
// then the JSON body, then any binary payload.
object ResponseDispatcher : PacketParser {
    /**
     * Public and mutable on the singleton, so every user of this object shares it. The code here
     * only writes it, setting it back to 0 whenever a TYPE_FILE_DOWN reply arrives.
     */
    var fileOffset: Long = 0

    /**
     * Command types 1, 2, 3, 4, 5, 11, 12, 13, 14, 16, 17, 18 and 100 have one entry each. If a
     * new handler reused a type already in the list, parse would pick whichever of the two comes
     * later, because its search loop keeps overwriting the match.
     */
    private val handlers = listOf<MessageHandler>(
        object : MessageHandler("TYPE_HANDSHAKE", 1) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                // When handle is reached through parse, 8 + length bytes are known to exist, so
                // these copyOfRange calls stay in bounds. Calling handle directly skips that
                // check.
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_HANDSHAKE $json")
                val response = Gson().fromJson(json, WifiHandShakeResponse::class.java)
                logDebug("WIFILOG-TYPE_HANDSHAKE status = ${response.status}")
                // The handshake result is delivered through onError, carrying the reply's status
                // unchanged whatever its value.
                event.onError(response.status)
            }
        },
        object : MessageHandler("TYPE_SAYHELLO", 2) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_SAYHELLO $json")
                val response = Gson().fromJson(json, WifiSayHelloResponse::class.java)
                logDebug("WIFILOG-TYPE_SAYHELLO token = ${response.token}")
                // The session token from the reply is handed to onToken as is.
                event.onToken(response.token)
            }
        },
        object : MessageHandler("TYPE_POWNER", 3) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_POWNER $json")
                val response = Gson().fromJson(json, WifiPowerResponse::class.java)
                logDebug("WIFILOG-TYPE_POWNER volume = ${response.volume} , voltage = ${response.voltage}")
                // Volume goes first and voltage second into onProgress.
                event.onProgress(response.volume, response.voltage)
            }

        },
        object : MessageHandler("TYPE_WIFI_SPEED_TEST", 100) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                // Here the JSON is logged only after Gson has parsed it, so a body that fails to
                // parse leaves no log line.
                val response = Gson().fromJson(json, WifiSpeedTestResponse::class.java)
                logDebug("WIFILOG-TYPE_WIFI_SPEED_TEST $json, ${response.index}")
                event.onFinish(response.index)
            }

        },
        object : MessageHandler("TYPE_FILE_LIST", 11) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_FILE_LIST ${protocol} - ${length} - ${json}")
                val response = Gson().fromJson(json, WifiFileListResponse::class.java)
                // Fixed-size records begin right after the JSON body. For example, with a JSON
                // length of 20 and 56 bytes in total, records are read at positions 28 and 42. The
                // next record would need bytes up to 70, so the loop stops, and any trailing bytes
                // short of 14 are ignored.
                var pos = 8 + length
                // Starts at the reply's offset so the numbering continues across successive
                // file-list pages.
                var count = response.offset
                // Each 14-byte record: session (4), file size (4), record type (2), duration (4)
                while (hasEnoughData(data, pos + 14)) {
                    val sessionId = data.copyOfRange(pos, pos + 4).bytesToIntLE()
                    pos += 4;
                    val fileSize = data.copyOfRange(pos, pos + 4).bytesToIntLE()
                    pos += 4;
                    val recordType = data.copyOfRange(pos, pos + 2).bytesToIntLE()
                    pos += 2;
                    val duration = data.copyOfRange(pos, pos + 4).bytesToIntLE()
                    pos += 4

                    logDebug("WIFILOG sessionId=$sessionId fileSize=$fileSize recordType=$recordType duration=$duration")
                    // The count is incremented before the callback, so valid is true only for the
                    // record whose running number equals response.count. With offset 10 and count
                    // 12, the first record gets 11 (not valid) and the second gets 12 (valid).
                    count++
                    event.onRecord(
                        session = sessionId,
                        duration = duration,
                        type = RecordType.fromCode(recordType),
                        valid = count == response.count,
                        size = fileSize
                    )
                }
                // The final running number equals response.offset when no whole record fit in the
                // packet.
                logDebug("WIFILOG-TYPE_FILE_LIST count = $count")
            }

        },
        object : MessageHandler("TYPE_FILE_DOWN", 12) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG $json")
                val response = Gson().fromJson(json, WifiFileStatusResponse::class.java)
                logDebug("WIFILOG-TYPE_FILE_DOWN status = ${response.status} , session = ${response.session}")
                // The reset runs before onData, so anything reading fileOffset from that
                // callback already sees 0.
                fileOffset = 0.toLong()
                // The reply's session and status go to onData in that order.
                event.onData(response.session, response.status)
            }


        },
        object : MessageHandler("TYPE_FILE_CONTENT", 13) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebugIf("wifilog", "WIFILOG-TYPE_FILE_CONTENT $json", false)
                // Only this handler catches Gson failures. A body that fails to parse is logged
                // and the packet is dropped with no callback. In every other handler, such an
                // exception leaves handle and parse.
                val response: WifiFileResponse = try {
                    Gson().fromJson<WifiFileResponse>(json, WifiFileResponse::class.java)
                } catch (e: Exception) {
                    logDebug("wifilog", "WIFILOG-TYPE_FILE_CONTENT JsonSyntaxException, json:$json")
                    return
                }
                logDebugIf("wifilog", "WIFILOG-TYPE_FILE_CONTENT session = ${response.session} , offset = ${response.offset} , length = ${response.length}", false);
                // The binary chunk is every byte after the JSON body and may be zero bytes long.
                // The session, offset and length come from the JSON and are passed on as sent,
                // without being compared to the chunk's size.
                event.onPacket(
                    response.session,
                    response.offset,
                    response.length,
                    data.copyOfRange(8 + length, data.size)
                )

            }

        },
        object : MessageHandler("TYPE_FILE_DELETE", 14) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_FILE_DELETE $json")
                val reponse = Gson().fromJson(json, WifiFileDeleteReponse::class.java)
                logDebug("WIFILOG-TYPE_FILE_DELETE status = ${reponse.status} , session = ${reponse.session}")
                // onReady takes no arguments. The status and session are therefore only logged,
                // and the listener is called whatever the status is.
                event.onReady()
            }


        },
        object : MessageHandler("TYPE_WIFI_CLOSE", 4) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)

                logDebug("WIFILOG-TYPE_WIFI_CLOSE $json")

                val response = Gson().fromJson(json, WifiCloseResponse::class.java)
                logDebug("WIFILOG-TYPE_WIFI_CLOSE status = ${response.status}")

                // The reply's status goes unchanged to onCancel.
                event.onCancel(response.status)
            }


        },
        object : MessageHandler("TYPE_WIFI_RECORD", 5) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val protocol = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_WIFI_RECORD $json")
                val response = Gson().fromJson(json, WifiRecordResponse::class.java)
                logDebug("WIFILOG-TYPE_WIFI_RECORD tips = ${response.tips}")
                // The tips field is the only value passed on, to onResume.
                event.onResume(response.tips)
            }

        },
        object : MessageHandler("TYPE_WIFI_START_OTA", 16) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val type = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_WIFI_START_OTA $json")
                val response = Gson().fromJson(json, WifiStartOTAResponse::class.java)
                logDebug("WIFILOG-TYPE_WIFI_START_OTA status = ${response.status}")
                // uid is converted with toInt() and passed to onPaused together with the status.
                event.onPaused(response.uid.toInt(), response.status)
            }


        },
        object : MessageHandler("TYPE_WIFI_FINISH_OTA", 17) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val type = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_WIFI_FINISH_OTA $json")
                val response = Gson().fromJson(json, WifiFinishOTAResponse::class.java)
                logDebug("WIFILOG-TYPE_WIFI_FINISH_OTA status = ${response.status}")
                // Only the uid reaches onClose. The status is logged but not passed on.
                event.onClose(response.uid.toInt())
            }

        },
        object : MessageHandler("TYPE_WIFI_UPLOAD_OTA", 18) {
            override fun handle(
                data: ByteArray,
                event: WifiEventListener
            ) {
                val type = data.copyOfRange(0, 3).bytesToIntLE()
                val version = data.copyOfRange(3, 4).bytesToIntLE()
                val length = data.copyOfRange(6, 8).bytesToIntLE()
                val content = data.copyOfRange(8, 8 + length)
                val json = String(content, Charsets.UTF_8)
                logDebug("WIFILOG-TYPE_WIFI_UPLOAD_OTA $json")
                val response = Gson().fromJson(json, WifiUploadOTAResponse::class.java)
                logDebug("WIFILOG-TYPE_WIFI_UPLOAD_OTA start = ${response.start}")
                // uid (converted with toInt()) and the start value go to onSeek.
                event.onSeek(response.uid.toInt(), response.start)
            }

        }
    )

    /**
     * The name is a label only. parse picks a handler by comparing type alone.
     */
    abstract class MessageHandler(val name: String, val type: Int) {
        abstract fun handle(
            data: ByteArray,
            event: WifiEventListener
        )
    }

    /**
     * For example, a 50-byte packet with a JSON length of 40 passes, since 8 + 40 = 48 is at most
     * 50, and leaves 2 payload bytes. With a JSON length of 45 it would need 53 bytes, so it is
     * dropped with a log line and no callback.
     */
    override fun parse(data: ByteArray, event: WifiEventListener) {
        if (!hasEnoughData(data, 8)) {
            logDebug("WIFILOG packet too short, size = ${data.size}")
            return
        }
        val jsonLength = data.copyOfRange(6, 8).bytesToIntLE()
        // The negative check keeps the handlers' copyOfRange(8, 8 + length) calls from getting an
        // end before their start.
        if (jsonLength < 0 || !hasEnoughData(data, 8 + jsonLength)) {
            logDebug("WIFILOG json length $jsonLength exceeds packet size ${data.size}")
            return
        }
        val type = data.copyOfRange(4, 6).bytesToIntLE()

        logDebugIf("wifilog","WIFILOG cmd type = $type", false)
        var handler: MessageHandler? = null

        // Type 0 is logged but still goes through the search. No handler has type 0, so nothing is
        // called for it.
        if (type == 0) {
            logDebug("WIFILOG 文件错误");
        }
        handlers.forEach {
            if (it.type == type) {
                handler = it
                // return@forEach only ends this lambda call, not the loop. The search goes on over
                // the remaining handlers, and a later match would replace this one.
                return@forEach
            }
        }

        // A type with no handler leaves handler null, so the packet is dropped without any
        // callback.
        handler?.handle(data, event)

    }

    /**
     * A null array counts as too short.
     */
    private fun hasEnoughData(bytes: ByteArray?, minLength: Int): Boolean {
        return bytes != null && bytes.size >= minLength
    }
}
