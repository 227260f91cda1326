/*
 * Decodes packets received from the stick and routes each one to a single handler chosen by its
 * command type; that handler reports through a WifiEventListener callback. parse checks that the
 * 8-byte header and the JSON length it declares both fit in the array, then reads the command type
 * and hands the whole array to the first handler with that type. Packets of any unmatched type are
 * dropped without a callback. Every handler slices the JSON from byte 8, maps it with Gson to its
 * response class and forwards some of its fields. The file list and file content handlers also
 * read the binary data that follows the JSON.
 */
package com.evrovan.teemo.wifi.compatible.protocol

import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.bytesToIntLE
import com.evrovan.teemo.wifi.WifiCloseResponse
import com.evrovan.teemo.wifi.WifiEventListener
import com.evrovan.teemo.wifi.WifiFileDeleteReponse
import com.evrovan.teemo.wifi.WifiFileListResponse
import com.evrovan.teemo.wifi.WifiFileResponse
import com.evrovan.teemo.wifi.WifiFileStatusResponse
import com.evrovan.teemo.wifi.WifiHandShakeResponse
import com.evrovan.teemo.wifi.WifiPowerResponse
import com.evrovan.teemo.wifi.WifiRecordResponse
import com.evrovan.teemo.wifi.WifiSayHelloResponse
import com.evrovan.teemo.wifi.WifiSpeedTestResponse
import com.evrovan.teemo.wifi.compatible.PacketParser

object WifiMessageDispatcher : PacketParser {

  override fun parse(data: ByteArray, event: WifiEventListener) {
    // The handlers read the 8-byte header as follows: bytes 0..3 as mLength, byte 3 as the
    // separator, bytes 4..6 as the command type and bytes 6..8 as the JSON length.
    if (!checkLength(data, 8)) {
      logDebug("ALDEN packet too short, size = ${data.size}")
      return
    }
    // bytes 6..8 of the header hold the json length, the json follows the header
    val jsonLength = data.copyOfRange(6, 8).bytesToIntLE()
    // If the header declares 42 bytes of JSON, the packet must hold at least 50 bytes. This check
    // keeps every handler's slice from 8 to 8 + length inside the array.
    if (jsonLength < 0 || !checkLength(data, 8 + jsonLength)) {
      logDebug("ALDEN packet json length $jsonLength exceeds size ${data.size}")
      return
    }

    // bytes 4..6 of the header hold the command type
    val cmdType = data.copyOfRange(4, 6).bytesToIntLE()

    logDebugIf("alden", "ALDEN cmd type = $cmdType", false)

    // Type 0 is only logged. No handler in the list has type 0, so such a packet goes no further.
    if (cmdType == 0) {
      logDebug("ALDEN 文件错误")
    }

    // firstOrNull stops at the first match, so if two handlers shared a type, only the earlier one
    // in the list would run. A null result skips handle entirely.
    handlers
        .firstOrNull { it.type == cmdType }
        ?.handle(data, event)

  }

  /**
   * parse picks a handler by comparing type alone.
   */
  abstract class MessageHandler(
      private val name: String,
      val type: Int
  ) {
    abstract fun handle(data: ByteArray, event: WifiEventListener)
  }

  /**
   * Returns false for a null array or for one shorter than minLength. It is used both for the
   * header check in parse and as the loop bound in the file list handler.
   */
  private fun checkLength(bytes: ByteArray?, minLength: Int): Boolean {
    bytes ?: return false
    if (bytes.size < minLength) return false
    return true
  }

  /**
   * The integer division happens before the multiplication, so the result drops any remainder of
   * 80: 800 gives 100, 85 gives 10 and 79 gives 0.
   */
  private fun Int.computeOffset(): Int {
    return this / 80 * 10
  }

  /**
   * A handler is reached only if no handler earlier in this list has the same type.
   */
  private val handlers = listOf(

      object : MessageHandler("TYPE_HANDSHAKE", 1) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          // 6 + jsonLength + 2 equals 8 + jsonLength, which is the end that parse checked. The
          // slice is therefore exactly the JSON body, and the same arithmetic repeats in every
          // handler below.
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))
          logDebug("ALDEN-TYPE_HANDSHAKE $json")
          val response = Gson().fromJson(json, WifiHandShakeResponse::class.java)

          logDebug("ALDEN-TYPE_HANDSHAKE status = ${response.status}")
          // Every handshake reply goes to onError with its status. No status value is filtered out
          // here.
          event.onError(response.status)
        }
      },

      object : MessageHandler("TYPE_SAYHELLO", 2) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))
          logDebug("ALDEN-TYPE_SAYHELLO $json")
          val response = Gson().fromJson(json, WifiSayHelloResponse::class.java)

          logDebug("ALDEN-TYPE_SAYHELLO token = ${response.token}")
          event.onToken(response.token)
        }
      },

      object : MessageHandler("TYPE_POWNER", 3) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))
          logDebug("ALDEN-TYPE_POWNER $json")
          val response = Gson().fromJson(json, WifiPowerResponse::class.java)

          logDebug("ALDEN-TYPE_POWNER volume = ${response.volume} , voltage = ${response.voltage}")
          // The power reply's volume and voltage become the two arguments of onProgress.
          event.onProgress(response.volume, response.voltage)
        }
      },

      object : MessageHandler("TYPE_WIFI_SPEED_TEST", 100) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))
          val response = Gson().fromJson(json, WifiSpeedTestResponse::class.java)

          logDebug("ALDEN-TYPE_WIFI_SPEED_TEST $json, ${response.index}")
          // Only the index from the speed-test reply reaches the listener, through onFinish.
          event.onFinish(response.index)
        }
      },

      object : MessageHandler("TYPE_FILE_LIST", 11) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val jsonLength = data.copyOfRange(6, 8).bytesToIntLE() //json包长度
          val jsonEndIndex = 6 + jsonLength + 2
          val json = String(data.copyOfRange(8, jsonEndIndex))

          logDebug("ALDEN-TYPE_FILE_LIST $mLength - $jsonLength - $json")
          val response = Gson().fromJson(json, WifiFileListResponse::class.java)

          // count starts from the offset given in the JSON. With offset 20 and count 23, the third
          // record in this packet reaches 23 and is the one flagged as last.
          var count = response.offset
          var index = jsonEndIndex
          // Each record after the JSON is 10 bytes: a 4-byte session id, a 4-byte file size and a
          // 2-byte record type. The loop runs only while a whole record fits, so a trailing piece
          // shorter than 10 bytes is ignored.
          while (checkLength(data, index + 10)) {
            //file list
            val sessionIndex = index
            val sessionEndIndex = sessionIndex + 4
            val sessionId = data.copyOfRange(sessionIndex, sessionEndIndex).bytesToIntLE()

            val sizeIndex = sessionEndIndex
            val sizeEndIndex = sizeIndex + 4
            val fileSize = data.copyOfRange(sizeIndex, sizeEndIndex).bytesToIntLE()

            val typeIndex = sizeEndIndex
            val typeEndIndex = typeIndex + 2
            val recordType = data.copyOfRange(typeIndex, typeEndIndex).bytesToIntLE()

            logDebug("ALDEN sessionId=$sessionId fileSize=$fileSize recordType=$recordType ")

            // count is raised before the callback, so the last-record test compares this record's
            // own position.
            count++
            event.onRecord(sessionId, fileSize.computeOffset(), RecordType.fromCode(recordType), count == response.count, fileSize)
            // When the JSON ends at byte 50, records start at bytes 50, 60, 70 and so on.
            index = typeEndIndex
          }

          logDebug("ALDEN-TYPE_FILE_LIST count = $count")
        }

      },

      object : MessageHandler("TYPE_FILE_DOWN", 12) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))
          logDebug("ALDEN $json")
          val response = Gson().fromJson(json, WifiFileStatusResponse::class.java)

          logDebug("ALDEN-TYPE_FILE_DOWN status = ${response.status} , session = ${response.session}")
          // The shared fileOffset is reset to zero on each download reply, before the status is
          // reported.
          setFileOffset(0L)
          event.onData(response.session, response.status)
        }
      },

      object : MessageHandler("TYPE_FILE_CONTENT", 13) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          // jsonEndIndex also marks where the file bytes begin.
          val jsonEndIndex = 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2
          val json = String(data.copyOfRange(8, jsonEndIndex))
          logDebugIf("alden", "ALDEN-TYPE_FILE_CONTENT $json", false)

          val response = Gson().fromJson(json, WifiFileResponse::class.java)

          logDebugIf("alden", "ALDEN-TYPE_FILE_CONTENT session = ${response.session} , offset = ${response.offset} , length = ${response.length}", false)

          // Everything from jsonEndIndex to the end of the packet is passed as the payload. A
          // packet of 1074 bytes whose JSON ends at byte 50 gives 1024 bytes. response.length is
          // forwarded as read and is not compared with that size.
          event.onPacket(response.session, response.offset, response.length, data.copyOfRange(jsonEndIndex, data.size))
        }
      },

      object : MessageHandler("TYPE_FILE_DELETE", 14) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))

          logDebug("ALDEN-TYPE_FILE_DELETE $json")

          val reponse = Gson().fromJson(json, WifiFileDeleteReponse::class.java)

          logDebug("ALDEN-TYPE_FILE_DELETE status = ${reponse.status} , session = ${reponse.session}")

          // Status and session are only logged. onReady is called with no arguments whatever the
          // status is.
          event.onReady()
        }
      },

      object : MessageHandler("TYPE_WIFI_CLOSE", 4) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))
          logDebug("ALDEN-TYPE_WIFI_CLOSE $json")
          val response = Gson().fromJson(json, WifiCloseResponse::class.java)

          logDebug("ALDEN-TYPE_WIFI_CLOSE status = ${response.status}")
          // The close status is forwarded to onCancel unchanged.
          event.onCancel(response.status)
        }
      },

      object : MessageHandler("TYPE_WIFI_RECORD", 5) {
        override fun handle(data: ByteArray, event: WifiEventListener) {
          val mLength = data.copyOfRange(0, 3).bytesToIntLE()
          val sep = data.copyOfRange(3, 4).bytesToIntLE() //分隔符
          val json = String(data.copyOfRange(8, 6 + data.copyOfRange(6, 8).bytesToIntLE() + 2))
          logDebug("ALDEN-TYPE_WIFI_RECORD $json")
          val response = Gson().fromJson(json, WifiRecordResponse::class.java)

          logDebug("ALDEN-TYPE_WIFI_RECORD tips = ${response.tips}")
          // The record reply's tips go to onResume.
          event.onResume(response.tips)
        }
      }

  )

  /**
   * Changed only through setFileOffset, which the file download handler calls with 0.
   */
  private var fileOffset = 0L


  fun setFileOffset(offset: Long) {
    fileOffset = offset
  }

}
