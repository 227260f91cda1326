/*
 * Connects the C1Max pieces to the ProtocolHandler interface. settingsProvider hands out
 * C1MaxCommandCreator and gattOperations hands out C1MaxGattCallback, both through getters
 * evaluated on each access. The object also keeps a table of localized recording, delete and Wi-Fi
 * error texts.
 */
package com.evrovan.teemo.bluetooth.compatible.c1max

import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

object C1MaxCommands : ProtocolHandler {
    override val settingsProvider: SettingsProvider get() = C1MaxCommandCreator

    override val gattOperations: GattOperations get() = C1MaxGattCallback

    /**
     * The array is filled once, when the object is first used. If App.application is null at that
     * moment, every ?. call gives null, so the entries are nullable. Index 0 holds an empty
     * string, which leaves the twelve resource texts at indices 1 to 12.
     */
    private val errorMessages : Array<String?> = arrayOf("",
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
}
