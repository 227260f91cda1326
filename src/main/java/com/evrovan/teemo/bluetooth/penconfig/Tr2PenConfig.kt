/*
 * Describes the pen model reported as "tr2" as a fixed capability profile, exposed through the
 * PenConfig base type. Every property is a getter with no cached state, returning a constant, a
 * string resource looked up on each read, or a new object. The serial number is passed to the
 * PenConfig constructor and to the Tr2PenUiConfig built by subConfig. The getters are independent,
 * so no order of access is required.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.tr2.Tr2DeviceProvider
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Differs from the other three pen configs in most values. It is Bluetooth-only, supports
 * translation but not sync or realtime, and reports one channel. It also has its own OTA,
 * realtime, dialogue, decoder, download, sync, record, timing, completeness, session and protocol
 * choices.
 */
class Tr2PenConfig(private val serialNumber: String) : PenConfig(serialNumber) {
    override val modelName: String get() {
        return "tr2"
    }

    override val displayName: String get() {
        return TimeUtils.getString(R.string.deviceselect_tr2)
    }

    override val isWifiOnly: Boolean get() {
        return false
    }

    /**
     * The only config among the four here that returns true for isBluetoothOnly.
     */
    override val isBluetoothOnly: Boolean get() {
        return true
    }

    override val isWifiSupported: Boolean get() {
        return false
    }

    override val isSyncSupported: Boolean get() {
        return false
    }

    override val isRealtimeSupported: Boolean get() {
        return false
    }

    override val isOfflineSupported: Boolean get() {
        return false
    }

    override val isRecordSupported: Boolean get() {
        return true
    }

    /**
     * A new Tr2PenUiConfig is created on every read, carrying the same serial number.
     */
    override val subConfig: PenGuideConfig get() {
        return Tr2PenUiConfig(serialNumber)
    }

    override val otaStrategy: OTAStrategy get() {
        return OTAStrategy.OS_RUN_TR2
    }

    override val channelType: ChannelType get() {
        return ChannelType.MONO
    }

    override val realTimeTransStrategy: RealTimeTransStrategy get() {
        return RealTimeTransStrategy.SEND_DATA_DIRECTLY
    }

    /**
     * Uses the translate_pen string, whereas the other three configs use record_pen.
     */
    override val recordPenName: String get() {
        return TimeUtils.getString(R.string.translate_pen)
    }

    override val realtimeFinishDeleteStrategy: RealtimeFinishDeleteStrategy get() {
        return RealtimeFinishDeleteStrategy.RFDS_DELETE
    }

    override val dialogueStrategy: DialogueStrategy get() {
        return DialogueStrategy.DS_WITH_DEVICE
    }

    override val dialogueFileType: DialogueFileType get() {
        return DialogueFileType.DFT_AMR
    }

    override val fileDecoderType: FileDecoderType get() {
        return FileDecoderType.FDT_CELTAPI
    }

    override val asynDownIndexStrategy: AsynDownIndexStrategy get() {
        return AsynDownIndexStrategy.ADIS_WITHOUT_END
    }

    override val asynDownFrontStrategy: AsynDownFrontStrategy get() {
        return AsynDownFrontStrategy.ADFS_WITH_FRONT
    }

    override val syncFrontStrategy: SyncFrontStrategy get() {
        return SyncFrontStrategy.SFS_WITHNOT_BUFFER
    }

    override val recordFileType: RecordFileType get() {
        return RecordFileType.RFT_SOGOU_AVC_1
    }

    /**
     * WS_SECOND, whereas Jnn, Sr10 and Sr20 all return WS_MILLISECOND.
     */
    override val realtimeTimingUnitStrategy: RealtimeTimingUnitStrategy get() {
        return RealtimeTimingUnitStrategy.WS_SECOND
    }
    override val checkCompleteStrategy: CheckCompleteStrategy get() {
        return CheckCompleteStrategy.CKS_TR2
    }

    override val syncSessionStrategy: SyscSessionStrategy get() {
        return SyscSessionStrategy.FROM_BEGINNING
    }

    override val sessionDeleteStrategy: SessionDeleteStrategy get() {
        return SessionDeleteStrategy.SDS_SUPPORT_DELETE
    }

    override val transUnitStrategy: TransUnitStrategy get() {
        return TransUnitStrategy.TUS_INDEX
    }

    /**
     * Returns the Tr2DeviceProvider object, the same instance on each read.
     */
    override val compatibleStrategy: ProtocolHandler get() {
        return Tr2DeviceProvider
    }

    override val isTranslateSupported: Boolean get() {
        return true
    }

    override val isDualChannelSupported: Boolean get() {
        return false
    }

    /**
     * One channel, in line with the MONO channelType above.
     */
    override val channelCount: Int get() {
        return 1
    }

    /**
     * Returns a new empty array on each call, so any loop over this model's config keys runs zero
     * times.
     */
    override val configKeys: Array<String> get() {
        return arrayOf()
    }
}
