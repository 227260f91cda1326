/*
 * Pairs the TR2 command set, Tr2CommandSet, with GattCharacteristicHandler for GATT operations;
 * both getters return the same singleton objects on every read.
 */
package com.evrovan.teemo.bluetooth.compatible.tr2

import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.bluetooth.compatible.ProtocolHandler
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.bluetooth.compatible.action.GattCharacteristicHandler

object Tr2DeviceProvider: ProtocolHandler{

    override val settingsProvider: SettingsProvider
        get(){
            return Tr2CommandSet
        }

    override val gattOperations: GattOperations
        get(){
            return GattCharacteristicHandler
        }
}
