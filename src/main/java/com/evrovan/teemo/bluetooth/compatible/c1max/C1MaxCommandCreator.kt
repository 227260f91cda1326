package com.evrovan.teemo.bluetooth.compatible.c1max

import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType

/**
 * Turns each SettingsProvider builder into a StickTask that wraps a C1MaxActionCreator payload.
 * Every task here is written to StickManager.characteristicUuid().
 */
object C1MaxCommandCreator : SettingsProvider() {
    /**
     * The three notify tasks carry no payload and never wait for a response. Only the notify code
     * placed in serviceUUID tells them apart.
     */
    override fun getSetting(): StickTask {
        return StickTask("setCmdNotify", value = null, callback = null, needResponse = false , characteristicUUID = StickManager.characteristicUuid(), serviceUUID = BleCommandCodes.codeTable.cmdNotifyCode())
    }

    override fun getBackupSetting(): StickTask {
        return StickTask("setFileNotify", value = null, callback = null, needResponse = false , characteristicUUID = StickManager.characteristicUuid(), serviceUUID = BleCommandCodes.codeTable.fileNotifyCode())
    }

    override fun getCurrentSetting(): StickTask {
        return StickTask("setBatteryNotify", value = null, callback = null, needResponse = false , characteristicUUID = StickManager.characteristicUuid(), serviceUUID = BleCommandCodes.codeTable.batteryNotifyCode())
    }


    /**
     * flag is accepted for the override but never reaches the handshake payload.
     */
    override fun buildNamedTokenSetting(flag: Boolean, uid: Int, channel: Int, mode: Int, token: ByteArray, extraParam: Int, extra: ByteArray?, nameParam: Int, name: ByteArray, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.buildHandshake(uid, channel, mode, token, extraParam, extra, nameParam, name),
                taskFlag = "sendHandShake",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildAppCommonSetting(enable: Boolean, callback: PenEventCallback?, needResponse: Boolean, ifLight: Int, recType: Int, recMode: Int): StickTask {
        // With enable true, ifLight, recType and recMode are dropped. Only the disabled form sends
        // those three values to the device.
        return StickTask(value = if(enable) {C1MaxActionCreator.commonSetting(enable)}else {C1MaxActionCreator.commonSetting(enable, ifLight, recType, recMode)},
                taskFlag = "appCommonSetting",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildRecordSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Uses the enable form, so the three zero arguments are never encoded.
        return buildAppCommonSetting(true, callback, needResponse, 0, 0, 0)
    }

    override fun buildNetworkSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.getFreeSize(),
                taskFlag = "getFreeSize",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildPowerSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.getBattery(),
                taskFlag = "getBattery",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildTimeSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.getDeviceInfo(),
                taskFlag = "",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildKeySetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.getDeviceStatus(),
                taskFlag = "",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildHeadsetSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.getStatus(),
                taskFlag = "getStatus",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildIndexSetting(time: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.setTime(time),
                taskFlag = "setTime",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildRecordTypeSetting(recordType: RecordType, id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.startRealtime(recordType, id),
                taskFlag = "startRealtime",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildSyncSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.startSimultaneous(),
                taskFlag = "startSimultaneous",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildIdSetting(id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.pauseRealtime(id),
                taskFlag = "pauseRealtime",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildRecordTypeIdSetting(recordType: RecordType, id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.resumeRealtime(id, recordType),
                taskFlag = "resumeRealtime",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildCountSetting(ifLight: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // The disabled form always carries all three values. This builder changes only ifLight and
        // takes recType and recMode from UserManager's current values.
        return buildAppCommonSetting(  false,  callback,  needResponse, ifLight,  UserManager.getInstance().recType,UserManager.getInstance().recMode)
    }

    override fun buildOffsetSetting(recType: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Changes only recType. ifLight and recMode come from UserManager's current values, so the
        // other two fields are resent as they stand.
        return buildAppCommonSetting(  false,  callback,  needResponse, UserManager.getInstance().ifLight, recType, UserManager.getInstance().recMode )
    }

    override fun buildLengthSetting(recMode: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Changes only recMode. ifLight and recType come from UserManager's current values, so the
        // other two fields are resent as they stand.
        return buildAppCommonSetting(  false,  callback,  needResponse, UserManager.getInstance().ifLight, UserManager.getInstance().recType , recMode )
    }

    override fun buildFlagSetting(onOff: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.testSpeed(onOff),
                taskFlag = "TestSpeed",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildModeSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // needResponse is fixed to false here, whatever the caller passes.
        return StickTask(value = C1MaxActionCreator.getZhiYinOsVersion(),
                taskFlag = "getZhiYinOSVersion",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = false)
    }

    override fun buildFlaggedDataSetting(data: ByteArray?, eraser: Boolean, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Only eraser reaches the payload. data is accepted for the override and is not sent.
        return StickTask(value = C1MaxActionCreator.disconnect(eraser),
                taskFlag = "disconnectDevice",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildSlotSetting(endId: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // The range start always comes from kotlin.c.d.b.b(); the caller supplies only endId.
        return StickTask(value = C1MaxActionCreator.getSessions(kotlin.c.d.b.b(), endId),
                taskFlag = "getSessions",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildChannelSetting(endId: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Same range start as buildSlotSetting, but built with getSession instead of getSessions.
        return StickTask(value = C1MaxActionCreator.getSession(kotlin.c.d.b.b(), endId),
                taskFlag = "getSession",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildOptionSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.stopRealtime(),
                taskFlag = "stopRealtime",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildLevelSetting(callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // Sends exactly the same stopRealtime task as buildOptionSetting.
        return buildOptionSetting(callback, needResponse)
    }

    override fun buildRecordRangeSetting(id: Int, index: Int, startPage: Int, pageSize: Int, recordType: RecordType, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // index and recordType are not encoded. Only id, startPage and pageSize reach
        // startDownload.
        return StickTask(value = C1MaxActionCreator.startDownload(id, startPage, pageSize),
                taskFlag = "startDownload",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildOptionalSetting(id: Int?, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // id is ignored, and the stop command is built without parameters.
        return StickTask(value = C1MaxActionCreator.stopDownloadFile(),
                taskFlag = "stopDownloadFile",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildCommandSetting(id: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.finishSession(id),
                taskFlag = "finishSession",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildPenDataSetting(data: OtaPushData, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.startOta(data),
                taskFlag = "startOTA",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildPayloadSetting(index: Int, size: Int, lastSize: Int, data: ByteArray, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        // index, size, lastSize and data are all handed to uploadOta, which decides what goes on
        // the wire.
        return StickTask(value = C1MaxActionCreator.uploadOta(index, size, lastSize, data),
                taskFlag = "UploadOTA",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildPairIdSetting(status: Int, result: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.finishOta(status, result),
                taskFlag = "finishOTA",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }

    override fun buildAddressSetting(date: Int, callback: PenEventCallback?, needResponse: Boolean): StickTask {
        return StickTask(value = C1MaxActionCreator.getBuriedPoint(date),
                taskFlag = "getD1BuriedPoint",
                callback = callback,
                characteristicUUID = StickManager.characteristicUuid(),
                needResponse = needResponse)
    }
}
