/*
 * Maps the generic SettingsProvider builders onto C2 commands. Each override wraps a payload from
 * C2ActionCreator, or reuses another builder here, in a StickTask that carries a name, the
 * caller's PenEventCallback and StickManager.instance. The method's final boolean argument is
 * passed on as the task's flag, whatever that argument is called. Method names come from the
 * shared base type, so they often differ from the command produced: buildNetworkSetting asks for
 * free storage and buildPowerSetting asks for battery. Three builders change one common-setting
 * value and fill the other two from UserManager.
 */
package com.evrovan.teemo.bluetooth.compatible.stick

import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType

/**
 * 创建C2设备的指令
 */
object DeviceCommandFactory : SettingsProvider() {

    /**
     * These three notify tasks have no payload or callback and pass false as the flag. They differ
     * only in their BleCommandCodes type. Each getter builds a new StickTask on every read.
     */
    override val setting: StickTask get() = StickTask("setCmdNotify", null, null, StickManager.instance, false, BleCommandCodes.typeEight)
    override val backupSetting: StickTask get() = StickTask("setFileNotify", null, null, StickManager.instance, false, BleCommandCodes.typeNine)
    override val currentSetting: StickTask get() = StickTask("setBatteryNotify", null, null, StickManager.instance, false, BleCommandCodes.typeSeven)

    /**
     * Keeps the base SettingsProvider behavior unchanged, as buildLanguageSetting does below.
     */
    override fun buildDeviceSetting(penCallback: PenEventCallback?, force: Boolean): StickTask =
        super.buildDeviceSetting(penCallback, force)
    /**
     * The handshake payload is built from the three threshold values followed by the token bytes.
     */
    override fun buildTokenSetting(notifyEnabled: Boolean, battThreshold0: Int, battThreshold1: Int, battThreshold2: Int, token: ByteArray, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("sendHandShake", C2ActionCreator.buildHandshake(battThreshold0, battThreshold1, battThreshold2, token), penCallback, StickManager.instance, transfer)

    /**
     * The index value is handed to buildTimeSync as its only argument.
     */
    override fun buildIndexSetting(index: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("setTime", C2ActionCreator.buildTimeSync(index), penCallback, StickManager.instance, transfer)

    /**
     * When notifyEnabled is true, the one-argument common-setting payload is sent and the three
     * values are left out. When it is false, all three are encoded in order. For example,
     * buildCountSetting(5, cb, t) arrives here with false and sends 5 together with the stored
     * recType and recMode.
     */
    override fun buildAppCommonSetting(notifyEnabled: Boolean, penCallback: PenEventCallback?, transfer: Boolean, battThreshold0: Int, battThreshold1: Int, battThreshold2: Int) =
        StickTask("appCommonSetting", if (notifyEnabled) C2ActionCreator.buildCommonSetting(notifyEnabled) else C2ActionCreator.buildCommonSetting(notifyEnabled, battThreshold0, battThreshold1, battThreshold2), penCallback, StickManager.instance, transfer)
    override fun buildLanguageSetting(penCallback: PenEventCallback?, language: Boolean) = super.buildLanguageSetting(penCallback, language)
    /**
     * Takes the notifyEnabled = true branch, so the three values fall back to the defaults
     * declared on the base method. lightEnabled ends up as the task's flag.
     */
    override fun buildRecordSetting(penCallback: PenEventCallback?, lightEnabled: Boolean) =
        buildAppCommonSetting(true, penCallback, lightEnabled)

    /**
     * Storage and battery queries carry no parameters. The boolean is used only as the task flag.
     */
    override fun buildNetworkSetting(penCallback: PenEventCallback?, recordEnabled: Boolean) =
        StickTask("getFreeSize", C2ActionCreator.buildGetStorageVolume(), penCallback, StickManager.instance, recordEnabled)

    override fun buildPowerSetting(penCallback: PenEventCallback?, aiEnabled: Boolean) =
        StickTask("getBattery", C2ActionCreator.buildBattStatus(), penCallback, StickManager.instance, aiEnabled)

    /**
     * Asks the device for its current state.
     */
    override fun buildHeadsetSetting(penCallback: PenEventCallback?, aiEnabled: Boolean) =
        StickTask("getStatus", C2ActionCreator.buildGetState(), penCallback, StickManager.instance, aiEnabled)

    /**
     * Starts live recording with the given recordType. buildSyncSetting below starts recording
     * with the creator's default type instead.
     */
    override fun buildRecordTypeSetting(recordType: RecordType, channelValue: Int, penCallback: PenEventCallback?, translateEnabled: Boolean) =
        StickTask("startRealtime", C2ActionCreator.buildRecordStart(recordType), penCallback, StickManager.instance, translateEnabled)
    override fun buildSyncSetting(penCallback: PenEventCallback?, isImageRecord: Boolean) =
        StickTask("startSimultaneous", C2ActionCreator.buildRecordStartDefault(), penCallback, StickManager.instance, isImageRecord)
    /**
     * Pause and resume both address a recording by session id. Resume also sends the record type
     * again.
     */
    override fun buildIdSetting(sessionIdValue: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("pauseRealtime", C2ActionCreator.buildRecordPause(sessionIdValue), penCallback, StickManager.instance, transfer)
    override fun buildRecordTypeIdSetting(recordType: RecordType, sessionIdValue: Int, penCallback: PenEventCallback?, translateEnabled: Boolean) =
        StickTask("resumeRealtime", C2ActionCreator.buildRecordResume(sessionIdValue, recordType), penCallback, StickManager.instance, translateEnabled)

    /**
     * This builder replaces the first of the three common-setting values. buildOffsetSetting
     * replaces the second and buildLengthSetting the third. The other two values are read from
     * UserManager (ifLight, recType, recMode in that order), so whatever UserManager currently
     * holds is sent to the device as well.
     */
    override fun buildCountSetting(lengthValue: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        buildAppCommonSetting(false, penCallback, transfer, lengthValue, UserManager.getInstance().recType, UserManager.getInstance().recMode)
    /**
     * colorCode takes the recType position, between ifLight and recMode.
     */
    override fun buildOffsetSetting(colorCode: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        buildAppCommonSetting(false, penCallback, transfer, UserManager.getInstance().ifLight, colorCode, UserManager.getInstance().recMode)
    /**
     * imageLength takes the recMode position.
     */
    override fun buildLengthSetting(imageLength: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        buildAppCommonSetting(false, penCallback, transfer, UserManager.getInstance().ifLight, UserManager.getInstance().recType, imageLength)

    /**
     * speedValue is passed to buildBleRateTest to start a transfer-rate test.
     */
    override fun buildFlagSetting(speedValue: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("TestSpeed", C2ActionCreator.buildBleRateTest(speedValue), penCallback, StickManager.instance, transfer)
    /**
     * The depair payload depends only on isStrictMode.
     */
    override fun buildFlaggedDataSetting(payload: ByteArray?, isStrictMode: Boolean, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("disconnectDevice", C2ActionCreator.buildDepair(isStrictMode), penCallback, StickManager.instance, transfer)

    /**
     * Both session queries pass 0 as the first argument and the session id as the second. They
     * differ only in which creator method encodes them.
     */
    override fun buildSlotSetting(sessionIdValue: Int, penCallback: PenEventCallback?, translateEnabled: Boolean) =
        StickTask("getSessions", C2ActionCreator.buildGetRecSessions(0, sessionIdValue), penCallback, StickManager.instance, translateEnabled)

    override fun buildChannelSetting(sessionIdValue: Int, penCallback: PenEventCallback?, translateEnabled: Boolean) =
        StickTask("getSession", C2ActionCreator.buildGetRecSessionsAlt(0, sessionIdValue), penCallback, StickManager.instance, translateEnabled)
    /**
     * buildLevelSetting returns this same stopRealtime task, so both methods stop live recording.
     */
    override fun buildOptionSetting(penCallback: PenEventCallback?, speed: Boolean) =
        StickTask("stopRealtime", C2ActionCreator.buildRecordStop(), penCallback, StickManager.instance, speed)
    override fun buildLevelSetting(penCallback: PenEventCallback?, speed: Boolean) = buildOptionSetting(penCallback, speed)
    /**
     * Only postcodeValue, modeValue and providerErrorValue reach the download-start payload, in
     * that order.
     */
    override fun buildRecordRangeSetting(postcodeValue: Int, flagsValue: Int, modeValue: Int, providerErrorValue: Int, recordType: RecordType, penCallback: PenEventCallback?, imageChannel: Boolean) =
        StickTask("startDownload", C2ActionCreator.buildSyncRecFileStart(postcodeValue, modeValue, providerErrorValue), penCallback, StickManager.instance, imageChannel)

    /**
     * The stop-download payload is the same for any optionalId, including null.
     */
    override fun buildOptionalSetting(optionalId: Int?, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("stopDownloadFile", C2ActionCreator.buildSyncRecFileStop(), penCallback, StickManager.instance, transfer)
    /**
     * Encodes the session id with buildSyncRecFileDel under the task name finishSession.
     */
    override fun buildCommandSetting(sessionIdValue: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("finishSession", C2ActionCreator.buildSyncRecFileDel(sessionIdValue), penCallback, StickManager.instance, transfer)

    /**
     * The three OTA builders produce a push command from OtaPushData, a package upload that
     * carries size, number, CRC and data, and a finish command that carries a package number and
     * CRC.
     */
    override fun buildPenDataSetting(data: OtaPushData, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("startOTA", C2ActionCreator.buildFotaPush(data), penCallback, StickManager.instance, transfer)
    override fun buildPayloadSetting(packageSizeValue: Int, packageNumValue: Int, crcValue: Int, data: ByteArray, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("UploadOTA", C2ActionCreator.buildOtaPack(packageSizeValue, packageNumValue, crcValue, data), penCallback, StickManager.instance, transfer)
    override fun buildPairIdSetting(packageNumValue: Int, packageCrc: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("finishOTA", C2ActionCreator.buildFotaPackFin(packageNumValue, packageCrc), penCallback, StickManager.instance, transfer)

    /**
     * limitValue is the only argument passed to buildSyncStatFile.
     */
    override fun buildAddressSetting(limitValue: Int, penCallback: PenEventCallback?, transfer: Boolean) =
        StickTask("getC2BuriedPoint", C2ActionCreator.buildSyncStatFile(limitValue), penCallback, StickManager.instance, transfer)
}
