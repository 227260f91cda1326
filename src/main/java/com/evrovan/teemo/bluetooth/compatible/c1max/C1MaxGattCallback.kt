/*
 * Handles the pen's GATT side. discoverCharacteristics finds the battery level characteristic and
 * two characteristics of a second service, turns on notifications for the S2A one, and returns
 * them packed into a CharacteristicSet. Incoming values arrive through writeCharacteristic or
 * readCharacteristic. The battery level goes straight to the event callback, and all other data is
 * passed to StickPacketParser. enableNotification only logs the written value, and the object
 * keeps no state between calls.
 */
package com.evrovan.teemo.bluetooth.compatible.c1max

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.CharacteristicSet
import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebugIf
import java.util.UUID

object C1MaxGattCallback : GattOperations {

    override fun discoverCharacteristics(gatt: BluetoothGatt, poke: Int, event: PenEventCallback): CharacteristicSet {
        return createCharacteristicHolder(gatt, poke)
    }

    override fun writeCharacteristic(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int, event: PenEventCallback) {
        logDebugIf("vb", "onCharacteristicRead ")
        // Missing or empty values are dropped here, which keeps the value[0] read below in bounds.
        if (characteristic?.value == null || characteristic.value.isEmpty()) return

        val uuid = characteristic.uuid.toString()

        // The 2A19 UUID is the standard Battery Level characteristic, and its first byte is passed
        // to onRangeUpdate with 0 as the first argument.
        when (uuid) {
            "00002a19-0000-1000-8000-00805f9b34fb" -> {
                // battery status read
                event.onRangeUpdate(0, characteristic.value[0].toInt())
            }
            else -> {
                // The bytes of any other UUID go to StickPacketParser together with event.
                StickPacketParser.onAction(characteristic.value, event)
            }
        }
    }

    override fun enableNotification(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int, event: PenEventCallback) {
        logDebugIf("vb", "onCharacteristicWrite >>>>> [${characteristic?.uuid}] " +
                "${bytesToHex(characteristic?.value)}")
    }

    override fun readCharacteristic(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, event: PenEventCallback) {
        if (characteristic?.value == null || characteristic.value.isEmpty()) return
        // Uses the same routing as the fallback branch in writeCharacteristic, without the battery
        // case.
        StickPacketParser.onAction(characteristic.value, event)
    }


    private fun createCharacteristicHolder(gatt: BluetoothGatt, pokeS2A: Int): CharacteristicSet {

        // getService and getCharacteristic return null when the peer lacks them, and the ?. chains
        // carry that null into the returned set instead of throwing.
        val batteryService = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"))
        val batteryChar = batteryService?.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))

        val gencfg_service = gatt.getService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"))
        val charGenA2S = gencfg_service?.getCharacteristic(UUID.fromString("00002bb1-0000-1000-8000-00805f9b34fb"))
        val charGenS2A = gencfg_service?.getCharacteristic(UUID.fromString("00002bb0-0000-1000-8000-00805f9b34fb"))

        // subscribe to the S2A characteristic
        configureDescriptor(charGenS2A, true)?.run {
            // setCharacteristicNotification runs only when writeDescriptor reports that the write
            // was started. If configureDescriptor returns null, neither call is made.
            if (gatt.writeDescriptor(this)) {
                val result = gatt.setCharacteristicNotification(this.characteristic, true)
                this@C1MaxGattCallback.logDebugIf("vb", "setCharacteristicNotification charGenS2A $result")
            }
        }

        logDebugIf("vb", "newCharacteristicHolder batteryChar ${batteryChar?.uuid}")
        logDebugIf("vb", "newCharacteristicHolder charGenA2S ${charGenA2S?.uuid}")
        logDebugIf("vb", "newCharacteristicHolder charGenS2A ${charGenS2A?.uuid}")

        // The set has twelve slots: the battery characteristic first, then A2S or S2A in the fixed
        // order shown. The same two objects are shared across many slots.
        return CharacteristicSet(
                batteryChar, charGenA2S, charGenS2A, charGenS2A,
                charGenS2A, charGenS2A, charGenA2S, charGenA2S,
                charGenS2A, charGenA2S, charGenS2A, charGenA2S)
    }

    private fun configureDescriptor(characteristic: BluetoothGattCharacteristic?, enable: Boolean): BluetoothGattDescriptor? {
        characteristic ?: return null

        // 2902 is the standard Client Characteristic Configuration descriptor; without it the
        // method returns null.
        val uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        characteristic.getDescriptor(uuid)?.run {

            // A characteristic whose properties include PROPERTY_INDICATE gets the indication
            // value even if it can also notify; otherwise the notification value is used.
            val isIndication = (characteristic.properties and
                    BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0

            if (enable) {
                if (isIndication)
                    this.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                else
                    this.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            } else {
                this.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            }

            // The value is set only on the local descriptor object, so the caller must still send
            // it with writeDescriptor.
            return this
        }
        return null
    }

}
