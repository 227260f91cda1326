/*
 * Binds the pen's GATT profile to PenEventCallback. setupGattServices looks up the battery, wear,
 * main and audio services by fixed UUID, sets write types, enables local notifications on three
 * characteristics and returns the results in a CharacteristicSet. Incoming values are matched by
 * UUID in writeCharacteristic and readCharacteristic and turned into callback events; wear frames
 * go to C1ActionParser and audio bytes are passed on raw. enableNotification only logs. Matching
 * works on UUID strings, so every constant must stay lowercase, as UUID.toString() produces.
 */
package com.evrovan.teemo.bluetooth.compatible.action

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.CharacteristicSet
import com.evrovan.teemo.bluetooth.compatible.GattOperations
import com.evrovan.teemo.log.util.bytesToHex
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.util.ByteUtil
import java.util.UUID

object GattCharacteristicHandler : GattOperations {
    /**
     * These are the standard Battery Service (180f) and Battery Level (2a19) UUIDs in 128-bit base
     * form. The other constants use the same base with other short ids.
     */
    private val batteryServiceUuid = "0000180f-0000-1000-8000-00805f9b34fb"
    private val batteryLevelUuid = "00002a19-0000-1000-8000-00805f9b34fb"
    private val wearServiceUuid = "00001910-0000-1000-8000-00805f9b34fb"
    private val wearWriteUuid = "00002bb1-0000-1000-8000-00805f9b34fb"
    private val wearNotifyUuid = "00002bb0-0000-1000-8000-00805f9b34fb"
    private val audioServiceUuid = "0000cc68-0000-1000-8000-00805f9b34fb"
    private val audioWriteUuid = "0000b002-0000-1000-8000-00805f9b34fb"
    private val audioNotifyUuid = "0000b001-0000-1000-8000-00805f9b34fb"
    private val audioExtraUuid = "0000b003-0000-1000-8000-00805f9b34fb"

    // 主服务
    private val mainServiceUuid = "0000dd68-0000-1000-8000-00805f9b34fb"
    private val mainNotifyUuid = "0000d001-0000-1000-8000-00805f9b34fb"
    private val textNotifyUuid = "0000d003-0000-1000-8000-00805f9b34fb"
    private val voiceDataUuid = "0000d005-0000-1000-8000-00805f9b34fb"
    private val mainWriteUuid = "0000d007-0000-1000-8000-00805f9b34fb"
    private val ifLightUuid = "0000d009-0000-1000-8000-00805f9b34fb"
    private val resultUuid = "0000d00a-0000-1000-8000-00805f9b34fb"

    override fun discoverCharacteristics(gatt: BluetoothGatt, index: Int, event: PenEventCallback): CharacteristicSet {
        // event is unused here: discovery only looks up and configures the GATT objects and
        // returns them.
        return setupGattServices(gatt, index)
    }

    override fun writeCharacteristic(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, index: Int, event: PenEventCallback) {
        // substring(4, 8) cuts the 16-bit short id out of the UUID string, so 00002a19-... logs as
        // [2a19].
        logDebug("<<<<<< [${characteristic?.uuid.toString().substring(4, 8)}] ${bytesToHex(characteristic?.value)}")

        characteristic?.run {
            // Because run is inline, this return leaves writeCharacteristic itself. Null or empty
            // values therefore raise no event, and the branches below can index value[0].
            if (this.value == null || this.value.isEmpty()) return

            // Compares the full UUID string, which only matches while the constants are lowercase.
            when (this.uuid.toString()) {
                batteryLevelUuid -> {
                    // Reports byte 0 as the level for range index 0. Byte is signed, so 0x64 gives
                    // 100 but bytes above 0x7f turn negative.
                    event.onRangeUpdate(0, this.value[0].toInt())
                }
                voiceDataUuid -> {
                    // At least two bytes are required: only bytes 0 and 1 are decoded by
                    // bytesToIntLE, and a 1-byte value raises no event.
                    if (this.value.size >= 2) {
                        event.onStatusChanged(ByteUtil.bytesToIntLE(this.value.copyOfRange(0, 2)))
                    }
                }
                textNotifyUuid -> {
                    // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
                    event.onSerialNumber(String(this.value))
                }
                ifLightUuid -> {
                    // The first two bytes go out unchanged, and any extra bytes are ignored.
                    if (this.value.size >= 2)
                        event.onBytesReceived(this.value[0], this.value[1])
                }
                resultUuid -> {
                    // Unlike voiceData, the whole array is handed to bytesToIntLE.
                    event.onCountUpdate(ByteUtil.bytesToIntLE(this.value))
                }
                mainNotifyUuid -> {
                    val valArr = this.value
                    // Exactly four bytes are required, and any other length reports an empty name.
                    // Byte 0 becomes a character and bytes 1 to 3 a number, and the two are
                    // joined, so 'A' with bytes decoding to 25 gives "A25".
                    if (valArr == null || valArr.size != 4) {
                        event.onNameReceived("")
                    } else {
                        event.onNameReceived("" + valArr[0].toChar() + ByteUtil.bytesToIntLE(valArr.copyOfRange(1, 4)))
                    }
                }
            }
        }
    }

    override fun enableNotification(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, index: Int, event: PenEventCallback) {
        // Audio write and audio extra are skipped before logging; for every other characteristic
        // the method only logs the value.
        if (characteristic?.uuid.toString().contentEquals(audioWriteUuid) || characteristic?.uuid.toString().contentEquals(audioExtraUuid))
            return
        logDebug(">>>>> [${characteristic?.uuid.toString().substring(4, 8)}] ${bytesToHex(characteristic?.value)}")
    }

    override fun readCharacteristic(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, event: PenEventCallback) {
        when {
            // Wear notify frames are logged and then parsed by C1ActionParser, which raises events
            // on the same callback.
            characteristic?.uuid.toString().contentEquals(wearNotifyUuid) -> {
                logDebug("<<< [${characteristic?.uuid.toString().substring(4, 8)}] ${bytesToHex(characteristic?.value)}")
                characteristic?.value?.let { C1ActionParser.parse(it, event) }
            }
            // Uses the same battery decode as writeCharacteristic, guarded by isNotEmpty.
            characteristic?.uuid.toString().contentEquals(batteryLevelUuid) -> {
                logDebug("<<< [${characteristic?.uuid.toString().substring(4, 8)}] ${bytesToHex(characteristic?.value)}")
                characteristic?.value?.run {
                    if (this.isNotEmpty())
                        event.onRangeUpdate(0, this[0].toInt())
                }
            }
            characteristic?.uuid.toString().contentEquals(audioNotifyUuid) -> {
                // Audio notify bytes go to onRawData without being logged or decoded.
                characteristic!!.value.let { event.onRawData(it) }
            }
        }
    }

    /**
     * Every lookup uses safe calls, so a missing service or characteristic leaves a null entry in
     * the returned set rather than failing. index is unused.
     */
    private fun setupGattServices(gatt: BluetoothGatt, index: Int): CharacteristicSet {
        val batteryService = gatt.getService(UUID.fromString(batteryServiceUuid))
        val batteryLevelCharacteristic = batteryService?.getCharacteristic(UUID.fromString(batteryLevelUuid))
        batteryLevelCharacteristic?.let {
            // On Android, setCharacteristicNotification enables delivery on the phone side only,
            // and no descriptor is written here.
            gatt.setCharacteristicNotification(it, true)
        }

        val wearService = gatt.getService(UUID.fromString(wearServiceUuid))
        val wearWriteCharacteristic = wearService?.getCharacteristic(UUID.fromString(wearWriteUuid))
        // The default write type asks the peripheral to acknowledge each write.
        wearWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        val wearNotifyCharacteristic = wearService?.getCharacteristic(UUID.fromString(wearNotifyUuid))
        wearNotifyCharacteristic?.let {
            gatt.setCharacteristicNotification(it, true)
        }

        val mainService = gatt.getService(UUID.fromString(mainServiceUuid))
        //d001
        val mainNotifyCharacteristic = mainService?.getCharacteristic(UUID.fromString(mainNotifyUuid))
        //d003
        val textNotifyCharacteristic = mainService?.getCharacteristic(UUID.fromString(textNotifyUuid))
        //d005
        val voiceDataCharacteristic = mainService?.getCharacteristic(UUID.fromString(voiceDataUuid))
        //d007
        val mainWriteCharacteristic = mainService?.getCharacteristic(UUID.fromString(mainWriteUuid))
        // Writes to the main service's write characteristic are also acknowledged.
        mainWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        //d009
        val ifLightCharacteristic = mainService?.getCharacteristic(UUID.fromString(ifLightUuid))
        ifLightCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        //d00a
        val resultCharacteristic = mainService?.getCharacteristic(UUID.fromString(resultUuid))

        val audioService = gatt.getService(UUID.fromString(audioServiceUuid))
        val audioWriteCharacteristic = audioService?.getCharacteristic(UUID.fromString(audioWriteUuid))
        // Audio writes go without response, unlike the acknowledged writes set above.
        audioWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        val audioNotifyCharacteristic = audioService?.getCharacteristic(UUID.fromString(audioNotifyUuid))
        audioNotifyCharacteristic?.let {
            gatt.setCharacteristicNotification(it, true)
        }
        // the write type is only read here, not changed
        val audioExtraCharacteristic = audioService?.getCharacteristic(UUID.fromString(audioExtraUuid))
        audioExtraCharacteristic?.writeType

        // The arguments are positional and must follow CharacteristicSet's constructor order; text
        // notify (d003) is placed before main notify (d001).
        return CharacteristicSet(batteryLevelCharacteristic, wearWriteCharacteristic, wearNotifyCharacteristic,
                textNotifyCharacteristic, mainNotifyCharacteristic, voiceDataCharacteristic, mainWriteCharacteristic,
                ifLightCharacteristic, resultCharacteristic, audioWriteCharacteristic, audioNotifyCharacteristic, audioExtraCharacteristic)
    }
}
