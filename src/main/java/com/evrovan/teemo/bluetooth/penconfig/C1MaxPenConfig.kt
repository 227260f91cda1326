/*
 * Describes the C1 Max pen as a fixed set of PenConfig answers: capability flags, audio layout,
 * file and decoder formats, and the strategy enums that other code reads. Every property is a
 * getter, so display strings are looked up from resources on each read. subConfig and configKeys
 * are likewise built as new objects each time. compatibleStrategy hands out C1MaxCommands as the
 * protocol handler.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.c1max.C1MaxCommands
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

class C1MaxPenConfig(private val sn:String) : PenConfig(sn) {
    override val displayName: String
        get() = TimeUtils.getString(R.string.deviceselect_c1max)
    override val modelName: String
        get() = "c1_max"
    override val isOfflineSupported: Boolean
        get() = true
    override val subConfig: PenGuideConfig
        get() = C1MaxPenConfig2(sn)
    override val isDualChannelSupported: Boolean
        get() = true
    override val isWifiSupported: Boolean
        get() = true
    override val isAutoDelete: Boolean
        get() = false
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
     * channelType and channelCount are independent values. ChannelType.getChannelCount(QUAD) gives
     * 4, while channelCount below returns 2, so changing one does not change the other.
     */
    override val channelType: ChannelType
        get() = ChannelType.QUAD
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
    /**
     * Uses offset-based transfer units, where C1PenConfig uses TUS_INDEX.
     */
    override val transUnitStrategy: TransUnitStrategy
        get() = TransUnitStrategy.TUS_OFFSET
    /**
     * Lists four keys: record type, record mode, light and auto-delete.
     */
    override val configKeys: Array<String>
        get() = arrayOf(PenConfigKeys.recTypeKey,PenConfigKeys.recModeKey,PenConfigKeys.lightKey,PenConfigKeys.autodelKey)
    override val dialogueStrategy: DialogueStrategy
        get() = DialogueStrategy.DS_WITHOUT_DEVICE
    override val dialogueFileType: DialogueFileType
        get() = DialogueFileType.DFT_MP3
    override val fileDecoderType: FileDecoderType
        get() = FileDecoderType.FDT_OPUS
    /**
     * Combines ADIS_WITH_END with ADFS_WITHNOT_FRONT. That enum documents the latter as not
     * sending start realtime type before async transfer.
     */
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
    override val recordFileType: RecordFileType
        get() = RecordFileType.RFT_SOGOU_OPUS
    override val realtimeTimingUnitStrategy: RealtimeTimingUnitStrategy
        get() = RealtimeTimingUnitStrategy.WS_MILLISECOND
    override val compatibleStrategy: ProtocolHandler
        get() = C1MaxCommands
    /**
     * CKS_C1MAX is documented as needing only the count to be updated.
     */
    override val checkCompleteStrategy: CheckCompleteStrategy
        get() = CheckCompleteStrategy.CKS_C1MAX
}
