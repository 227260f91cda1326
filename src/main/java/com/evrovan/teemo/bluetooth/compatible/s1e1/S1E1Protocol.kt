/*
 * Acts as the ProtocolHandler for S1/E1 devices. It hands callers S1E1CommandFactory for settings
 * and GattCharacteristicHandler for GATT work. It also holds the table of error texts and the
 * enums for mode, noise and format, whose value fields carry numeric codes that are independent of
 * their declaration order.
 */
package com.evrovan.teemo.bluetooth.compatible.s1e1

import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

/**
 * S1/E1 共用协议处理入口
 */
object S1E1Protocol : ProtocolHandler {
    // 录音、删除及 WiFi 开启失败时的提示文案，下标 0 为空
    private val errorMessages: Array<String?> = arrayOf(
        "",
        App.application?.getString(R.string.record_start_error_storage_full),
        App.application?.getString(R.string.record_start_error_disk_state),
        App.application?.getString(R.string.record_start_error_hardware),
        App.application?.getString(R.string.record_start_error_busy),
        App.application?.getString(R.string.record_start_error_unknown),
        App.application?.getString(R.string.record_pause_error_already_paused),
        App.application?.getString(R.string.record_pause_error_session_not_match),
        App.application?.getString(R.string.record_pause_error_unknown),
        App.application?.getString(R.string.record_delete_error_recording),
        App.application?.getString(R.string.record_delete_error_disk_state),
        App.application?.getString(R.string.record_wifi_open_error_recording),
        App.application?.getString(R.string.record_wifi_open_error_disk_state)
    )

    /**
     * Both getters return the same singleton objects on every access.
     */
    override val settingsProvider: SettingsProvider
        get() = S1E1CommandFactory

    override val gattOperations: GattOperations
        get() = GattCharacteristicHandler

    enum class Mode(val value: Int, val desc: String) {
        Meeting(1, "会议"),
        Interview(2, "采访"),
        Lecture(3, "听课"),
        Music(4, "音乐")
    }

    enum class Noise(val value: Int, val desc: String) {
        Real(0, "真实音质"),
        Augmented(1, "人声增强"),
        PureVoice(2, "纯净人声")
    }

    /**
     * value does not follow declaration order: Format_96k_24bit is 7 while Format_48k_24bit is 10.
     * Conversions must therefore match on value, not on ordinal.
     */
    enum class Format(val value: Int, val desc: String) {
        Format_Mp3_192(2, "Mp3/192kbps"),
        Format_Mp3_256(3, "Mp3/256kbps"),
        Format_48k_16bit(5, "48k/16bit"),
        Format_48k_24bit(10, "48k/24bit"),
        Format_96k_24bit(7, "96k/24bit")
    }
}
