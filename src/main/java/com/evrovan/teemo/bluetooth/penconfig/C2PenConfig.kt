/*
 * Describes one dual-channel model for the rest of the app: its model name, supported setting
 * keys, capability flags, and the strategy enums that steer realtime transfer, sync, downloads,
 * deletion and OTA. The capability flags are getters, while the strategies are stored once at
 * construction. The serial goes both to the PenConfig base and to the C2WifiPenConfig that
 * subConfig builds for guide screens and icons.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.penconfig.PenConfigKeys.autodelKey
import com.evrovan.teemo.bluetooth.penconfig.PenConfigKeys.lightKey
import com.evrovan.teemo.bluetooth.penconfig.PenConfigKeys.recModeKey
import com.evrovan.teemo.bluetooth.penconfig.PenConfigKeys.recTypeKey
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

class C2PenConfig(private val sn:String) : PenConfig(sn) {

    override val modelName: String
        get() = "c2"

    /**
     * The base class's supportedKeys returns this array as it is, so these four keys are the
     * settings treated as available for this model.
     */
    override val configKeys: Array<String>
        get() = arrayOf(recTypeKey, recModeKey
                , lightKey, autodelKey)

    /**
     * Matches channelType DUAL and isDualChannelSupported below.
     */
    override val channelCount: Int
        get() = 2

    override val isRealtimeSupported: Boolean
        get() = true

    override val isDualChannelSupported: Boolean
        get() = true

    override val isBluetoothOnly: Boolean
        get() = false

    override val isSyncSupported: Boolean
        get() = true
    /**
     * Because this is false, the base isFreeSpaceSupported() returns true for this model.
     */
    override val isWifiOnly: Boolean
        get() = false
    override val isOfflineSupported : Boolean
        get() = false
    override val isWifiSupported: Boolean
        get() = true
    override val isPlaybackSupported: Boolean
        get() = false
    override val otaStrategy = OTAStrategy.OS_RUN_NOTTR2
    override val isAutoDelete: Boolean
        get() = false

    override val channelType: ChannelType
        get() = ChannelType.DUAL
    override val realTimeTransStrategy = RealTimeTransStrategy.SEND_DATA_REQUAST
    override val recordFileType = RecordFileType.RFT_SOGOU_AVO
    override val realtimeFinishDeleteStrategy = RealtimeFinishDeleteStrategy.RFDS_NOT_DELETE
    override val dialogueStrategy = DialogueStrategy.DS_WITHOUT_DEVICE
    override val dialogueFileType = DialogueFileType.DFT_MP3
    override val fileDecoderType = FileDecoderType.FDT_AVO
    override val asynDownIndexStrategy = AsynDownIndexStrategy.ADIS_WITH_END
    override val asynDownFrontStrategy = AsynDownFrontStrategy.ADFS_WITHNOT_FRONT
    override val syncFrontStrategy = SyncFrontStrategy.SFS_WITH_BUFFER
    override val syncSessionStrategy = SyscSessionStrategy.FROM_CURRENT
    override val realtimeTimingUnitStrategy = RealtimeTimingUnitStrategy.WS_MILLISECOND
    override val checkCompleteStrategy = CheckCompleteStrategy.CKS_C1RRO
    override val sessionDeleteStrategy = SessionDeleteStrategy.SDS_SUPPORT_ALL
    override val transUnitStrategy = TransUnitStrategy.TUS_OFFSET
    override val compatibleStrategy: ProtocolHandler = C2Protocol

    override val recordPenName: String
        get() = TimeUtils.getString(R.string.record_pen)

    /**
     * A new C2WifiPenConfig is built on each read with the same serial, so its color-based icons
     * match this pen.
     */
    override val subConfig: PenGuideConfig
        get() = C2WifiPenConfig(sn)
    override val displayName: String
        get() = TimeUtils.getString(R.string.deviceselect_c2)
}
