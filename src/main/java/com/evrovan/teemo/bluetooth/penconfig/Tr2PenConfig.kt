package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.tr2.Tr2DeviceProvider
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Settings for the "tr2" model. Most strategy values here differ from the other shown pens.
 */
class Tr2PenConfig(private val serialNumber: String) : PenConfig(serialNumber) {
    override fun getModelName(): String {
        // Fixed identifier written as a literal rather than read from resources.
        return "tr2"
    }

    override fun getDisplayName(): String {
        return TimeUtils.getString(R.string.deviceselect_tr2)
    }

    override fun isWifiOnly(): Boolean {
        return true
    }

    override fun isBluetoothOnly(): Boolean {
        return true
    }

    override fun isWifiSupported(): Boolean {
        return false
    }

    override fun isSyncSupported(): Boolean {
        return false
    }

    override fun isRealtimeSupported(): Boolean {
        return false
    }

    override fun isOfflineSupported(): Boolean {
        return false
    }

    override fun isRecordSupported(): Boolean {
        return true
    }

    override fun getSubConfig(): PenGuideConfig {
        // Builds a new Tr2PenUiConfig on each call with the same serial number.
        return Tr2PenUiConfig(serialNumber)
    }

    override fun getOtaStrategy(): OTAStrategy {
        return OTAStrategy.OS_RUN_TR2
    }

    override fun getChannelType(): ChannelType {
        return ChannelType.MONO
    }

    override fun getRealTimeTransStrategy(): RealTimeTransStrategy {
        return RealTimeTransStrategy.SEND_DATA_DIRECTLY
    }

    override fun getRecordPenName(): String {
        // Uses the translate-pen name. The other shown pens return the record-pen string.
        return TimeUtils.getString(R.string.translate_pen)
    }

    override fun getRealtimeFinishDeleteStrategy(): RealtimeFinishDeleteStrategy {
        return RealtimeFinishDeleteStrategy.RFDS_DELETE
    }

    override fun getDialogueStrategy(): DialogueStrategy {
        return DialogueStrategy.DS_WITH_DEVICE
    }

    override fun getDialogueFileType(): DialogueFileType {
        return DialogueFileType.DFT_AMR
    }

    override fun getFileDecoderType(): FileDecoderType {
        return FileDecoderType.FDT_CELTAPI
    }

    override fun getAsynDownIndexStrategy(): AsynDownIndexStrategy {
        return AsynDownIndexStrategy.ADIS_WITHOUT_END
    }

    override fun getAsynDownFrontStrategy(): AsynDownFrontStrategy {
        return AsynDownFrontStrategy.ADFS_WITH_FRONT
    }

    override fun getSyncFrontStrategy(): SyncFrontStrategy {
        return SyncFrontStrategy.SFS_WITHNOT_BUFFER
    }

    override fun getRecordFileType(): RecordFileType {
        return RecordFileType.RFT_SOGOU_AVC_1
    }

    override fun getRealtimeTimingUnitStrategy(): RealtimeTimingUnitStrategy {
        // Seconds here, while the other shown pens use WS_MILLISECOND. Code that converts realtime
        // timing must branch on this value.
        return RealtimeTimingUnitStrategy.WS_SECOND
    }
    override fun getCheckCompleteStrategy(): CheckCompleteStrategy {
        return CheckCompleteStrategy.CKS_TR2
    }

    override fun getSyncSessionStrategy(): SyscSessionStrategy {
        // Sync starts from the beginning, whereas the other shown pens use FROM_CURRENT.
        return SyscSessionStrategy.FROM_BEGINNING
    }

    override fun getSessionDeleteStrategy(): SessionDeleteStrategy {
        return SessionDeleteStrategy.SDS_SUPPORT_DELETE
    }

    override fun getTransUnitStrategy(): TransUnitStrategy {
        return TransUnitStrategy.TUS_INDEX
    }

    override fun getCompatibleStrategy(): ProtocolHandler {
        // Tr2DeviceProvider is an object, so every caller gets the same instance.
        return Tr2DeviceProvider
    }

    override fun isTranslateSupported(): Boolean {
        // Among the shown pens, only this one reports translation support.
        return true
    }

    override fun isDualChannelSupported(): Boolean {
        return false
    }

    override fun getChannelCount(): Int {
        // A single channel, matching the MONO channel type above.
        return 1
    }

    override fun getConfigKeys(): Array<String> {
        // An empty array means this pen exposes no configurable keys. The other shown pens expose
        // only the light key.
        return arrayOf()
    }
}
