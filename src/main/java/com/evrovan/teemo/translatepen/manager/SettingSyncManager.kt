package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.PenConfigKeys

/**
 * The pen settings the settings screens change: the values to sync to the pen (record type, record mode, microphone mode,
 * light, auto power-off), a changed flag (1) for each that the screens report when they close, and what the connected pen
 * supports and holds (its abilities from its config keys, its volumes and serial).
 */
class SettingSyncManager private constructor() {
    companion object {
        private val instance = SettingSyncManager()
        fun get() = instance
        fun getInstance() = instance
    }

    class DeviceInfo(private val sn: String) {
        fun sn() = sn
    }

    var recordTypeChanged = 0
    var recordModeChanged = 0
    var recordTypeSync: Int = UserManager.getInstance().recordType
        set(value) {
            field = value
            recordTypeChanged = 1
            StickManager.getInstance().setRecordType(value)
        }
    var recordModeSync: Int = UserManager.getInstance().recordMode
        set(value) {
            field = value
            recordModeChanged = 1
        }
    var microphoneModeSync: Int = UserManager.getInstance().microphoneMode
        set(value) {
            field = value
            recordModeChanged = 1
        }
    var autoPowerOffSync = UserManager.getInstance().autoPowerOffHours()
        private set

    fun recordTypeAbility() = if (PenConfigFactory.createConfig().supportedKeys.contains(PenConfigKeys.recTypeKey)) 1 else 0

    fun recordModeAbility() = if (PenConfigFactory.createConfig().supportedKeys.contains(PenConfigKeys.recModeKey)) 1 else 0

    fun volumeTip(): Byte = StickManager.getInstance().volume_tip

    fun volumeAmr(): Byte = StickManager.getInstance().volume_amr

    fun deviceInfo() = DeviceInfo(UserManager.getInstance().connectSn ?: "")

    fun updateLightSwitch(on: Int) = StickManager.getInstance().setIfLight(on) {}

    fun updateAutoPowerOff(hours: Int) {
        autoPowerOffSync = hours
    }
}
