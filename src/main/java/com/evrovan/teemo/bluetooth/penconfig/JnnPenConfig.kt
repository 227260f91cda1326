/*
 * Describes the pen model reported as "jnn" as a fixed capability profile, exposed through the
 * PenConfig base type. Every property is an override with a custom getter, so nothing is cached
 * and each read is evaluated again. A getter either returns a constant, looks up a string resource
 * through TimeUtils.getString, or builds a new object. The serial number is the only state. It
 * goes both to the PenConfig constructor and to the JnnPenUiConfig that subConfig creates. No call
 * order is needed, because no getter reads another.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.action.ProtocolProvider
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Every value below except modelName, displayName and subConfig is the same as in Sr20PenConfig. A
 * change meant for both models has to be made in both classes.
 */
class JnnPenConfig(private val serialNumber: String):PenConfig(serialNumber) {
    override val modelName: String get() {
        return "jnn"
    }

    /**
     * The string resource is looked up on every read rather than once at construction. The
     * returned text is whatever the lookup gives at the time of the call.
     */
    override val displayName: String get() {
        return TimeUtils.getString(R.string.deviceselect_jnn_a2)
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
     * Creates a new JnnPenUiConfig on each access and passes it the same serial number. Two reads
     * therefore give equal settings but distinct objects.
     */
    override val subConfig: PenGuideConfig get() {
        return JnnPenUiConfig(serialNumber)
    }

    override val otaStrategy: OTAStrategy get() {
        return OTAStrategy.OS_RUN_NOTTR2
    }

    /**
     * Set independently of channelCount, which returns 2 for this model.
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
     * Returns the ProtocolProvider object itself, so every read gives the same instance, unlike
     * subConfig.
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
     * arrayOf builds a new one-element array on every call. A caller can change the array it gets
     * without affecting later reads.
     */
    override val configKeys: Array<String> get() {
        return arrayOf(PenConfigKeys.lightKey)
    }
}
