/*
 * Supplies the base set of builders that turn a requested pen operation into a StickTask. Every
 * builder is open, so a protocol-specific subclass overrides only the ones its device supports.
 * Apart from buildConfigCompleteSetting, each builder and the three setting properties ignore
 * their arguments and return one shared task held in the companion. Calling a builder that was not
 * overridden therefore never fails, but it yields a task with no data and no callback. A
 * ProtocolHandler exposes an instance through its settingsProvider property, alongside the
 * GattOperations it uses for GATT access.
 */
package com.evrovan.teemo.bluetooth.compatible

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.manager.OtaPushData
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.room.RecordType

/**
 * 数据构建提供者
 * 默认实现均返回默认任务
 */
open class SettingsProvider {

    /**
     * 获取默认任务
     */
    open val setting: StickTask
        get() = defaultSetting

    /**
     * 获取备份任务
     */
    open val backupSetting: StickTask
        get() = defaultSetting

    /**
     * 获取当前任务
     */
    open val currentSetting: StickTask
        get() = defaultSetting

    /**
     * In this base class the UUID bytes, the payload and writeToCurrent are all discarded, and the
     * helperCallback passed here never reaches the returned task, which carries a null callback.
     */
    open fun buildPairingSetting(
        bloodSugarUuid: ByteArray?,
        sendData: ByteArray?,
        writeToCurrent: Boolean,
        helperCallback: PenEventCallback?,
    ): StickTask = defaultSetting

    /**
     * Code, offset, timeout and token are all ignored by default, so a subclass must override this
     * for the token to end up in any task.
     */
    open fun buildTokenSetting(
        writeToCurrent: Boolean,
        code: Int,
        offset: Int,
        timeout: Int,
        token: ByteArray,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * Named variant of buildTokenSetting; productId, productIdLen, persistent and name are
     * likewise unused here, and a null persistent is accepted without any check.
     */
    open fun buildNamedTokenSetting(
        writeToCurrent: Boolean,
        code: Int,
        offset: Int,
        timeout: Int,
        token: ByteArray,
        productId: Int,
        persistent: ByteArray?,
        productIdLen: Int,
        name: ByteArray,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * Token, offset and timeout default to 0, so callers may omit them, but the base version
     * returns the shared default whatever is passed.
     */
    open fun buildAppCommonSetting(
        writeToCurrent: Boolean,
        helperCallback: PenEventCallback?,
        isSingle: Boolean,
        token: Int = 0,
        offset: Int = 0,
        timeout: Int = 0
    ): StickTask = defaultSetting

    /**
     * The builders from here through buildHeadsetSetting take only a callback and the isSingle
     * flag, and by default they drop both and return the shared task.
     */
    open fun buildDeviceSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildLanguageSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildVolumeSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildRecordSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildNetworkSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildPowerSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildTimeSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildKeySetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildUpdateSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildDiskSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildHeadsetSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    /**
     * Here sendData is a plain Int, and it is unused unless a subclass overrides this builder.
     */
    open fun buildIndexSetting(
        sendData: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * 构建配置完成任务
     * @param isSingle 是否单例
     */
    open fun buildConfigCompleteSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask {
        // Unlike every other builder, this one creates a fresh task on each call, named
        // getConfigComplete with no payload, and passes the caller's callback and isSingle
        // through. Even a subclass that overrides nothing therefore gets a real, distinct task for
        // this step.
        return StickTask("getConfigComplete", null, helperCallback, StickManager.instance, isSingle)
    }

    /**
     * Both the RecordType and the raw type Int are ignored by default.
     */
    open fun buildRecordTypeSetting(
        recordType: RecordType,
        type: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildSyncSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    /**
     * Because frameIndex is unused here, the returned task is the same for every index.
     */
    open fun buildIdSetting(
        frameIndex: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildRecordTypeIdSetting(
        recordType: RecordType,
        taskId: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * The single-number builders for count, offset and length share one pattern: the number is
     * discarded and the shared task comes back unchanged.
     */
    open fun buildCountSetting(
        count: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting


    open fun buildOffsetSetting(
        offset: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting


    open fun buildLengthSetting(
        length: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildStatusSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    /**
     * The writeFlag value is an Int here, unlike the Boolean flag of buildFlaggedDataSetting, and
     * it is ignored by default.
     */
    open fun buildFlagSetting(
        writeFlag: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildModeSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    /**
     * The dateData, timeData and timestamp values arrive as separate Ints, and the base class uses
     * none of them.
     */
    open fun buildRangeSetting(
        dateData: Int,
        timeData: Int,
        timestamp: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildCodeSetting(
        timestamp: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * The flag and date arrive as single Bytes rather than Ints, and both are ignored by default.
     */
    open fun buildByteSetting(
        writeFlag: Byte,
        writeDate: Byte,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * The base class never reads the data array.
     */
    open fun buildDataSetting(
        offset: Int,
        timeout: Int,
        data: ByteArray,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * The textData argument may be null, and both it and flag are ignored unless overridden.
     */
    open fun buildFlaggedDataSetting(
        textData: ByteArray?,
        flag: Boolean,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildSlotSetting(
        version: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildChannelSetting(
        channel: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildOptionSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    open fun buildLevelSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting


    /**
     * @param recordType 录音类型
     * @param isSingle 是否单例
     */
    open fun buildRecordRangeSetting(
        token: Int,
        flag: Int,
        sendData: Int,
        timeout: Int,
        recordType: RecordType,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting


    /**
     * Because recordData is nullable, and null and non-null values both produce the same shared
     * task by default.
     */
    open fun buildOptionalSetting(
        recordData: Int?,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * @param recordType 录音类型
     * @param isSingle 是否单例
     */
    open fun buildTypedSetting(
        type: Int,
        recordType: RecordType,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildPairSetting(
        count: Int,
        length: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting


    open fun buildCommandSetting(
        writeCommand: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * The OtaPushData argument is ignored, so a provider that does not override this builder
     * returns a task carrying none of that data.
     */
    open fun buildPenDataSetting(
        data: OtaPushData,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * Takes the same kinds of input as buildDataSetting plus a length, but in the order length,
     * timeout, offset, data. Swapping the three numbers still compiles because all of them are
     * Int.
     */
    open fun buildPayloadSetting(
        length: Int,
        timeout: Int,
        offset: Int,
        data: ByteArray,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * Both pairId and writeCommand are discarded by the base class.
     */
    open fun buildPairIdSetting(
        pairId: Int,
        writeCommand: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    open fun buildAddressSetting(
        oneth: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * Works like buildNamedTokenSetting but takes the device name as a String, which is ignored
     * here.
     */
    open fun buildNamedSetting(
        writeToCurrent: Boolean,
        code: Int,
        offset: Int,
        timeout: Int,
        token: ByteArray,
        localDevicesName: String,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting


    open fun buildExtraSetting(helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting


    /**
     * The token is an Int here, unlike the ByteArray token of buildTokenSetting, and all values
     * are unused by default.
     */
    open fun buildStateSetting(
        writeToCurrent: Boolean,
        token: Int,
        offset: Int,
        timeout: Int,
        helperCallback: PenEventCallback?,
        isSingle: Boolean
    ): StickTask = defaultSetting

    /**
     * The count value is unused, so this last builder follows the same default-returning rule as
     * the rest.
     */
    open fun buildSizeSetting(count: Int, helperCallback: PenEventCallback?, isSingle: Boolean): StickTask = defaultSetting

    /**
     * Holds the single default task and exposes it, so callers can obtain it without a provider
     * instance.
     */
    companion object {
        /**
         * Built once when the class initializes, reading StickManager.instance at that moment. It
         * has no data, no callback and isSingle set to false, and every default-returning member
         * hands back this same reference.
         */
        private val defaultSetting = StickTask("", null, null, StickManager.instance, false)

        /**
         * Because the same reference is returned each time, a reference comparison with this value
         * is true for any builder that a subclass leaves unoverridden.
         */
        fun getDefaultSetting(): StickTask = defaultSetting
    }
}
