/*
 * Describes the pen model reported as "aigo_sr20" as a fixed capability profile, exposed through
 * the PenConfig base type. Every property is a custom getter, so each read returns a constant,
 * looks up a string resource, or builds a new object, and nothing is cached. The serial number is
 * the only state. It goes to the PenConfig constructor and to the Sr20PenUiConfig created by
 * subConfig. No getter reads another, so there is no required order of access.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.action.ProtocolProvider
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Apart from modelName, displayName and subConfig, every value here matches JnnPenConfig. Keep the
 * two classes aligned when a shared behaviour changes.
 */
class Sr20PenConfig(private val serialNumber: String) : PenConfig(serialNumber) {
    override val modelName: String get() {
        return "aigo_sr20"
    }

    /**
     * Resolved through TimeUtils.getString on each read, never stored.
     */
    override val displayName: String get() {
        return TimeUtils.getString(R.string.deviceselect_sr20)
    }

    override val isWifiOnly: Boolean get() {
        return false
    }

    override val isBluetoothOnly: Boolean get() {
        return false
    }

    override val isWifiSupported: Boolean get() {
        return false
    }

    override val isSyncSupported: Boolean get() {
        return true
    }

    override val isRealtimeSupported: Boolean get() {
        return true
    }

    override val isOfflineSupported: Boolean get() {
        return false
    }

    override val isRecordSupported: Boolean get() {
        return true
    }

    /**
     * Returns a new Sr20PenUiConfig on each call, with the same serial number passed on.
     */
    override val subConfig: PenGuideConfig get() {
        return Sr20PenUiConfig(serialNumber)
    }

    override val otaStrategy: OTAStrategy get() {
        return OTAStrategy.OS_RUN_NOTTR2
    }

    /**
     * Set independently of channelCount, which returns 2.
     */
    override val channelType: ChannelType get() {
        return ChannelType.DUAL
    }

    override val realTimeTransStrategy: RealTimeTransStrategy get() {
        return RealTimeTransStrategy.SEND_DATA_REQUAST
    }

    override val recordPenName: String get() {
        return TimeUtils.getString(R.string.record_pen)
    }

    override val realtimeFinishDeleteStrategy: RealtimeFinishDeleteStrategy get() {
        return RealtimeFinishDeleteStrategy.RFDS_NOT_DELETE
    }

    override val dialogueStrategy: DialogueStrategy get() {
        return DialogueStrategy.DS_WITHOUT_DEVICE
    }

    override val dialogueFileType: DialogueFileType get() {
        return DialogueFileType.DFT_MP3
    }

    override val fileDecoderType: FileDecoderType get() {
        return FileDecoderType.FDT_CELTAPI2
    }

    override val asynDownIndexStrategy: AsynDownIndexStrategy get() {
        return AsynDownIndexStrategy.ADIS_WITH_END
    }

    override val asynDownFrontStrategy: AsynDownFrontStrategy get() {
        return AsynDownFrontStrategy.ADFS_WITHNOT_FRONT
    }

    override val syncFrontStrategy: SyncFrontStrategy get() {
        return SyncFrontStrategy.SFS_WITH_BUFFER
    }

    override val recordFileType: RecordFileType get() {
        return RecordFileType.RFT_SOGOU_AVC_2
    }

    override val realtimeTimingUnitStrategy: RealtimeTimingUnitStrategy get() {
        return RealtimeTimingUnitStrategy.WS_MILLISECOND
    }
    override val checkCompleteStrategy: CheckCompleteStrategy get() {
        return CheckCompleteStrategy.CKS_C1
    }

    override val syncSessionStrategy: SyscSessionStrategy get() {
        return SyscSessionStrategy.FROM_CURRENT
    }

    override val sessionDeleteStrategy: SessionDeleteStrategy get() {
        return SessionDeleteStrategy.SDS_SUPPORT_ALL
    }

    override val transUnitStrategy: TransUnitStrategy get() {
        return TransUnitStrategy.TUS_INDEX
    }

    /**
     * The ProtocolProvider object is returned as is, so every read yields the same instance.
     */
    override val compatibleStrategy: ProtocolHandler get() {
        return ProtocolProvider
    }

    override val isTranslateSupported: Boolean get() {
        return false
    }

    override val isDualChannelSupported: Boolean get() {
        return false
    }

    override val channelCount: Int get() {
        return 2
    }

    /**
     * arrayOf gives a new single-key array per call, so a caller cannot alter what later reads
     * return.
     */
    override val configKeys: Array<String> get() {
        return arrayOf(PenConfigKeys.lightKey)
    }
}
