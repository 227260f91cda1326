package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.action.ProtocolProvider
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Settings for the "jnn" model. Every member returns a constant; serialNumber only reaches the
 * base class and the UI sub-config.
 */
class JnnPenConfig(private val serialNumber: String):PenConfig(serialNumber) {
    /**
     * Fixed identifier written as a literal rather than read from resources, so it does not change
     * with the loaded string resources.
     */
    override fun getModelName(): String {
        return "jnn"
    }

    override fun getDisplayName(): String {
        // Resolved on every call rather than cached, so the text is whatever TimeUtils.getString
        // returns at that moment.
        return TimeUtils.getString(R.string.deviceselect_jnn_a2)
    }

    override fun isWifiOnly(): Boolean {
        return false
    }

    override fun isBluetoothOnly(): Boolean {
        return false
    }

    override fun isWifiSupported(): Boolean {
        return false
    }

    override fun isSyncSupported(): Boolean {
        return true
    }

    override fun isRealtimeSupported(): Boolean {
        return true
    }

    override fun isOfflineSupported(): Boolean {
        return false
    }

    override fun isRecordSupported(): Boolean {
        return true
    }

    override fun getSubConfig(): PenGuideConfig {
        // Builds a new JnnPenUiConfig on each call with the same serial number, so two calls never
        // return the same object.
        return JnnPenUiConfig(serialNumber)
    }

    override fun getOtaStrategy(): OTAStrategy {
        return OTAStrategy.OS_RUN_NOTTR2
    }

    override fun getChannelType(): ChannelType {
        return ChannelType.DUAL
    }

    override fun getRealTimeTransStrategy(): RealTimeTransStrategy {
        return RealTimeTransStrategy.SEND_DATA_REQUAST
    }

    override fun getRecordPenName(): String {
        return TimeUtils.getString(R.string.record_pen)
    }

    override fun getRealtimeFinishDeleteStrategy(): RealtimeFinishDeleteStrategy {
        return RealtimeFinishDeleteStrategy.RFDS_NOT_DELETE
    }

    override fun getDialogueStrategy(): DialogueStrategy {
        return DialogueStrategy.DS_WITHOUT_DEVICE
    }

    override fun getDialogueFileType(): DialogueFileType {
        return DialogueFileType.DFT_MP3
    }

    /**
     * From here through getTransUnitStrategy the values match Sr20PenConfig one for one.
     * Sr10PenConfig differs in decoder, sync buffer, record file type, completeness check,
     * transfer unit and protocol handler.
     */
    override fun getFileDecoderType(): FileDecoderType {
        return FileDecoderType.FDT_CELTAPI2
    }

    override fun getAsynDownIndexStrategy(): AsynDownIndexStrategy {
        return AsynDownIndexStrategy.ADIS_WITH_END
    }

    override fun getAsynDownFrontStrategy(): AsynDownFrontStrategy {
        return AsynDownFrontStrategy.ADFS_WITHNOT_FRONT
    }

    override fun getSyncFrontStrategy(): SyncFrontStrategy {
        return SyncFrontStrategy.SFS_WITH_BUFFER
    }

    override fun getRecordFileType(): RecordFileType {
        return RecordFileType.RFT_SOGOU_AVC_2
    }

    override fun getRealtimeTimingUnitStrategy(): RealtimeTimingUnitStrategy {
        return RealtimeTimingUnitStrategy.WS_MILLISECOND
    }
    override fun getCheckCompleteStrategy(): CheckCompleteStrategy {
        return CheckCompleteStrategy.CKS_C1
    }

    override fun getSyncSessionStrategy(): SyscSessionStrategy {
        return SyscSessionStrategy.FROM_CURRENT
    }

    override fun getSessionDeleteStrategy(): SessionDeleteStrategy {
        return SessionDeleteStrategy.SDS_SUPPORT_ALL
    }

    override fun getTransUnitStrategy(): TransUnitStrategy {
        return TransUnitStrategy.TUS_INDEX
    }

    override fun getCompatibleStrategy(): ProtocolHandler {
        // ProtocolProvider is used without construction, so every pen that names it gets the same
        // instance.
        return ProtocolProvider
    }

    override fun isTranslateSupported(): Boolean {
        return false
    }

    override fun isDualChannelSupported(): Boolean {
        return false
    }

    override fun getChannelCount(): Int {
        return 2
    }

    override fun getConfigKeys(): Array<String> {
        // A new one-element array is built per call, so a caller that alters it does not affect
        // other callers.
        return arrayOf(PenConfigKeys.lightKey)
    }
}
