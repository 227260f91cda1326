package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.action.ProtocolProvider
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Settings for the "aigo_sr20" model. The strategy values equal those in JnnPenConfig.
 */
class Sr20PenConfig(private val serialNumber: String) : PenConfig(serialNumber) {
    override fun getModelName(): String {
        // Fixed identifier written as a literal, not read from resources.
        return "aigo_sr20"
    }

    override fun getDisplayName(): String {
        return TimeUtils.getString(R.string.deviceselect_sr20)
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
        // Builds a new Sr20PenUiConfig on each call with the same serial number.
        return Sr20PenUiConfig(serialNumber)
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

    override fun getFileDecoderType(): FileDecoderType {
        // The decoder and record file type (RFT_SOGOU_AVC_2 below) are the same pair that
        // JnnPenConfig uses.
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
        // Shared object instance, the same one JnnPenConfig returns.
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
        // A new one-element array is built per call, so changes by one caller stay local.
        return arrayOf(PenConfigKeys.lightKey)
    }
}
