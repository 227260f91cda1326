/*
 * Turns each SettingsProvider hook into a StickTask for the TR2 pen, and the object keeps no state
 * between calls. Every task gets a fixed or formatted name, StickManager.instance and the caller's
 * needCallbackFlag. The payload is either null, a small array built here, or bytes from
 * TR2ActionCreator, and some tasks also carry a BleCommandCodes value. Method names and task names
 * differ (buildLanguageSetting builds getVolume, buildIdSetting builds pauseRealtime), so go by
 * the task name in each body. Nothing is sent here; each method only returns a new task for its
 * caller to submit.
 */
package com.evrovan.teemo.bluetooth.compatible.tr2

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.intToBytes

object  Tr2CommandSet : SettingsProvider(){
    /**
     * These are getters with no backing field, so each read builds a fresh task. setting,
     * backupSetting and currentSetting give the cmd, file and battery notify tasks, each with no
     * payload, no callback and a false flag.
     */
    override val setting: StickTask
        get(){
            return StickTask("setCmdNotify", null, null, StickManager.instance, false, BleCommandCodes.cmdNotify)
        }

    override val backupSetting: StickTask
        get() {
            return StickTask("setFileNotify", null, null, StickManager.instance, false, BleCommandCodes.fileNotify)
        }

    override val currentSetting: StickTask
        get() {
            return StickTask("setBatteryNotify", null, null, StickManager.instance, false, BleCommandCodes.batteryNotify)
        }

    /**
     * key and secret are both handed to buildCapabilitiesCnf for the appConfigInfo payload, and no
     * command code is passed.
     */
    override fun buildPairingSetting(key: ByteArray?, secret: ByteArray?, needCallbackFlag: Boolean, callback: PenEventCallback?): StickTask {
        return StickTask("appConfigInfo", TR2ActionCreator.buildCapabilitiesCnf(key,secret), callback, StickManager.instance, needCallbackFlag)
    }

    /**
     * Builds a getSN task with no payload, identified by BleCommandCodes.sn. buildLanguageSetting,
     * buildVolumeSetting, buildUpdateSetting and buildHeadsetSetting have the same shape for
     * volume, phone BLE version, version and status.
     */
    override fun buildDeviceSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return StickTask("getSN", null, callback ?: null, StickManager.instance, needCallbackFlag, BleCommandCodes.sn)
    }

    override fun buildLanguageSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return StickTask("getVolume", null, callback ?: null, StickManager.instance, needCallbackFlag, BleCommandCodes.volume)
    }

    override fun buildVolumeSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return StickTask("getPhoneBleVersion", null, callback ?: null, StickManager.instance, needCallbackFlag, BleCommandCodes.phoneBleVersion)
    }

    override fun buildRecordSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // The payload comes from buildGetUserSet with no BleCommandCodes value;
        // buildNetworkSetting (getFreeSize) and buildDiskSetting (getSSN) follow the same pattern.
        val stickTaskData = TR2ActionCreator.buildGetUserSet()
        return StickTask("getUserSet", stickTaskData, callback ?: null, StickManager.instance, needCallbackFlag)

    }

    override fun buildNetworkSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        val stickTaskData = TR2ActionCreator.buildGetFreeSize()
        return StickTask("getFreeSize", stickTaskData, callback ?: null, StickManager.instance, needCallbackFlag)
    }

    override fun buildPowerSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // The task carries no callback, whatever the caller passes in.
        return StickTask("getBattery", null, null, StickManager.instance, needCallbackFlag, BleCommandCodes.battery)
    }

    override fun buildUpdateSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return StickTask("getVersion", null, callback ?: null, StickManager.instance, needCallbackFlag, BleCommandCodes.version)
    }

    override fun buildDiskSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        val stickTaskData = TR2ActionCreator.buildGetSnnNo()
        return StickTask("getSSN", stickTaskData, callback ?: null, StickManager.instance, needCallbackFlag)
    }

    override fun buildHeadsetSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return StickTask("getStatus", null, callback ?: null, StickManager.instance, needCallbackFlag, BleCommandCodes.status)
    }

    override fun buildIndexSetting(time: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // time is turned into four bytes with intToBytes(4) and sent with BleCommandCodes.setTime;
        // the callback is not attached.
        return StickTask("setTime", time.intToBytes(4), null, StickManager.instance, needCallbackFlag, BleCommandCodes.setTime)
    }

    override fun buildRecordTypeSetting(key: RecordType, index: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // Only key reaches buildRealtimeStart, and index has no effect on the payload.
        // buildRecordTypeIdSetting forwards here, so both methods yield the same startRealtime
        // task.
        val stickTaskData = TR2ActionCreator.buildRealtimeStart(key)
        return StickTask("startRealtime", stickTaskData, callback, StickManager.instance, needCallbackFlag)

    }

    override fun buildSyncSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        val stickTaskData = TR2ActionCreator.buildStartSimultaneous()
        return StickTask("startSimultaneous", stickTaskData, callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildIdSetting(key: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // key is not used; the task is a plain buildRecordPause request named pauseRealtime.
        val stickTaskData = TR2ActionCreator.buildRecordPause()
        return StickTask("pauseRealtime", stickTaskData, callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildRecordTypeIdSetting(key: RecordType, index: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return buildRecordTypeSetting(key,index,callback,needCallbackFlag)
    }

    override fun buildCountSetting(count: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // count is handed to buildSetLedHide under the task name setIfLight.
        val stickTaskData = TR2ActionCreator.buildSetLedHide(count)
        return StickTask("setIfLight", stickTaskData, callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildOffsetSetting(offset: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // offset goes to buildSetRecordType, and the callback is not attached; buildLengthSetting
        // does the same with length and buildSetRecordMode.
        val stickTaskData = TR2ActionCreator.buildSetRecordType(offset)
        return StickTask("setRecordType", stickTaskData, null, StickManager.instance, needCallbackFlag)
    }

    override fun buildLengthSetting(length: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        val stickTaskData = TR2ActionCreator.buildSetRecordMode(length)
        return StickTask("setRecordMode", stickTaskData, null, StickManager.instance, needCallbackFlag)
    }


    override fun buildStatusSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        val stickTaskData = TR2ActionCreator.buildPreStartKsx()
        return StickTask("startKSX", stickTaskData, callback, StickManager.instance, needCallbackFlag)
    }



    override fun buildFlagSetting(flag: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
         // flag is passed unchanged to buildTestSpeed.
         val stickTaskData = TR2ActionCreator.buildTestSpeed(flag)
         return StickTask("TestSpeed", stickTaskData, callback, StickManager.instance, needCallbackFlag)

    }

    override fun buildRangeSetting(serverSeq: Int, index: Int, len: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {

        // serverSeq is part of the task name, so serverSeq 7 gives amrPlayRequest_7.
        // buildCodeSetting names its stop task the same way, as amrPlayStop_7.
        return StickTask("amrPlayRequest_$serverSeq", TR2ActionCreator.buildAmrPlay(serverSeq,index,len), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildCodeSetting(serverSeq: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {

        return StickTask("amrPlayStop_$serverSeq", TR2ActionCreator.buildAmrStop(serverSeq), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildByteSetting(length: Byte, offset: Byte, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // Packs the two bytes into a four-byte array with length at index 0 and offset at index 1,
        // leaving indexes 2 and 3 at zero. For example, length 3 and offset 1 yield [3, 1, 0, 0],
        // sent with BleCommandCodes.changeVolume.
        val array = ByteArray(4)
        array[0] = length
        array[1] = offset
        return StickTask("changeVolume", array, callback, StickManager.instance, needCallbackFlag, BleCommandCodes.changeVolume)
    }

    override fun buildDataSetting(offset: Int, serverSeq: Int, data: ByteArray, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // offset shows up in the task name, so offset 100 gives "uploadAmrData offset= 100".
        // offset, serverSeq and data go to buildAmrUpload, and the task also carries
        // BleCommandCodes.uploadAmrData.
        return StickTask("uploadAmrData offset= $offset", TR2ActionCreator.buildAmrUpload(offset,serverSeq,data), callback, StickManager.instance, needCallbackFlag, BleCommandCodes.uploadAmrData)
    }

    override fun buildFlaggedDataSetting(data: ByteArray?, disconnect: Boolean, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // disconnect becomes 1 for true and 0 for false before buildDisconnectInd; the callback is
        // not attached.
        return StickTask("disconnectDevice", TR2ActionCreator.buildDisconnectInd(data,if(disconnect) 1 else 0), null, StickManager.instance, needCallbackFlag)
    }


    override fun buildSlotSetting(offset: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // offset is passed through to buildGetSessions.
        return StickTask("getSessions", TR2ActionCreator.buildGetSessions(offset), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildOptionSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return StickTask("stopRealTime", TR2ActionCreator.buildRecordStop(), callback, StickManager.instance, needCallbackFlag)

    }

    override fun buildLevelSetting(callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        return StickTask("stopSimultaneous", TR2ActionCreator.buildStopSimultaneous(), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildRecordRangeSetting(sessionId: Int, index: Int, start: Int, end: Int, recodType: RecordType, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // The name records session and index, so sessionId 3 and index 2 give downloadFile[3-2].
        // All five request fields go to buildDownloadFile.
        return StickTask("downloadFile[$sessionId-$index]", TR2ActionCreator.buildDownloadFile(sessionId,index,start,end,recodType), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildOptionalSetting(index: Int?, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // index is ignored; the stop request takes no parameters.
        return  StickTask("stopDownloadFile", TR2ActionCreator.buildDownloadStop(), callback, StickManager.instance, needCallbackFlag)

    }

    override fun buildTypedSetting(from: Int, type: RecordType, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {


        // from shows in the task name, so from 0 gives getFiles[0]. from and type both go to
        // buildGetFiles.
        return StickTask("getFiles[$from]", TR2ActionCreator.buildGetFiles(from,type), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildPairSetting(fileIndex: Int, sessionId: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // fileIndex 5 and sessionId 9 give the task name finishFile_5_9.
        return StickTask("finishFile_${fileIndex}_$sessionId", TR2ActionCreator.buildFinishFile(fileIndex,sessionId), callback, StickManager.instance, needCallbackFlag)

    }

    override fun buildCommandSetting(version: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // version is passed to buildFinishSession.
        return StickTask("finishSession", TR2ActionCreator.buildFinishSession(version), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildPenDataSetting(key: OtaPushData, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // The OtaPushData is turned into the RequestOTA payload by buildFotaPush.
        return  StickTask("RequestOTA", TR2ActionCreator.buildFotaPush(key), callback, StickManager.instance, needCallbackFlag)
    }

    override fun buildPayloadSetting(index: Int, total: Int, number: Int, data: ByteArray, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {

        // Each OTA packet is named by its index, so index 12 gives UploadOTA_12, and is tagged
        // with BleCommandCodes.uploadOta. index, total, number and data are packed by
        // buildDataPacket.
        return StickTask("UploadOTA_$index", TR2ActionCreator.buildDataPacket(index,total,number,data), callback, StickManager.instance, needCallbackFlag, BleCommandCodes.uploadOta)
    }

    override fun buildPairIdSetting(total: Int, length: Int, callback: PenEventCallback?, needCallbackFlag: Boolean): StickTask {
        // total and length go to buildFotaPackagesFinish under the fixed name UploadOTA_Finish.
        return StickTask("UploadOTA_Finish", TR2ActionCreator.buildFotaPackagesFinish(total,length), callback, StickManager.instance, needCallbackFlag)
    }


}
