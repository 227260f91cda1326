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
 * Builds the StickTask for each device command, always on StickManager's shared instance. The
 * payload comes either from C1ActionCreator with no code, or from a BleCommandCodes code with a
 * null or raw payload. The label string, not the method name, identifies the command. For example,
 * buildLanguageSetting sends "getVolume" and buildVolumeSetting sends "getPhoneBleVersion".
 */
object DefaultCommandSet : SettingsProvider() {
    override fun getSetting(): StickTask {
        // The notify setup tasks never attach a callback and never ask for a reply.
        return StickTask("setCmdNotify", null, null, StickManager.getInstance(),false, BleCommandCodes.commandCodeTable.cmdNotifyCode())
    }

    override fun getBackupSetting(): StickTask {
        return StickTask("setFileNotify", null, null, StickManager.getInstance(),false, BleCommandCodes.commandCodeTable.fileNotifyCode())
    }

    override fun getCurrentSetting(): StickTask {
        return StickTask("setBatteryNotify", null, null, StickManager.getInstance(), false, BleCommandCodes.commandCodeTable.batteryNotifyCode())
    }

    override fun buildPairingSetting(version: ByteArray?, availableFunctions: ByteArray?, needReply: Boolean, callback: PenEventCallback?): StickTask {
        return  StickTask("appConfigInfo", C1ActionCreator.instance.buildCapacitiesCnf(version, availableFunctions), callback, StickManager.getInstance(), needReply)
    }

    override fun buildDeviceSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("getSN", null, callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.snCode())
    }

    override fun buildLanguageSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("getVolume", null, callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.volumeCode())
    }

    override fun buildVolumeSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("getPhoneBleVersion", null, callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.phoneBleVersionCode())
    }

    override fun buildRecordSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildGetUserSet()
        return StickTask("getUserSet", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildNetworkSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildGetFreeSize()
        return StickTask("getFreeSize", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildPowerSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        // The callback argument is not attached, so the task carries null. setTime, setRecordType,
        // setRecordMode and disconnectDevice do the same, so their replies reach no per-task
        // callback.
        return StickTask("getBattery", null, null, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.batteryCode())
    }

    override fun buildUpdateSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("getVersion", null, callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.versionCode())
    }

    override fun buildDiskSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildGetSnnNo()
        return StickTask("getSSN", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildHeadsetSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("getStatus", null, callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.statusCode())
    }

    override fun buildIndexSetting(len: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // len is packed into exactly four bytes as the payload.
        return StickTask("setTime", ByteUtil.intToBytes(len, 4), null, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.timeCode())
    }

    override fun buildRecordTypeSetting(recordType: RecordType, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Only recordType reaches the payload; sessionId is not used.
        return StickTask("startRealtime", C1ActionCreator.instance.buildRealtimeStart(recordType), callback, StickManager.getInstance(), needReply)
    }

    override fun buildSyncSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildStartSimultaneous()
        return StickTask("startSimultaneous", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildIdSetting(id: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // id is not used, and the payload is the plain pause command.
        val sValue = C1ActionCreator.instance.buildRecordPause()
        return StickTask("pauseRealtime", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildRecordTypeIdSetting(recordType: RecordType, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Delegates to the realtime start, so the given sessionId has no effect on the payload.
        return buildRecordTypeSetting(recordType, 0, callback, needReply)
    }

    override fun buildCountSetting(count: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // count is passed to the LED-hide builder, and the task is labelled setIfLight.
        val sValue = C1ActionCreator.instance.buildSetLedHide(count)
        return StickTask("setIfLight", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildOffsetSetting(recordTypeBytes: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildSetRecordType(recordTypeBytes)
        return StickTask("setRecordType", sValue, null, StickManager.getInstance(), needReply)
    }

    override fun buildLengthSetting(recordModeBytes: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildSetRecordMode(recordModeBytes)
        return StickTask("setRecordMode", sValue, null, StickManager.getInstance(), needReply)
    }

    override fun buildStatusSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildPreStartKsx()
        return StickTask("startKSX", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildFlagSetting(speed: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildTestSpeed(speed)
        return StickTask("TestSpeed", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildRangeSetting(bitrate: Int, checksum: Int, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildAmrPlayRequest(bitrate, checksum, sessionId)
        // The label carries the bitrate, so bitrate 12 gives "amrPlayRequest_12".
        return StickTask("amrPlayRequest_" + bitrate, sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildCodeSetting(sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildAmrStop(sessionId)
        return StickTask("amrPlayStop_" + sessionId, sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildByteSetting(volumeAdd: Byte, volumeDel: Byte, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // This builds a four-byte payload. Bytes 0 and 1 carry the volume values. Bytes 2 and 3
        // stay zero because a new ByteArray starts zeroed.
        val array = ByteArray(4)
        array[0] = volumeAdd
        array[1] = volumeDel
        return StickTask("changeVolume", array, callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.changeVolumeCode())
    }

    override fun buildDataSetting(start: Int, count: Int, data: ByteArray, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // This task sends both a C1ActionCreator payload and a command code. The offset in the
        // label tells upload tasks apart.
        return StickTask("uploadAmrData offset= $start", C1ActionCreator.instance.buildAmrUpload(start, count, data), callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.uploadAmrDataCode())
    }

    override fun buildFlaggedDataSetting(data: ByteArray?, flag: Boolean, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // flag is sent as 1 for true and 0 for false.
        return StickTask("disconnectDevice", C1ActionCreator.instance.buildDisconnectDevice(data, if(flag) 1 else 0), null, StickManager.getInstance(), needReply)
    }

    override fun buildSlotSetting(start: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildGetSessions(start)
        return StickTask("getSessions", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildOptionSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildRecordStop()
        return StickTask("stopRealTime", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildLevelSetting(callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildStopSimultaneous()
        return StickTask("stopSimultaneous", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildRecordRangeSetting(start: Int, count: Int, sessionId: Int, bitrate: Int, recordType: RecordType, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildDownloadFile(start, count, sessionId, bitrate, recordType)
        // The label shows start and count, not an end offset. Start 100 with count 20 gives
        // "downloadFile[100-20]".
        return StickTask("downloadFile[$start-$count]", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildOptionalSetting(recordType: Int?, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // recordType is not used, because the stop payload takes no arguments.
        val sValue = C1ActionCreator.instance.buildDownloadStop()
        return StickTask("stopDownloadFile", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildTypedSetting(sessionId: Int, recordType: RecordType, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildGetFiles(sessionId, recordType)
        return StickTask("getFiles[$sessionId]", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildPairSetting(recordType: Int, sessionId: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildFinishFile(recordType, sessionId)
        return StickTask("finishFile_${recordType}_${sessionId}", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildCommandSetting(recordType: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildFinishSession(recordType)
        return StickTask("finishSession", sValue, callback, StickManager.getInstance(), needReply)
    }

    override fun buildPenDataSetting(data: OtaPushData, callback: PenEventCallback?, needReply: Boolean): StickTask {
        return StickTask("RequestOTA", C1ActionCreator.instance.buildFotaPush(data), callback, StickManager.getInstance(), needReply)
    }

    override fun buildPayloadSetting(packageType: Int, page: Int, length: Int, data: ByteArray, callback: PenEventCallback?, needReply: Boolean): StickTask {
        // Like uploadAmrData, this pairs a built payload with a command code. The label carries
        // packageType.
        return StickTask("UploadOTA_$packageType", C1ActionCreator.instance.buildPacket(packageType, page, length, data), callback, StickManager.getInstance(), needReply, BleCommandCodes.commandCodeTable.uploadOtaCode())
    }

    override fun buildFotaPackagesFinish(packageType: Int, checkVal: Int, callback: PenEventCallback?, needReply: Boolean): StickTask {
        val sValue = C1ActionCreator.instance.buildFotaPackagesFinish(packageType, checkVal)
        return StickTask("UploadOTA_Finish", sValue, callback, StickManager.getInstance(), needReply)
    }
}
