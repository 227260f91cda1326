/*
 * Connects the C2 device to the generic protocol layer. GATT callbacks are served by
 * GattCallbackHandler and command tasks by DeviceCommandFactory. It also holds localized error
 * texts looked up by device error code.
 */
package com.evrovan.teemo.bluetooth.compatible.stick

import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

/**
 * Both handler properties are getters that return singleton objects, so every access yields the
 * same instances. errorMessages is filled once, when this object is first accessed. An entry is
 * null if App.instance was null at that moment, and later locale changes are not reflected. Slot 0
 * holds no resource text, and a code outside 0 to 12 throws when used as an index.
 */
object C2Protocol : ProtocolHandler {

    override val gattOperations: GattOperations
        get() = GattCallbackHandler

    override val settingsProvider: SettingsProvider
        get() = DeviceCommandFactory

    /** C2 错误码描述，按错误码下标取值 */
    val errorMessages = arrayOf(
        "", // 0
        App.instance?.getString(R.string.record_start_error_storage_full), // 1
        App.instance?.getString(R.string.record_start_error_disk_state),   // 2
        App.instance?.getString(R.string.record_start_error_hardware),     // 3
        App.instance?.getString(R.string.record_start_error_busy),         // 4
        App.instance?.getString(R.string.record_start_error_unknown),      // 5
        App.instance?.getString(R.string.record_pause_error_already_paused),      // 6
        App.instance?.getString(R.string.record_pause_error_session_not_match),   // 7
        App.instance?.getString(R.string.record_pause_error_unknown),             // 8
        App.instance?.getString(R.string.record_delete_error_recording),          // 9
        App.instance?.getString(R.string.record_delete_error_disk_state),         // 10
        App.instance?.getString(R.string.record_wifi_open_error_recording),       // 11
        App.instance?.getString(R.string.record_wifi_open_error_disk_state)       // 12
    )
}
