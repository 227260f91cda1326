package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Settings for the "aigo_sr10" model. Every member returns a constant; serialNumber only reaches
 * the base class and the UI sub-config.
 */
class Sr10PenConfig(private val serialNumber: String) : PenConfig(serialNumber) {
    override fun getModelName(): String {
        // Fixed identifier written as a literal rather than read from resources, unlike
        // getDisplayName.
        return "aigo_sr10"
    }

    override fun getDisplayName(): String {
        return TimeUtils.getString(R.string.deviceselect_sr10)
    }

    override fun isWifiOnly(): Boolean {
        return false
    }

    override fun isBluetoothOnly(): Boolean {
        return false
    }

    override fun isWifiSupported(): Boolean {
        return true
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
        // Builds a new Sr10PenUiConfig on each call with the same serial number.
        return Sr10PenUiConfig(serialNumber)
    }

    override fun getOtaStrategy(): OTAStrategy {
        return OTAStrategy.OS_RUN_NOTTR2
    }

    override fun getChannelType(): ChannelType {
        return ChannelType.MONO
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
        // Among the shown pens, only this one uses the AVM decoder and RFT_SOGOU_AVM record files.
        // Keep the two in step when changing either.
        return FileDecoderType.FDT_AVM
    }

    override fun getAsynDownIndexStrategy(): AsynDownIndexStrategy {
        return AsynDownIndexStrategy.ADIS_WITH_END
    }

    override fun getAsynDownFrontStrategy(): AsynDownFrontStrategy {
        return AsynDownFrontStrategy.ADFS_WITHNOT_FRONT
    }

    override fun getSyncFrontStrategy(): SyncFrontStrategy {
        // Jnn and Sr20 use SFS_WITH_BUFFER. This model syncs without the buffer.
        return SyncFrontStrategy.SFS_WITHNOT_BUFFER
    }

    override fun getRecordFileType(): RecordFileType {
        return RecordFileType.RFT_SOGOU_AVM
    }

    override fun getRealtimeTimingUnitStrategy(): RealtimeTimingUnitStrategy {
        return RealtimeTimingUnitStrategy.WS_MILLISECOND
    }
    override fun getCheckCompleteStrategy(): CheckCompleteStrategy {
        // CKS_C1RRO here versus CKS_C1 on Jnn and Sr20. This is the completeness check chosen for
        // this protocol handler.
        return CheckCompleteStrategy.CKS_C1RRO
    }

    override fun getSyncSessionStrategy(): SyscSessionStrategy {
        return SyscSessionStrategy.FROM_CURRENT
    }

    override fun getSessionDeleteStrategy(): SessionDeleteStrategy {
        return SessionDeleteStrategy.SDS_SUPPORT_ALL
    }

    override fun getTransUnitStrategy(): TransUnitStrategy {
        // Among the shown pens, only this one transfers by offset. The others use TUS_INDEX.
        return TransUnitStrategy.TUS_OFFSET
    }

    override fun getCompatibleStrategy(): ProtocolHandler {
        // C2Protocol is a shared object, so every pen naming it gets the same instance.
        return C2Protocol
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
        // A new array is built per call, so callers may alter it freely.
        return arrayOf(PenConfigKeys.lightKey)
    }
}
