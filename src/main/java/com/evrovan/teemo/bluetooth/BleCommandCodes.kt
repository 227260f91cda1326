/*
 * Drives a pen's GATT traffic through one BluetoothGatt: characteristic writes, characteristic
 * reads, descriptor writes and MTU requests. It also tracks whether a request is still waiting for
 * its callback. Characteristics come from the profile that stickManager.gattResultHandler builds
 * in onServicesDiscovered, so no lookup finds one before discovery. Each accepted request sets the
 * busy flag under the lock; the matching gattCallback method hands results to gattResultHandler
 * and clears the flag, which lets stickManager run its task queue again. There are two lookups:
 * StickTask types pick characteristics for writes, and the companion typeN codes pick them for
 * requestOperation.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import com.evrovan.teemo.bluetooth.compatible.CharacteristicSet
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class BleCommandCodes(val event: PenEventCallback, val stickManager: StickManager) {
    var bluetoothGatt : BluetoothGatt? = null
    /**
     * Client characteristic configuration descriptor UUID; requestOperation writes the notify or
     * indicate enable value into this descriptor.
     */
    private val clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb"
    /**
     * Guards the busy flag together with the GATT call that sets it. Every callback takes the lock
     * before clearing busy, so a callback that arrives on another thread while a request is still
     * inside the lock waits, and its clear always lands after the set.
     */
    private val lock: ReentrantLock = ReentrantLock()
    /**
     * Null until onServicesDiscovered stores what discoverCharacteristics returns; until then both
     * lookups give null for every type.
     */
    private var profile: CharacteristicSet? = null

    private var busy: Boolean = false
    val isBusy
        get() = busy

    /**
     * Only a change takes effect. If busy is already false, a second clearing callback returns
     * early, so notifyTaskQueue runs once per true-to-false change. Setting true never notifies,
     * and the callers in this class hold lock around the call.
     */
    fun setBusy(busy: Boolean) {
        if(this.busy == busy) return
        this.busy = busy
        if (!this.busy){
            stickManager.notifyTaskQueue()
        }
    }

    val gattCallback = object : BluetoothGattCallback() {
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {

            val operation = stickManager.gattResultHandler
            // Replaces the profile on every discovery; busy is not changed here.
            profile = operation.discoverCharacteristics(gatt, status, event)

        }

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int,
                                             newState: Int) {
            // Only a disconnect clears busy, so a request left pending when the link drops does
            // not hold up the task queue.
            if(newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                //clear the states as service disconnected
                lock.withLock {
                    setBusy(false)
                }
            }
            super.onConnectionStateChange(gatt, status, newState)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {

            // Passes the read result to the handler first, then frees the queue for the next task.
            stickManager.gattResultHandler.writeCharacteristic(gatt, characteristic, status, event)
            lock.withLock {
                setBusy(false)
            }

        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)

            stickManager.gattResultHandler.enableNotification(gatt, characteristic, status, event)
            lock.withLock {
                setBusy(false)
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {

            // Notifications are not answers to a pending request, so busy keeps its value.
            stickManager.gattResultHandler.readCharacteristic(gatt, characteristic, event)

        }

        override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {

            logDebugIf("vb", "onDescriptorRead ${descriptor?.uuid} status $status")
            super.onDescriptorRead(gatt, descriptor, status)
            lock.withLock {
                setBusy(false)
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {

            logDebugIf("vb", "onDescriptorWrite ${descriptor?.uuid} status $status")

            super.onDescriptorWrite(gatt, descriptor, status)
            // Prints characters 4 to 7 of the UUID, which is the short form: the configuration
            // descriptor UUID above prints as 2902.
            logDebug(">>> ${descriptor?.uuid.toString().substring(4, 8)}] $status")
            lock.withLock {
                setBusy(false)
            }
        }

        override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {

            logDebugIf("vb", "onReliableWriteCompleted ")
            super.onReliableWriteCompleted(gatt, status)
            lock.withLock {
                setBusy(false)
            }
        }



        // Completes the requestMtu(256) made for typeFive in requestOperation; the granted mtu is
        // not stored here.
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {

            logDebugIf("vb", "onMtuChanged ")
            super.onMtuChanged(gatt, mtu, status)
            lock.withLock {
                setBusy(false)
            }
        }

    }

    /**
     * Maps StickTask characteristic types for writes; unknown types and an undiscovered profile
     * both give null.
     */
    private fun getCharacteristic(type:Int) :BluetoothGattCharacteristic? {
        return if (type == StickTask.notifyCharacteristicType) {
            profile?.notifyCharacteristic
        } else if (type == StickTask.controlCharacteristicType) {
            profile?.controlCharacteristic
        } else if (type == StickTask.nameCharacteristicType) {
            profile?.nameCharacteristic
        } else if (type == StickTask.configCharacteristicType) {
            profile?.configCharacteristic
        } else if (type == StickTask.versionCharacteristicType) {
            profile?.versionCharacteristic
        } else {
            null
        }
    }

    /**
     * Same call as writeCharacteristic, including its Boolean result.
     */
    fun send(data: ByteArray, type: Int, failed: () -> Unit) = writeCharacteristic(data, type, failed)

    /**
     * Precondition: bluetoothGatt must be set, otherwise this throws instead of calling failed. A
     * missing characteristic clears the blueManager cache, calls failed and leaves busy alone. If
     * the stack refuses the write, failed runs inside the lock and busy keeps its old value. True
     * means a write callback is due.
     */
    fun writeCharacteristic(data: ByteArray, type: Int, failed: () -> Unit) :Boolean{
        if (bluetoothGatt == null){
            logError("bluetoothGatt = null")
            throw RuntimeException("bluetoothGatt must not be null!")
        }
        val characteristic = getCharacteristic(type)
        if(characteristic == null){
            logError("type = $type; bluetoothGatt:$bluetoothGatt ,characteristic == null")
            stickManager.blueManager.clearCache()
            failed.invoke()
            return false
        }
        var result = false
        lock.withLock {
            // The value is set and written while the lock is held, so a concurrent writer cannot
            // replace it between the two steps.
            characteristic.value = data
            logDebugIf("vb","write characteristic [${characteristic.uuid.toString().substring(4, 8)}] before")
            result = bluetoothGatt?.writeCharacteristic(characteristic) ?: false
            logDebugIf("vb","write characteristic [${characteristic.uuid.toString().substring(4, 8)}] result = $result")
            if (result){
                setBusy(true)
            }else{
                failed.invoke()
            }
        }
        return result
    }

    /**
     * Maps companion typeN codes. typeFive, typeSix, typeSeven, typeEight and typeTen have no
     * entry and give null. typeFour, typeEleven and typeFifteen all resolve to the same
     * writeCharacteristic.
     */
    private fun resolveCharacteristic(requestOperationType: Int): BluetoothGattCharacteristic? {
        return if (requestOperationType == typeOne) {
            profile?.serviceChangedCharacteristic
        } else if (requestOperationType == typeTwo) {
            profile?.readCharacteristic
        } else if (requestOperationType == typeThree) {
            profile?.batteryCharacteristic
        } else if (requestOperationType == typeFour) {
            profile?.writeCharacteristic
        } else if (requestOperationType == typeNine) {
            profile?.versionCharacteristic
        } else if (requestOperationType == typeFourteen) {
            profile?.dataCharacteristic
        } else if (requestOperationType == typeEleven) {
            profile?.writeCharacteristic
        } else if (requestOperationType == typeTwelve) {
            profile?.indicateCharacteristic
        } else if (requestOperationType == typeThirteen) {
            profile?.statusCharacteristic
        } else if (requestOperationType == typeFifteen) {
            profile?.writeCharacteristic
        } else {
            null
        }
    }

    /**
     * Chooses the GATT call by code: typeFive asks for MTU 256, typeEleven and typeThirteen enable
     * notifications, typeTwelve enables indications, and every other code reads its resolved
     * characteristic. Any path that leaves result false calls failed instead of setting busy, for
     * example a missing characteristic, a missing descriptor, or typeFive on an SDK below
     * Lollipop.
     */
    fun requestOperation(requestOperationType: Int, failed: () -> Unit) {
        if (bluetoothGatt == null){
            logError("bluetoothGatt:$bluetoothGatt")
            throw RuntimeException("bluetoothGatt must not be null!")
        }

        val characteristic = resolveCharacteristic(requestOperationType)

        var result = false
        lock.withLock {

            if (requestOperationType == typeFive) {
                //requestMtu
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // requestMtu needs Lollipop or later; on older SDKs result stays false and
                    // failed runs.
                    result = bluetoothGatt?.requestMtu(256)?:false
                }
            } else if (requestOperationType == typeEleven){

                //notify battery
                val descriptor1 = characteristic?.getDescriptor(UUID.fromString(clientConfigUuid))
                if(descriptor1 != null) {
                    // Enabling notifications means writing this value into the remote descriptor;
                    // completion arrives in onDescriptorWrite, which clears busy.
                    descriptor1.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    result = bluetoothGatt?.writeDescriptor(descriptor1)?:false
                    logDebug("set battery nofify result = $result")
                }
            } else if (requestOperationType == typeTwelve) {

                //indicate
                val descriptor = characteristic?.getDescriptor(UUID.fromString(clientConfigUuid))
                if (descriptor!=null) {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    result = bluetoothGatt?.writeDescriptor(descriptor)?:false
                }
            } else if (requestOperationType == typeThirteen) {

                //notify file status tx
                val descriptor = characteristic?.getDescriptor(UUID.fromString(clientConfigUuid))
                if(descriptor != null) {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    result = bluetoothGatt?.writeDescriptor(descriptor)?:false
                    logDebug("set file tx nofify result = $result")
                }
            } else if(characteristic != null) {
                //Read
                result = bluetoothGatt?.readCharacteristic(characteristic)?:false
            }

            //result check and fail
            if (result){
                setBusy(true)
            }else{
                failed.invoke()
            }
        }
    }

    companion object {
        /**
         * Request codes for requestOperation and resolveCharacteristic; each typeN holds the
         * number N, e.g. typeFive is 5.
         */
        val typeOne : Int = 1

        val typeTwo : Int = 2

        val typeThree : Int = 3

        val typeFour : Int = 4

        val typeFive : Int = 5

        val typeSix : Int = 6

        val typeSeven : Int = 7

        val typeEight : Int = 8

        val typeNine : Int = 9

        val typeTen : Int = 10

        val typeEleven : Int = 11

        val typeTwelve : Int = 12

        val typeThirteen : Int = 13
        val typeFourteen : Int = 14
        val typeFifteen : Int = 15

        // The task types by name: the codes of StickProtocol's companion.
        val version = StickProtocol.GET_TYPE_VERSION
        val sn = StickProtocol.GET_TYPE_SN
        val status = StickProtocol.GET_TYPE_STATUS
        val battery = StickProtocol.GET_BATTERY
        val setTime = StickProtocol.SET_TIME
        val uploadAmrData = StickProtocol.SEND_AMR
        val changeVolume = StickProtocol.SET_VOLUMN
        val volume = StickProtocol.GET_TYPE_VOLUME
        val uploadOta = StickProtocol.SEND_OTA
        val batteryNotify = StickProtocol.SET_BATTERY_NOTIFY
        val cmdNotify = StickProtocol.SET_CMD_NOTIFY
        val fileNotify = StickProtocol.SET_FILE_NOTIFY
        val phoneBleVersion = StickProtocol.GET_BLEVERSION
    }

    /** The same task types, as the settings providers ask for them. */
    object commandCodeTable {
        /**
         * Each function returns the matching companion field, so every code from this table equals
         * its StickProtocol constant.
         */
        fun versionCode() = version
        fun snCode() = sn
        fun statusCode() = status
        fun batteryCode() = battery
        fun timeCode() = setTime
        fun uploadAmrDataCode() = uploadAmrData
        fun changeVolumeCode() = changeVolume
        fun volumeCode() = volume
        fun uploadOtaCode() = uploadOta
        fun batteryNotifyCode() = batteryNotify
        fun cmdNotifyCode() = cmdNotify
        fun fileNotifyCode() = fileNotify
        fun phoneBleVersionCode() = phoneBleVersion
    }

}
