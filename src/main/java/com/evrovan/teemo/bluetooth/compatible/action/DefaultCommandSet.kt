/*
 * Builds the StickTask objects sent to the pen, one factory method per SettingsProvider slot, each
 * bound to StickManager.instance. Tasks take one of two shapes: a payload built by C1ActionCreator
 * with no command code, or a command code from BleCommandCodes.commandCodeTable with a null or
 * hand-built payload. Method names say little about the command sent, so the first StickTask
 * argument is the label to trust. Callers decide through needReply whether a reply is awaited, and
 * several methods build the task with a null callback whatever callback they are given.
 */
package com.evrovan.teemo.bluetooth.compatible.action

import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.ByteUtil

/**
 * Holds no state: every member builds a new task from its arguments alone, so calls can come in
 * any order.
 */
object DefaultCommandSet : SettingsProvider() {
    /**
     * This is a custom getter, so each read builds a new StickTask carrying cmdNotifyCode, with no
     * payload, no callback and needReply false.
     */
    override val setting: StickTask get() {
        return StickTask("setCmdNotify", null, null, StickManager.instance, false, BleCommandCodes.commandCodeTable.cmdNotifyCode())
    }

    /**
     * Like setting, a new task on every read, here carrying fileNotifyCode.
     */
    override val backupSetting: StickTask get() {
        return StickTask("setFileNotify", null, null, StickManager.instance, false, BleCommandCodes.commandCodeTable.fileNotifyCode())
    }

    /**
     * A new task on every read, carrying batteryNotifyCode.
     */
    override val currentSetting: StickTask get() {
        return StickTask("setBatteryNotify", null, null, StickManager.instance, false, BleCommandCodes.commandCodeTable.batteryNotifyCode())
    }

    override fun buildPairingSetting(version: ByteArray?, availableFunctions: ByteArray?, needReply: Boolean, callback: PenEventCallback?): StickTask {
        // The payload comes from buildCapacitiesCnf using the given version and function bytes,
        // and no command code is passed.
        return  StickTask("appConfigInfo", C1ActionCreator.buildCapacitiesCnf(version, availableFunctions), callback, StickManager.instance, needReply)
    }

    override fun buildDeviceSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Requests the SN by snCode alone, with no payload.
        return StickTask("getSN", null, callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.snCode())
    }

    override fun buildLanguageSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Builds the volume query (volumeCode), not a language command.
        return StickTask("getVolume", null, callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.volumeCode())
    }

    override fun buildVolumeSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Builds the phone BLE version query by phoneBleVersionCode.
        return StickTask("getPhoneBleVersion", null, callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.phoneBleVersionCode())
    }

    override fun buildRecordSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildGetUserSet()
        return StickTask("getUserSet", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildNetworkSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildGetFreeSize()
        return StickTask("getFreeSize", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildPowerSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        // The callback argument is not used: the task gets null even when needReply is true.
        return StickTask("getBattery", null, null, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.batteryCode())
    }

    override fun buildUpdateSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("getVersion", null, callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.versionCode())
    }

    override fun buildDiskSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildGetSnnNo()
        return StickTask("getSSN", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildHeadsetSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("getStatus", null, callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.statusCode())
    }

    override fun buildIndexSetting(len: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // len is packed into 4 bytes by ByteUtil.intToBytes and sent with timeCode, and no
        // callback is attached.
        return StickTask("setTime", ByteUtil.intToBytes(len, 4), null, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.timeCode())
    }

    override fun buildRecordTypeSetting(recordType: RecordType, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Only recordType shapes the payload; sessionId is not used.
        return StickTask("startRealtime", C1ActionCreator.buildRealtimeStart(recordType), callback, StickManager.instance, needReply)
    }

    override fun buildSyncSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildStartSimultaneous()
        return StickTask("startSimultaneous", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildIdSetting(id: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildRecordPause()
        // id is not used, and the payload is the fixed pause request.
        return StickTask("pauseRealtime", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildRecordTypeIdSetting(recordType: RecordType, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Delegates with sessionId 0, which the target ignores, so this yields the same task as
        // buildRecordTypeSetting for the same recordType.
        return buildRecordTypeSetting(recordType, 0, callback, needReply)
    }

    override fun buildCountSetting(count: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // count goes straight to buildSetLedHide as its only input.
        val sValue = C1ActionCreator.buildSetLedHide(count)
        return StickTask("setIfLight", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildOffsetSetting(recordTypeBytes: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildSetRecordType(recordTypeBytes)
        // The callback argument is dropped, so this task is built with null.
        return StickTask("setRecordType", sValue, null, StickManager.instance, needReply)
    }

    override fun buildLengthSetting(recordModeBytes: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildSetRecordMode(recordModeBytes)
        // The callback is dropped here as well.
        return StickTask("setRecordMode", sValue, null, StickManager.instance, needReply)
    }

    override fun buildStatusSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildPreStartKsx()
        return StickTask("startKSX", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildFlagSetting(speed: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildTestSpeed(speed)
        return StickTask("TestSpeed", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildRangeSetting(bitrate: Int, checksum: Int, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildAmrPlayRequest(bitrate, checksum, sessionId)
        // The bitrate is part of the name, so bitrate 12 gives "amrPlayRequest_12" and requests at
        // different bitrates carry distinct names.
        return StickTask("amrPlayRequest_" + bitrate, sValue, callback, StickManager.instance, needReply)
    }

    override fun buildCodeSetting(sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildAmrStop(sessionId)
        // The sessionId is part of the name, so session 7 gives "amrPlayStop_7".
        return StickTask("amrPlayStop_" + sessionId, sValue, callback, StickManager.instance, needReply)
    }

    override fun buildByteSetting(volumeAdd: Byte, volumeDel: Byte, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Fixed 4-byte payload: volumeAdd in byte 0, volumeDel in byte 1, and bytes 2 and 3 stay
        // zero. For example, (2, 0) gives [2, 0, 0, 0].
        val array = ByteArray(4)
        array[0] = volumeAdd
        array[1] = volumeDel
        return StickTask("changeVolume", array, callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.changeVolumeCode())
    }

    override fun buildDataSetting(start: Int, count: Int, data: ByteArray, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // This task carries both a built payload (start, count, data) and uploadAmrDataCode, and
        // its name records the start offset.
        return StickTask("uploadAmrData offset= $start", C1ActionCreator.buildAmrUpload(start, count, data), callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.uploadAmrDataCode())
    }

    override fun buildFlaggedDataSetting(data: ByteArray?, flag: Boolean, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // flag is sent as 1 for true and 0 for false, and the callback is not attached.
        return StickTask("disconnectDevice", C1ActionCreator.buildDisconnectDevice(data, if(flag) 1 else 0), null, StickManager.instance, needReply)
    }

    override fun buildSlotSetting(start: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildGetSessions(start)
        // start is the only input to buildGetSessions.
        return StickTask("getSessions", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildOptionSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildRecordStop()
        // The fixed stop request for real-time recording, taking no arguments.
        return StickTask("stopRealTime", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildLevelSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildStopSimultaneous()
        // The fixed stop request for simultaneous mode.
        return StickTask("stopSimultaneous", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildRecordRangeSetting(start: Int, count: Int, sessionId: Int, bitrate: Int, recordType: RecordType, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildDownloadFile(start, count, sessionId, bitrate, recordType)
        // The name shows start and count, not an end index: start 0 and count 20 give
        // "downloadFile[0-20]".
        return StickTask("downloadFile[$start-$count]", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildOptionalSetting(recordType: Int?, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // recordType is not used, and the stop payload is fixed.
        val sValue = C1ActionCreator.buildDownloadStop()
        return StickTask("stopDownloadFile", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildTypedSetting(sessionId: Int, recordType: RecordType, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildGetFiles(sessionId, recordType)
        // The name embeds sessionId, so session 3 gives "getFiles[3]".
        return StickTask("getFiles[$sessionId]", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildPairSetting(recordType: Int, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildFinishFile(recordType, sessionId)
        // Both ids go into the name, so recordType 1 and session 5 give "finishFile_1_5".
        return StickTask("finishFile_${recordType}_${sessionId}", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildCommandSetting(recordType: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.buildFinishSession(recordType)
        // The name stays "finishSession" whatever recordType is passed, and only the payload
        // carries it.
        return StickTask("finishSession", sValue, callback, StickManager.instance, needReply)
    }

    override fun buildPenDataSetting(data: OtaPushData, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // The OtaPushData is turned into the payload by buildFotaPush.
        return StickTask("RequestOTA", C1ActionCreator.buildFotaPush(data), callback, StickManager.instance, needReply)
    }

    override fun buildPayloadSetting(packageType: Int, page: Int, length: Int, data: ByteArray, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Carries both the packet payload and uploadOtaCode, and the name records packageType.
        return StickTask("UploadOTA_$packageType", C1ActionCreator.buildPacket(packageType, page, length, data), callback, StickManager.instance, needReply, BleCommandCodes.commandCodeTable.uploadOtaCode())
    }

    override fun buildPairIdSetting(packageType: Int, checkVal: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // packageType and checkVal go into the finish payload, and every package type shares the
        // name "UploadOTA_Finish".
        val sValue = C1ActionCreator.buildFotaPackagesFinish(packageType, checkVal)
        return StickTask("UploadOTA_Finish", sValue, callback, StickManager.instance, needReply)
    }
}
