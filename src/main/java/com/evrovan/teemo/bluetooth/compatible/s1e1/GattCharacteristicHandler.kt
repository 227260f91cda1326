/*
 * Sets up and reads the GATT characteristics of an S1E1 pen. Discovery looks up a battery
 * characteristic and two general characteristics, turns on notifications for the battery one and
 * charGenS2A, and packs them into a CharacteristicSet. Characteristic values later reach
 * writeCharacteristic or readCharacteristic. Both drop empty values and values from the battery
 * UUID, and pass every other payload to S1E1Parser.dispatch with the caller's event callback. The
 * object holds no state between calls.
 */
package com.evrovan.teemo.bluetooth.compatible.s1e1

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.CharacteristicSet
import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebugIf
import java.util.UUID

object GattCharacteristicHandler : GattOperations {

    /**
     * Delegates to setupCharacteristics, which always builds a set, so the nullable result is
     * never null here.
     */
    override fun discoverCharacteristics(gatt: BluetoothGatt, currentMTU: Int, event: PenEventCallback): CharacteristicSet? {
        return setupCharacteristics(gatt, currentMTU)
    }

    override fun writeCharacteristic(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        status: Int,
        event: PenEventCallback
    ) {
        logDebugIf(
            "vb",
            "onCharacteristicRead ${this@GattCharacteristicHandler}"
        )
        // A null characteristic, a null value or a zero-length value ends the call before parsing,
        // so the parser never receives an empty array.
        if (characteristic?.value == null || characteristic.value.isEmpty()) {
            return
        }

        val uuid = characteristic.uuid.toString()

            // Values from the battery-level UUID hit the empty branch and are dropped; every other
            // UUID goes to S1E1Parser.dispatch.
            when(uuid){
            // 电量
            "00002a19-0000-1000-8000-00805f9b34fb" -> {
            }
            else -> S1E1Parser.dispatch(characteristic.value, event)
        }
    }


    override fun enableNotification(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int, event: PenEventCallback) {
        logDebugIf(
            "vb",
            "onCharacteristicWrite >>>>> [${characteristic?.uuid}] ${bytesToHex(characteristic?.value)} ${this@GattCharacteristicHandler}"
        )
    }

    override fun readCharacteristic(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic?,
        event: PenEventCallback
    ) {
        logDebugIf(
            "vb",
            "onCharacteristicChanged >>>>> [${characteristic?.uuid}] ${bytesToHex(characteristic?.value)} ${this@GattCharacteristicHandler}"
        )

        if (characteristic?.value == null || characteristic.value.isEmpty()) {
            return
        }

        // Same filter as writeCharacteristic: battery values are skipped and everything else is
        // dispatched.
        if (characteristic.uuid.toString() != "00002a19-0000-1000-8000-00805f9b34fb") {
            S1E1Parser.dispatch(characteristic.value, event)
        }

    }



    /**
     * Every lookup is null-safe, so a missing service or characteristic leaves that slot null
     * instead of throwing, and setup goes on with whatever was found.
     */
    private fun setupCharacteristics(gatt: BluetoothGatt, currentMTU: Int): CharacteristicSet {
        // 电量
        val batteryChar = gatt.getService(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"))
            ?.getCharacteristic(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"))
        batteryChar?.let{
            // The boolean only says whether Android accepted the local notification registration;
            // it is logged, not checked, so false does not stop setup.
            val isSuccess = gatt.setCharacteristicNotification(batteryChar, true)
            GattCharacteristicHandler.logDebugIf(
                "vb",
                "setCharacteristicNotification batteryChar $isSuccess"
            )
        }

        // The return inside this let leaves setupCharacteristics itself; if the service is absent,
        // the set is still built, with both general characteristics null.
        gatt.getService(UUID.fromString("00001910-0000-1000-8000-00805f9b34fb")).let {
            //通用
            val charGenA2S =
                it?.getCharacteristic(UUID.fromString("00002bb1-0000-1000-8000-00805f9b34fb"))
            charGenA2S?.let {
                // WRITE_TYPE_DEFAULT makes writes to this characteristic wait for the device's
                // acknowledgement.
                charGenA2S.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                GattCharacteristicHandler.logDebugIf(
                    "vb",
                    "setCharacteristicNotification charGenS2A $charGenA2S.writeType"
                )
            }

            val charGenS2A = it?.getCharacteristic(UUID.fromString("00002bb0-0000-1000-8000-00805f9b34fb"))
            charGenS2A?.let {
                val isSuccess = gatt.setCharacteristicNotification(charGenS2A, true)
                GattCharacteristicHandler.logDebugIf(
                    "vb",
                    "setCharacteristicNotification charGenS2A $isSuccess"
                )
            }

            logDebugIf(
                "vb",
                "newCharacteristicHolder batteryChar ${batteryChar?.uuid}"
            )
            logDebugIf(
                "vb",
                "newCharacteristicHolder charGenA2S ${charGenA2S?.uuid}"
            )
            logDebugIf(
                "vb",
                "newCharacteristicHolder charGenS2A ${charGenS2A?.uuid}"
            )


            // Twelve slots: the first holds the battery characteristic and the other eleven are
            // filled only from charGenA2S and charGenS2A, so several roles share one
            // characteristic object.
            return CharacteristicSet(
                    batteryChar,
                    charGenA2S, charGenS2A,
                    charGenS2A, charGenS2A, charGenS2A,
                    charGenA2S, charGenA2S,charGenS2A,
                    charGenA2S,charGenS2A,charGenA2S)
        }

    }

}
