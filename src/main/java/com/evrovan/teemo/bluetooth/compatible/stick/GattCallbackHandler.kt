/*
 * Handles Android GATT callbacks for the C2 device. During discovery it looks up the battery
 * characteristic and two characteristics of the generic service, turns on notification for the
 * 00002bb0 one, and returns all three packed into a CharacteristicSet. Data arriving through
 * writeCharacteristic or readCharacteristic goes to StickCommandParser.handlePacket. The one
 * exception is a 00002a19 value in writeCharacteristic, whose first byte is reported as a battery
 * level. enableNotification only logs.
 */
package com.evrovan.teemo.bluetooth.compatible.stick

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.CharacteristicSet
import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebugIf
import java.util.UUID

/**
 * 处理C2设备的GATT回调
 */
object GattCallbackHandler : GattOperations {

    override fun discoverCharacteristics(
        gatt: BluetoothGatt,
        gattStatus: Int,
        event: PenEventCallback
    ): CharacteristicSet {
        return buildCharacteristicHolder(gatt, gattStatus)
    }

    override fun writeCharacteristic(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        gattStatus: Int,
        event: PenEventCallback
    ) {
        logDebugIf("vb", "onCharacteristicRead ")
        // A missing or empty value is dropped before value[0] is read, which would otherwise throw
        // on an empty array.
        if (characteristic == null || characteristic.value == null || characteristic.value.isEmpty()) {
            return
        }

        val uuid = characteristic.uuid.toString()
        when (uuid) {
            "00002a19-0000-1000-8000-00805f9b34fb" -> {
                // The first byte, converted as a signed byte, is passed as the level, so values
                // from 0 to 100 pass through unchanged.
                event.onBatteryLevel(0, characteristic.value[0].toInt())
            }
            else -> {
                StickCommandParser.handlePacket(characteristic.value, event)
            }
        }
    }

    override fun enableNotification(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        gattStatus: Int,
        event: PenEventCallback
    ) {
        // Only logs the UUID and hex value. No state changes here.
        logDebugIf(
            "vb",
            "onCharacteristicWrite >>>>> [${characteristic?.uuid.toString()}] ${bytesToHex(
                characteristic?.value
            )}"
        )
    }

    override fun readCharacteristic(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        event: PenEventCallback
    ) {
        logDebugIf(
            "vb",
            "onCharacteristicChanged >>>>> [${characteristic?.uuid.toString()}] ${bytesToHex(
                characteristic?.value
            )} ",
            false
        )
        // Uses the same guard as writeCharacteristic. Every non-empty value goes to the parser,
        // whatever its UUID.
        if (characteristic == null || characteristic.value == null || characteristic.value.isEmpty()) {
            return
        }
        StickCommandParser.handlePacket(characteristic.value, event)
    }

    private fun buildCharacteristicHolder(
        gatt: BluetoothGatt,
        status: Int
    ): CharacteristicSet {
        var batteryChar: BluetoothGattCharacteristic? = null
        var charGenA2S: BluetoothGattCharacteristic? = null
        var charGenS2A: BluetoothGattCharacteristic? = null
        // Each lookup uses safe calls, so a missing service or characteristic leaves that slot
        // null in the returned set instead of throwing.
        val batSer = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"))
        batteryChar = batSer?.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))
        val genericSer = gatt.getService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb"))
        charGenA2S = genericSer?.getCharacteristic(UUID.fromString("00002bb1-0000-1000-8000-00805f9b34fb"))
        charGenS2A = genericSer?.getCharacteristic(UUID.fromString("00002bb0-0000-1000-8000-00805f9b34fb"))
        val descC2S = configureNotification(charGenS2A, true)
        // The descriptor is written first, and setCharacteristicNotification runs only if
        // writeDescriptor reports the write as started. If the descriptor is missing or the write
        // is refused, local notification stays off and no log line is written.
        if (descC2S != null && gatt.writeDescriptor(descC2S)) {
            val succ = gatt.setCharacteristicNotification(descC2S.characteristic, true)
            logDebugIf(
                "vb",
                "setCharacteristicNotification charGenS2A ${succ}"
            )
        }
        logDebugIf("vb", "newCharacteristicHolder batteryChar ${batteryChar?.uuid.toString()}")
        logDebugIf("vb", "newCharacteristicHolder charGenA2S ${charGenA2S?.uuid.toString()}")
        logDebugIf("vb", "newCharacteristicHolder charGenS2A ${charGenS2A?.uuid.toString()}")
        // The argument order must follow CharacteristicSet's constructor. The battery
        // characteristic fills only the first slot, and each later slot gets either 00002bb1 or
        // 00002bb0.
        return CharacteristicSet(
            batteryChar, charGenA2S, charGenS2A, charGenS2A,
            charGenS2A, charGenS2A, charGenA2S, charGenA2S,
            charGenS2A, charGenA2S, charGenS2A, charGenA2S
        )
    }

    private fun configureNotification(
        c: BluetoothGattCharacteristic?,
        enable: Boolean
    ): BluetoothGattDescriptor? {
        if (c == null) {
            return null
        }
        // Returns null when the characteristic or its 00002902 descriptor is missing, which skips
        // the descriptor write in buildCharacteristicHolder.
        val dw = c.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
        if (dw != null) {
            // Indication is chosen whenever PROPERTY_INDICATE is set, even if notify is also
            // supported. The value is only stored on the descriptor here, and the caller performs
            // the write.
            val isInd = (c.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0
            if (enable) {
                if (isInd) {
                    dw.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                } else {
                    dw.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                }
            } else {
                dw.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            }
            return dw
        }
        return null
    }
}
