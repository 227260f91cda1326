/*
 * Gives the C1 pen's fixed PenConfig answers. Compared with C1MaxPenConfig, it turns off offline,
 * dual-channel and Wi-Fi support and turns on auto-delete. It also uses DUAL channels, index
 * transfer units, the CELTAPI2 decoder, AVC record files, CKS_C1 and ProtocolProvider as its
 * protocol handler. Every value comes from a getter, so subConfig (a new C1PenConfig2 for the same
 * sn) and configKeys are rebuilt on each read.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.action.ProtocolProvider
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * sn is kept as a public property and is also handed to PenConfig.
 */
class C1PenConfig(val sn:String) : PenConfig(sn){
    override val displayName: String
        get() = TimeUtils.getString(R.string.deviceselect_c1)
    override val modelName: String
        get() = "c1"
    override val isOfflineSupported: Boolean
        get() = false
    override val subConfig: PenGuideConfig
        get() = C1PenConfig2(sn)
    override val isDualChannelSupported: Boolean
        get() = false
    override val isWifiSupported: Boolean
        get() = false
    override val isAutoDelete: Boolean
        get() = true
    override val isRealtimeSupported: Boolean
        get() = true
    override val isPlaybackSupported: Boolean
        get() = false
    override val isSyncSupported: Boolean
        get() = true
    override val isBluetoothOnly: Boolean
        get() = false
    override val isWifiOnly: Boolean
        get() = false
    /**
     * DUAL agrees with channelCount below, because ChannelType.getChannelCount(DUAL) is 2.
     */
    override val channelType: ChannelType
        get() = ChannelType.DUAL
    override val otaStrategy: OTAStrategy
        get() = OTAStrategy.OS_RUN_NOTTR2
    override val recordPenName: String
        get() = TimeUtils.getString(R.string.record_pen)
    override val syncSessionStrategy: SyscSessionStrategy
        get() = SyscSessionStrategy.FROM_CURRENT
    override val sessionDeleteStrategy: SessionDeleteStrategy
        get() = SessionDeleteStrategy.SDS_SUPPORT_ALL
    override val realTimeTransStrategy: RealTimeTransStrategy
        get() = RealTimeTransStrategy.SEND_DATA_REQUAST
    override val transUnitStrategy: TransUnitStrategy
        get() = TransUnitStrategy.TUS_INDEX
    override val configKeys: Array<String>
        get() = arrayOf(PenConfigKeys.recTypeKey,PenConfigKeys.recModeKey,PenConfigKeys.lightKey,PenConfigKeys.autodelKey)
    override val dialogueStrategy: DialogueStrategy
        get() = DialogueStrategy.DS_WITHOUT_DEVICE
    override val dialogueFileType: DialogueFileType
        get() = DialogueFileType.DFT_MP3
    override val fileDecoderType: FileDecoderType
        get() = FileDecoderType.FDT_CELTAPI2
    override val asynDownIndexStrategy: AsynDownIndexStrategy
        get() = AsynDownIndexStrategy.ADIS_WITH_END
    override val asynDownFrontStrategy: AsynDownFrontStrategy
        get() = AsynDownFrontStrategy.ADFS_WITHNOT_FRONT
    override val channelCount: Int
        get() = 2
    override val realtimeFinishDeleteStrategy: RealtimeFinishDeleteStrategy
        get() = RealtimeFinishDeleteStrategy.RFDS_NOT_DELETE
    override val syncFrontStrategy: SyncFrontStrategy
        get() = SyncFrontStrategy.SFS_WITH_BUFFER
    /**
     * RFT_SOGOU_AVC_2 is the type documented as producing .avc for realtime as well as sync and
     * async recording.
     */
    override val recordFileType: RecordFileType
        get() = RecordFileType.RFT_SOGOU_AVC_2
    override val realtimeTimingUnitStrategy: RealtimeTimingUnitStrategy
        get() = RealtimeTimingUnitStrategy.WS_MILLISECOND
    /**
     * Each pen config names its ProtocolHandler here. C1 uses ProtocolProvider, while C1 Max uses
     * C1MaxCommands.
     */
    override val compatibleStrategy: ProtocolHandler
        get() {
            return ProtocolProvider
        }
    override val checkCompleteStrategy: CheckCompleteStrategy
        get() = CheckCompleteStrategy.CKS_C1
}
