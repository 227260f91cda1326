package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler

/**
 * Describes one recording pen model: what it supports, how it talks to the device and which
 * strategy applies at each step. PenConfigFactory picks the subclass from the serial number
 * prefix.
 */
abstract class PenConfig(sn:String) {

    abstract val modelName:String
    abstract val displayName:String
    abstract val configKeys:Array<String>
    abstract val channelCount: Int
    abstract val channelType:ChannelType

    abstract val isRealtimeSupported:Boolean
    abstract val isDualChannelSupported:Boolean
    abstract val isWifiSupported:Boolean
    abstract val isBluetoothOnly:Boolean
    abstract val isWifiOnly:Boolean
    abstract val isSyncSupported:Boolean
    abstract val isOfflineSupported:Boolean
    open val isAutoDelete:Boolean = false
    open val isPlaybackSupported:Boolean = false
    open val isRecordSupported:Boolean = true
    open val isTranslateSupported:Boolean = false
    abstract val otaStrategy:OTAStrategy
    abstract val realTimeTransStrategy: RealTimeTransStrategy

    abstract val recordFileType: RecordFileType
    abstract val realtimeFinishDeleteStrategy: RealtimeFinishDeleteStrategy
    abstract val dialogueStrategy:DialogueStrategy
    abstract val dialogueFileType: DialogueFileType
    abstract val fileDecoderType: FileDecoderType
    abstract val asynDownIndexStrategy: AsynDownIndexStrategy
    abstract val asynDownFrontStrategy: AsynDownFrontStrategy
    abstract val syncFrontStrategy: SyncFrontStrategy
    abstract val syncSessionStrategy: SyscSessionStrategy
    abstract val realtimeTimingUnitStrategy: RealtimeTimingUnitStrategy
    abstract val checkCompleteStrategy: CheckCompleteStrategy
    abstract val sessionDeleteStrategy: SessionDeleteStrategy
    abstract val transUnitStrategy: TransUnitStrategy

    /**
     * The handler used to talk to this model over the device protocol.
     */
    abstract val compatibleStrategy: ProtocolHandler

    abstract val recordPenName:String
    /**
     * Guide and home-screen resources for the same serial. C2PenConfig builds a new one on every
     * read.
     */
    abstract val subConfig:PenGuideConfig

    /** The keys of configKeys: the settings this model supports. */
    val supportedKeys: Array<String> get() = configKeys
    /** Lost: the hotspot name prefix of the Wi-Fi models is not in the tree. */
    open val ssidPrefix: String = ""
    /** Lost: the per-model charging hint shown before a firmware update is not in the tree. */
    open val chargeTip: String = ""
    /** Whether the "connected" toast is left out for this model; no model in the tree says so. */
    open fun hideConnectToast(): Boolean = false
    /** The pen's storage is measured with the free-size command over BLE, which every BLE model answers. */
    fun isFreeSpaceSupported(): Boolean = !isWifiOnly
}
