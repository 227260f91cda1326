/*
 * Pairs DefaultCommandSet with GattCharacteristicHandler as one ProtocolHandler; both getters
 * return the same stateless singletons on every read.
 */
package com.evrovan.teemo.bluetooth.compatible.action

import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider

object ProtocolProvider : ProtocolHandler {
    override val settingsProvider: SettingsProvider get() = DefaultCommandSet
    override val gattOperations: GattOperations get() = GattCharacteristicHandler
}
