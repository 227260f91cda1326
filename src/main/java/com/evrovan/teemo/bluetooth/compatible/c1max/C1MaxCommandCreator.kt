/*
 * Maps each SettingsProvider hook to a StickTask for the C1Max device: each builder wraps a
 * request or indication from C1MaxActionCreator with a task label, the caller's callback and
 * StickManager.instance, and returns it without sending anything. Several builders delegate
 * instead of building directly: the three single-field common-setting builders funnel into
 * buildAppCommonSetting and fill the fields they leave unchanged from UserManager, while
 * buildRecordSetting and buildLevelSetting reuse buildAppCommonSetting and buildOptionSetting. The
 * three notify properties differ from the rest: they carry no payload and take their command code
 * from BleCommandCodes.commandCodeTable.
 */
package com.evrovan.teemo.bluetooth.compatible.c1max

import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType

object C1MaxCommandCreator : SettingsProvider() {
    /**
     * A custom getter, so each read builds a fresh task with no payload or callback, false for the
     * response flag, and the command-notify code; the two properties below follow the same pattern
     * with the file-notify and battery-notify codes.
     */
    override val setting: StickTask get() {
        return StickTask("setCmdNotify", null, null, StickManager.instance, false, BleCommandCodes.commandCodeTable.cmdNotifyCode())
    }

    override val backupSetting: StickTask get() {
        return StickTask("setFileNotify", null, null, StickManager.instance, false, BleCommandCodes.commandCodeTable.fileNotifyCode())
    }

    override val currentSetting: StickTask get() {
        return StickTask("setBatteryNotify", null, null, StickManager.instance, false, BleCommandCodes.commandCodeTable.batteryNotifyCode())
    }


    /**
     * Only the arguments after flag reach the handshake request, and flag is not passed on. extra
     * is forced non-null with !!, so a null extra throws NullPointerException here, before any
     * task is created.
     */
    override fun buildNamedTokenSetting(flag: Boolean, uid: Int, channel: Int, mode: Int, token: ByteArray, extraParam: Int, extra: ByteArray?, nameParam: Int, name: ByteArray, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("sendHandShake", C1MaxActionCreator.handshakeRequest(uid, channel, mode, token, extraParam, extra!!, nameParam, name), callback, StickManager.instance, needResponse)
    }

    override fun buildAppCommonSetting(enable: Boolean, callback: PenEventCallback?, needResponse: Boolean, ifLight: Int, recType: Int, recMode: Int): StickTask {
        // With enable true only the flag is sent and ifLight, recType and recMode are dropped;
        // with enable false all three values go into the indication, which is the path the three
        // single-field builders below depend on.
        return StickTask("appCommonSetting", if(enable) {C1MaxActionCreator.commonSettingsIndication(enable)}else {C1MaxActionCreator.commonSettingsIndication(enable, ifLight, recType, recMode)}, callback, StickManager.instance, needResponse)
    }

    override fun buildRecordSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // The zeros are placeholders only: enable is true, so buildAppCommonSetting takes the
        // branch that discards them.
        return buildAppCommonSetting(true, callback, needResponse, 0, 0, 0)
    }

    override fun buildNetworkSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("getFreeSize", C1MaxActionCreator.getStorageVolumeRequest(), callback, StickManager.instance, needResponse)
    }

    override fun buildPowerSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("getBattery", C1MaxActionCreator.batteryStatusRequest(), callback, StickManager.instance, needResponse)
    }

    override fun buildTimeSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("", C1MaxActionCreator.openWifiRequest(), callback, StickManager.instance, needResponse)
    }

    override fun buildKeySetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("", C1MaxActionCreator.closeWifiRequest(), callback, StickManager.instance, needResponse)
    }

    override fun buildHeadsetSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("getStatus", C1MaxActionCreator.getStateRequest(), callback, StickManager.instance, needResponse)
    }

    override fun buildIndexSetting(time: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // The time goes straight to timeSyncRequest with no conversion in this builder.
        return StickTask("setTime", C1MaxActionCreator.timeSyncRequest(time), callback, StickManager.instance, needResponse)
    }

    override fun buildRecordTypeSetting(recordType: RecordType, id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // recordType and id both go to recordStartRequest; buildSyncSetting below instead starts
        // recording from recordStartWithDefaults and takes no parameters.
        return StickTask("startRealtime", C1MaxActionCreator.recordStartRequest(recordType, id), callback, StickManager.instance, needResponse)
    }

    override fun buildSyncSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("startSimultaneous", C1MaxActionCreator.recordStartWithDefaults(), callback, StickManager.instance, needResponse)
    }

    override fun buildIdSetting(id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("pauseRealtime", C1MaxActionCreator.recordPauseRequest(id), callback, StickManager.instance, needResponse)
    }

    override fun buildRecordTypeIdSetting(recordType: RecordType, id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("resumeRealtime", C1MaxActionCreator.recordResumeRequest(id, recordType), callback, StickManager.instance, needResponse)
    }

    override fun buildCountSetting(ifLight: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Changes just ifLight: recType and recMode are read from UserManager at call time, so the
        // indication sends the stored values again for the other two fields. For example, ifLight
        // 1 with stored recType 2 and recMode 0 yields commonSettingsIndication(false, 1, 2, 0).
        // The two builders below do the same for recType and recMode.
        return buildAppCommonSetting(  false,  callback,  needResponse, ifLight,  UserManager.getInstance().recType,UserManager.getInstance().recMode)
    }

    override fun buildOffsetSetting(recType: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return buildAppCommonSetting(  false,  callback,  needResponse, UserManager.getInstance().ifLight, recType, UserManager.getInstance().recMode )
    }

    override fun buildLengthSetting(recMode: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return buildAppCommonSetting(  false,  callback,  needResponse, UserManager.getInstance().ifLight, UserManager.getInstance().recType , recMode )
    }

    override fun buildFlagSetting(onOff: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("TestSpeed", C1MaxActionCreator.bleRateTestIndication(onOff), callback, StickManager.instance, needResponse)
    }

    override fun buildModeSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // The task is created with false for the response flag, whatever needResponse the caller
        // passes.
        return StickTask("getZhiYinOSVersion", C1MaxActionCreator.getZhiyinOsVersionRequest(), callback, StickManager.instance, false)
    }

    override fun buildFlaggedDataSetting(data: ByteArray?, eraser: Boolean, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Only eraser reaches the depair request; data is not read.
        return StickTask("disconnectDevice", C1MaxActionCreator.depairRequest(eraser), callback, StickManager.instance, needResponse)
    }

    override fun buildSlotSetting(endId: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // The range starts at 0; the caller supplies only endId.
        return StickTask("getSessions", C1MaxActionCreator.getRecSessionsRequest(0, endId), callback, StickManager.instance, needResponse)
    }

    override fun buildChannelSetting(endId: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Same 0..endId range as buildSlotSetting, but it goes through the flagged sessions
        // request.
        return StickTask("getSession", C1MaxActionCreator.getRecSessionsFlaggedRequest(0, endId), callback, StickManager.instance, needResponse)
    }

    override fun buildOptionSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("stopRealtime", C1MaxActionCreator.recordStopRequest(), callback, StickManager.instance, needResponse)
    }

    override fun buildLevelSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Delegates to buildOptionSetting, so both produce the same stopRealtime task.
        return buildOptionSetting(callback, needResponse)
    }

    override fun buildRecordRangeSetting(id: Int, index: Int, startPage: Int, pageSize: Int, recordType: RecordType, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // index and recordType are not forwarded; only the id and the page window go into the
        // request.
        return StickTask("startDownload", C1MaxActionCreator.syncRecFileStartRequest(id, startPage, pageSize), callback, StickManager.instance, needResponse)
    }

    override fun buildOptionalSetting(id: Int?, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // id is accepted, but the stop indication takes no arguments.
        return StickTask("stopDownloadFile", C1MaxActionCreator.syncRecFileStopIndication(), callback, StickManager.instance, needResponse)
    }

    override fun buildCommandSetting(id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("finishSession", C1MaxActionCreator.syncRecFileDelIndication(id), callback, StickManager.instance, needResponse)
    }

    override fun buildPenDataSetting(data: OtaPushData, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("startOTA", C1MaxActionCreator.fotaPushIndication(data), callback, StickManager.instance, needResponse)
    }

    override fun buildPayloadSetting(index: Int, size: Int, lastSize: Int, data: ByteArray, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("UploadOTA", C1MaxActionCreator.otaPack(index, size, lastSize, data), callback, StickManager.instance, needResponse)
    }

    override fun buildPairIdSetting(status: Int, result: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("finishOTA", C1MaxActionCreator.fotaPackFinIndication(status, result), callback, StickManager.instance, needResponse)
    }

    override fun buildAddressSetting(date: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask("getD1BuriedPoint", C1MaxActionCreator.syncStatFileRequest(date), callback, StickManager.instance, needResponse)
    }
}
