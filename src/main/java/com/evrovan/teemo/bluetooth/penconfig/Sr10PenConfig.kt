/*
 * Describes the pen model reported as "aigo_sr10" as a fixed capability profile, exposed through
 * the PenConfig base type. Each property is a custom getter that returns a constant, a string
 * resource looked up on the spot, or a newly built object. Nothing is cached. The serial number is
 * the only state and is shared with the PenConfig constructor and with the Sr10PenUiConfig built
 * by subConfig. The getters do not depend on each other, so they can be read in any order.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Matches Jnn and Sr20 in most values. It differs in isWifiSupported (true), channelType (MONO)
 * and fileDecoderType (FDT_AVM). It also differs in syncFrontStrategy (SFS_WITHNOT_BUFFER),
 * recordFileType (RFT_SOGOU_AVM), checkCompleteStrategy (CKS_C1RRO), transUnitStrategy
 * (TUS_OFFSET) and compatibleStrategy (C2Protocol).
 */
class Sr10PenConfig(private val serialNumber: String) : PenConfig(serialNumber) {
    override val modelName: String get() {
        return "aigo_sr10"
    }

    override val displayName: String get() {
        return TimeUtils.getString(R.string.deviceselect_sr10)
    }

    override val isWifiOnly: Boolean get() {
        return false
    }

    override val isBluetoothOnly: Boolean get() {
        return false
    }

    /**
     * Among the four pen configs in this package, this is the only one that returns true here.
     */
    override val isWifiSupported: Boolean get() {
        return true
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
     * A new Sr10PenUiConfig is built on every read, carrying the same serial number.
     */
    override val subConfig: PenGuideConfig get() {
        return Sr10PenUiConfig(serialNumber)
    }

    override val otaStrategy: OTAStrategy get() {
        return OTAStrategy.OS_RUN_NOTTR2
    }

    /**
     * MONO is set independently of channelCount, which still returns 2.
     */
    override val channelType: ChannelType get() {
        return ChannelType.MONO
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
        return FileDecoderType.FDT_AVM
    }

    override val asynDownIndexStrategy: AsynDownIndexStrategy get() {
        return AsynDownIndexStrategy.ADIS_WITH_END
    }

    override val asynDownFrontStrategy: AsynDownFrontStrategy get() {
        return AsynDownFrontStrategy.ADFS_WITHNOT_FRONT
    }

    override val syncFrontStrategy: SyncFrontStrategy get() {
        return SyncFrontStrategy.SFS_WITHNOT_BUFFER
    }

    override val recordFileType: RecordFileType get() {
        return RecordFileType.RFT_SOGOU_AVM
    }

    override val realtimeTimingUnitStrategy: RealtimeTimingUnitStrategy get() {
        return RealtimeTimingUnitStrategy.WS_MILLISECOND
    }
    override val checkCompleteStrategy: CheckCompleteStrategy get() {
        return CheckCompleteStrategy.CKS_C1RRO
    }

    override val syncSessionStrategy: SyscSessionStrategy get() {
        return SyscSessionStrategy.FROM_CURRENT
    }

    override val sessionDeleteStrategy: SessionDeleteStrategy get() {
        return SessionDeleteStrategy.SDS_SUPPORT_ALL
    }

    /**
     * TUS_OFFSET, whereas the Jnn, Sr20 and Tr2 configs all return TUS_INDEX.
     */
    override val transUnitStrategy: TransUnitStrategy get() {
        return TransUnitStrategy.TUS_OFFSET
    }

    /**
     * Returns the C2Protocol object, the same instance on every read.
     */
    override val compatibleStrategy: ProtocolHandler get() {
        return C2Protocol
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
     * Returns a fresh one-element array each call, so changes a caller makes to it do not carry
     * over.
     */
    override val configKeys: Array<String> get() {
        return arrayOf(PenConfigKeys.lightKey)
    }
}
