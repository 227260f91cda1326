/*
 * Builds the byte commands the app sends to S1/E1 devices. Each public builder turns its arguments
 * into a list of ByteUtil.DataChunk values and passes them, with an S1AppAction, to buildParams.
 * buildParams puts the action header in front and joins everything with ByteUtil.concatChunks. The
 * object keeps no state, so the builders can be called in any order. Replies use the same header
 * of one type byte and a two-byte code, and S1E1Parser reads them.
 */
package com.evrovan.teemo.bluetooth.compatible.s1e1

import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil

/**
 * S1/E1 指令构建器（对象）
 */
object S1E1ActionCreator {

    /**
     * The device name is encoded as UTF-8 and fitted to 80 bytes by ByteUtil.copyToLength. The
     * token is then added after it at whatever length it has.
     */
    fun buildHandshake(appId: Int, action: Int, soft: Int, token: ByteArray, localDeviceName: String): ByteArray {
        val nameByte = ByteUtil.copyToLength(localDeviceName.toByteArray(charset("UTF-8")), 80)
        val params = listOf(
            ByteUtil.DataChunk(appId, 1),
            ByteUtil.DataChunk(action, 1),
            ByteUtil.DataChunk(soft, 1),
            ByteUtil.DataChunk(nameByte),
            ByteUtil.DataChunk(token)
        )
        return buildParams(S1AppAction.APP_HANDSHAKE_REQ, params)
    }

    fun buildGetState(): ByteArray = buildParams(S1AppAction.APP_GET_STATE_REQ, emptyList())

    /**
     * Only the second field varies: it holds the RecordType code. The first byte is always 1 and
     * the last four bytes are always 0.
     */
    fun buildRecordStart(recordType: RecordType): ByteArray {
        val params = listOf(
            ByteUtil.DataChunk(1, 1),
            ByteUtil.DataChunk(RecordType.getCode(recordType), 1),
            ByteUtil.DataChunk(0, 4)
        )
        return buildParams(S1AppAction.APP_RECORD_START_REQ, params)
    }

    /**
     * Worked example: for sessionId 7 the chunks are the type 1 in one byte, the code 0x15 in two
     * bytes, and 7 in a four-byte field, seven bytes in total.
     */
    fun buildRecordPause(sessionId: Int): ByteArray {
        val params = listOf(ByteUtil.DataChunk(sessionId, 4))
        return buildParams(S1AppAction.APP_RECORD_PAUSE_REQ, params)
    }

    fun buildRecordResume(sessionId: Int, recordType: RecordType): ByteArray {
        val params = listOf(
            ByteUtil.DataChunk(sessionId, 4),
            ByteUtil.DataChunk(RecordType.getCode(recordType), 1)
        )
        return buildParams(S1AppAction.APP_RECORD_RESUME_REQ, params)
    }

    fun buildDepair(isRebuild: Boolean): ByteArray {
        val type = if (isRebuild) 1 else 0
        return buildParams(S1AppAction.APP_DEPAIR_REQ, listOf(ByteUtil.DataChunk(type, 1)))
    }

    fun buildRecordStop(): ByteArray = buildParams(S1AppAction.APP_RECORD_STOP_REQ, emptyList())

    /**
     * A query sends only the selector byte 1 and ignores duration, imgFreq and textLanguage. A
     * change sends the selector 2 followed by those three values, one byte each.
     */
    fun buildSettings(isQuery: Boolean, duration: Int, imgFreq: Int, textLanguage: Int): ByteArray {
        val data = if (isQuery) {
            listOf(ByteUtil.DataChunk(1, 1))
        } else {
            listOf(
                ByteUtil.DataChunk(2, 1),
                ByteUtil.DataChunk(duration, 1),
                ByteUtil.DataChunk(imgFreq, 1),
                ByteUtil.DataChunk(textLanguage, 1)
            )
        }
        return buildParams(S1AppAction.APP_S1_SETTINGS_IND, data)
    }

    fun buildSyncDb(alreadyReceivedNum: Int): ByteArray {
        return buildParams(S1AppAction.APP_SYNC_DB_REQ, listOf(ByteUtil.DataChunk(alreadyReceivedNum, 4)))
    }

    fun buildMarkAdd(): ByteArray = buildParams(S1AppAction.APP_MARK_ADD_REQ, emptyList())

    /**
     * Every S1AppAction keeps the default type 1, so every command gets the header before its
     * parameters: a type byte, then the two-byte action code. An action with any other type would
     * be sent as bare parameters. The StringBuilder only feeds the debug log.
     */
    private fun buildParams(action: S1AppAction, params: List<ByteUtil.DataChunk>): ByteArray {
        val builder = StringBuilder()
        for (param in params) {
            builder.append(param.intValue)
            builder.append(" | ")
        }
        logDebugIf("vb", "===========buildParams $action.name params = $builder==============")
        val commands = mutableListOf<ByteUtil.DataChunk>()
        if (action.type == 1) {
            commands.add(ByteUtil.DataChunk(action.type, 1))
            commands.add(ByteUtil.DataChunk(action.value, 2))
        }
        commands.addAll(params)
        return ByteUtil.concatChunks(commands)
    }

    /**
     * value is the code written into the two-byte header field, so it has to match what the device
     * expects for that request.
     */
    enum class S1AppAction(val value: Int, val type: Int = 1) {
        APP_HANDSHAKE_REQ(0x01),
        APP_GET_STATE_REQ(0x03),
        APP_DEPAIR_REQ(0x05),
        APP_RECORD_START_REQ(0x14),
        APP_RECORD_PAUSE_REQ(0x15),
        APP_RECORD_RESUME_REQ(0x16),
        APP_RECORD_STOP_REQ(0x17),
        APP_S1_SETTINGS_IND(0x20),
        APP_SYNC_DB_REQ(0x21),
        APP_MARK_ADD_REQ(0x22)
    }
}
