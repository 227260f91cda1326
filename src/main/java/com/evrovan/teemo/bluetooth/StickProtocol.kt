/*
 * Talks GATT to a stick device. When services are discovered, gattCallback caches the command,
 * file, config and battery characteristics. sendAction writes task bytes, and getStickValue issues
 * reads, an MTU request or descriptor writes that enable notifications. Each request that Android
 * accepts is sent under sendLock and sets deviceBusy. The matching completion callback clears it,
 * which calls stickManager.taskQNotify so the manager learns the link is free for its next queued
 * task. Reads, battery notifications and file notifications go straight to the StickEvent, while
 * command notifications are padded to an 82-byte frame and decoded by handleAction into typed
 * event calls.
 */
package com.evrovan.teemo.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.k.util.printByteArray
import com.evrovan.teemo.translatepen.manager.ActionStick
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickState
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.ByteUtil

import java.util.Arrays
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Holds the cached characteristics and the busy flag for one GATT connection; bluetoothGatt must
 * be assigned before sendAction or getStickValue is called, otherwise both throw a
 * RuntimeException.
 */
class StickProtocol(val event: StickEvent, var stickManager: StickManager) {

    /**
     * Request codes for getStickValue, mapped to characteristics by getCharacteristic. SET_TIME,
     * SEND_AMR, SET_VOLUMN and SEND_OTA are matched by neither method, so passing one of them to
     * getStickValue leaves result false and ends in failed().
     */
    companion object {
        val GET_TYPE_VERSION = 0x01
        val GET_TYPE_SN = 0x02
        val GET_TYPE_STATUS = 0x03
        val GET_TYPE_BATTERY = 0x04
        val GET_TYPE_REQUEST_MTU = 0x05

        val SET_TIME = 0x06

        val SEND_AMR = 0x07

        var SET_VOLUMN = 0x08
        var GET_TYPE_VOLUME = 0x09

        var SEND_OTA = 0x0a

        var SET_BATTERY_NOTIFY = 0x0b
        var SET_CMD_NOTIFY = 0x0c
        var SET_FILE_NOTIFY = 0x0d

        var GET_BLEVERSION = 0x0e

        var GET_BATTERY = 0x0f
    }

    /**
     * Backing field for deviceBusy; it is read and written under sendLock, both in the senders and
     * in the GATT callbacks.
     */
    private var mDeviceBusy = false
    var  deviceBusy : Boolean
        get() {
            return mDeviceBusy
        }
        set(value) {
            // Only a real change of state acts, so when several callbacks clear an already idle
            // flag, taskQNotify still runs just once per busy-to-idle transition.
            if (mDeviceBusy == value) {
                return
            }

            mDeviceBusy = value

            if (!mDeviceBusy) {
                // 空闲状态才执行Q通知
                stickManager.taskQNotify()
            }
        }

    /**
     * Full 128-bit UUID strings in the Bluetooth base form; the callbacks compare
     * characteristic.uuid.toString() against them, so they must stay lower case to match.
     */
    private val UUID_SERVICE_BATTERY     = "0000180f-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_BATTERY        = "00002a19-0000-1000-8000-00805f9b34fb"

    private val UUID_SERVICE_CMD         = "00001910-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_CMD_A2S        = "00002bb1-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_CMD_S2A        = "00002bb0-0000-1000-8000-00805f9b34fb"

    private val UUID_SERVICE_FILE        = "0000cc68-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_FILE_A2S       = "0000b002-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_FILE_S2A       = "0000b001-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_FILE_AMR       = "0000b003-0000-1000-8000-00805f9b34fb"

    private val UUID_SERVICE_CONFIG      = "0000dd68-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_CONFIG_VERSION = "0000d001-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_CONFIG_SN      = "0000d003-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_CONFIG_STATE   = "0000d005-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_SYNC_TIME      = "0000d007-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_CHANGE_VOLUMN  = "0000d009-0000-1000-8000-00805f9b34fb"
    private val UUID_CHAR_PHONEBLE_VERSION = "0000d00a-0000-1000-8000-00805f9b34fb"

    /**
     * Standard Client Characteristic Configuration descriptor; getStickValue writes the
     * enable-notification or enable-indication value to it so the stick starts pushing values.
     */
    private val UUID_DESCRIPTOR_CONFIGURE = "00002902-0000-1000-8000-00805f9b34fb"

    /**
     * Set by the owner after connecting; every send path checks it before touching the cached
     * characteristics below.
     */
    var bluetoothGatt: BluetoothGatt? = null
    /**
     * The characteristic fields are null until onServicesDiscovered finds them, and they stay null
     * if the stick lacks that service, which makes later sends fail or disconnect.
     */
    private var batteryChar: BluetoothGattCharacteristic? = null
    private var charCMDA2S: BluetoothGattCharacteristic? = null
    private var charCMDS2A: BluetoothGattCharacteristic? = null
    private var charFileA2S: BluetoothGattCharacteristic? = null
    private var charFileS2A: BluetoothGattCharacteristic? = null
    private var charFileAMR: BluetoothGattCharacteristic? = null
    private var charConfigVersion: BluetoothGattCharacteristic? = null
    private var charConfigSN: BluetoothGattCharacteristic? = null
    private var charConfigState: BluetoothGattCharacteristic? = null
    private var charSyncTime: BluetoothGattCharacteristic? = null
    private var charChangeVolume: BluetoothGattCharacteristic? = null
    private var charPhoneBleVersion: BluetoothGattCharacteristic? = null
    val gattCallback = object : BluetoothGattCallback() {

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int){
            //Service Battery
            var battery = gatt.getService(UUID.fromString(UUID_SERVICE_BATTERY))
            batteryChar = battery?.getCharacteristic(UUID.fromString(UUID_CHAR_BATTERY))
            if (batteryChar != null) {
                gatt.setCharacteristicNotification(batteryChar,true)
            }

            //Service Command
            var serviceCMD = gatt.getService(UUID.fromString(UUID_SERVICE_CMD))
            charCMDA2S = serviceCMD?.getCharacteristic(UUID.fromString(UUID_CHAR_CMD_A2S))
            // Command, time and volume writes use the acknowledged write type, so
            // onCharacteristicWrite fires only after the stick confirms, and that is what clears
            // deviceBusy.
            charCMDA2S?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            charCMDS2A = serviceCMD?.getCharacteristic(UUID.fromString(UUID_CHAR_CMD_S2A))
            if (charCMDS2A != null) {
                gatt.setCharacteristicNotification(charCMDS2A,true)
            }


            //Service Config
            var serviceConfig = gatt.getService(UUID.fromString(UUID_SERVICE_CONFIG))
            charConfigVersion = serviceConfig?.getCharacteristic(UUID.fromString(UUID_CHAR_CONFIG_VERSION))
            charConfigSN = serviceConfig?.getCharacteristic(UUID.fromString(UUID_CHAR_CONFIG_SN))
            charConfigState = serviceConfig?.getCharacteristic(UUID.fromString(UUID_CHAR_CONFIG_STATE))
            charSyncTime = serviceConfig?.getCharacteristic(UUID.fromString(UUID_CHAR_SYNC_TIME))
            if (charSyncTime != null){
                charSyncTime?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
            charChangeVolume = serviceConfig?.getCharacteristic(UUID.fromString(UUID_CHAR_CHANGE_VOLUMN))
            if (charChangeVolume != null) {
                charChangeVolume?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            }
            charPhoneBleVersion = serviceConfig?.getCharacteristic(UUID.fromString(UUID_CHAR_PHONEBLE_VERSION))


            //Service File
            var serviceFile = gatt.getService(UUID.fromString(UUID_SERVICE_FILE))
            charFileA2S  = serviceFile?.getCharacteristic(UUID.fromString(UUID_CHAR_FILE_A2S))
            // File chunks are written without response, which trades per-packet confirmation for
            // throughput.
            charFileA2S?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            charFileS2A  = serviceFile?.getCharacteristic(UUID.fromString(UUID_CHAR_FILE_S2A))
            if (charFileS2A != null) {
                gatt.setCharacteristicNotification(charFileS2A,true)
            }
            charFileAMR = serviceFile?.getCharacteristic(UUID.fromString(UUID_CHAR_FILE_AMR))
            charFileAMR?.writeType
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            // 断开连接时释放忙状态
            if (newState == 0) {
                sendLock.withLock {
                    deviceBusy = false
                }
            }
            super.onConnectionStateChange(gatt, status, newState)
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt?,
                                          characteristic: BluetoothGattCharacteristic?,
                                          status: Int) {
            // substring(4,8) keeps the 16-bit short form of the UUID for the log, e.g.
            // "0000d001-..." gives "d001".
            d("<<<<<< [" + (characteristic?.uuid.toString().substring(4,8)) + "] " + printByteArray(characteristic?.value))
            // Dispatches on the full UUID string. A read of any other characteristic is only
            // logged, though busy is still cleared below.
            when(characteristic?.uuid.toString()) {
                UUID_CHAR_BATTERY -> {
                    event.onBatteryChanged(characteristic!!.value)
                }
                UUID_CHAR_CONFIG_STATE -> {
                    event.onConfigState(characteristic!!.value)
                }
                UUID_CHAR_CONFIG_SN -> {
                    event.onConfigSN(characteristic!!.value)
                }
                UUID_CHAR_CHANGE_VOLUMN -> {
                    event.onConfigVolume(characteristic!!.value)
                }
                UUID_CHAR_PHONEBLE_VERSION -> {
                    event.onPhoneBleVersion(characteristic!!.value)
                }
                UUID_CHAR_CONFIG_VERSION -> {
                    val vs = characteristic!!.value
                    // Expects exactly 4 bytes: one character prefix followed by a 3-byte number
                    // that ByteUtil.toInt converts. Any other length reports an empty version
                    // string.
                    if (vs == null || vs.size != 4){
                        event.onConfigVersion("")
                    } else {
                        val prefix = vs[0].toChar()
                        val v = ByteUtil.toInt(Arrays.copyOfRange(vs, 1, 4))
                        // Char plus String concatenates, so the result is the prefix character
                        // followed by the decimal text of v.
                        event.onConfigVersion(prefix + v.toString())
                    }
                }
            }

            // Every read completion ends the in-flight request, whatever its status, so the busy
            // flag is cleared even for unmatched UUIDs.
            sendLock.withLock {
                deviceBusy = false
            }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?,
                                           characteristic: BluetoothGattCharacteristic?,
                                           status: Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            var log = ">>>>> [" + (characteristic?.uuid.toString().substring(4,8)) + "] " + printByteArray(characteristic?.value)
            // File and AMR payloads are bulk data, so only command, time and volume writes are
            // logged.
            if (characteristic?.uuid.toString().contentEquals(UUID_CHAR_FILE_A2S) ||
                    characteristic?.uuid.toString().contentEquals(UUID_CHAR_FILE_AMR)){
                // 文件数据不打印日志
            } else {
                d(log)
            }

            // Because sendAction holds sendLock while it writes and sets busy, this clear cannot
            // run before that busy=true, even if the callback arrives at once.
            sendLock.withLock {
                deviceBusy = false
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?,
                                             characteristic: BluetoothGattCharacteristic?) {
            // Routes incoming notifications: command frames go to onAction for decoding, battery
            // values and file chunks go to the event unchanged, and file chunks are not logged.
            if (characteristic?.uuid.toString().contentEquals(UUID_CHAR_CMD_S2A)) {
                d("<<< [" + (characteristic?.uuid.toString().substring(4,8)) + "] " + printByteArray(characteristic?.value))
                characteristic?.value?.let {
                    onAction(it)
                }
            } else if (characteristic?.uuid.toString().equals(UUID_CHAR_BATTERY)) {
                d("<<< [" + (characteristic?.uuid.toString().substring(4,8)) + "] " + printByteArray(characteristic?.value))
                event.onBatteryChanged(characteristic!!.value)
            } else if (characteristic?.uuid.toString().contentEquals(UUID_CHAR_FILE_S2A)) {
                event.onFileReceive(characteristic!!.value)
            }
        }

        // Descriptor reads and writes complete the notification-setup requests from getStickValue,
        // so they release the busy flag the same way reads and writes do.
        override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorRead(gatt, descriptor, status)

            sendLock.withLock {
                deviceBusy = false
            }
        }
        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)

            d(">>> ${(descriptor?.uuid.toString().substring(4,8))}] $status")
            sendLock.withLock {
                deviceBusy = false
            }
        }

        // This and onMtuChanged also end a pending request. The MTU request in getStickValue is
        // completed here.
        override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
            super.onReliableWriteCompleted(gatt, status)

            sendLock.withLock {
                deviceBusy = false
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            sendLock.withLock {
                deviceBusy = false
            }
        }
    }

    /**
     * Serialises GATT submission with the busy-flag updates made by the callbacks. Being
     * reentrant, it is harmless that the deviceBusy setter runs while it is held.
     */
    private val sendLock = ReentrantLock()

    /**
     * Maps a full UUID string back to its constant's name for logging. Any other string returns
     * "UNKONW[" plus the string, and the initial "." is always overwritten.
     */
    fun getUUIDName(uuid: String) : String {
        var name = "."

        if (uuid == UUID_SERVICE_BATTERY) {
            name = "UUID_SERVICE_BATTERY"
        } else if (uuid == UUID_CHAR_BATTERY) {
            name = "UUID_CHAR_BATTERY"
        } else if (uuid == UUID_SERVICE_CMD) {
            name = "UUID_SERVICE_CMD"
        } else if (uuid == UUID_CHAR_CMD_A2S) {
            name = "UUID_CHAR_CMD_A2S"
        } else if (uuid == UUID_CHAR_CMD_S2A) {
            name = "UUID_CHAR_CMD_S2A"
        } else if (uuid == UUID_SERVICE_FILE) {
            name = "UUID_SERVICE_FILE"
        } else if (uuid == UUID_CHAR_FILE_A2S) {
            name = "UUID_CHAR_FILE_A2S"
        } else if (uuid == UUID_CHAR_FILE_S2A) {
            name = "UUID_CHAR_FILE_S2A"
        } else if (uuid == UUID_CHAR_FILE_AMR) {
            name = "UUID_CHAR_FILE_AMR"
        } else if (uuid == UUID_SERVICE_CONFIG) {
            name = "UUID_SERVICE_CONFIG"
        } else if (uuid == UUID_CHAR_CONFIG_VERSION) {
            name = "UUID_CHAR_CONFIG_VERSION"
        } else if (uuid == UUID_CHAR_CONFIG_SN) {
            name = "UUID_CHAR_CONFIG_SN"
        } else if (uuid == UUID_CHAR_CONFIG_STATE) {
            name = "UUID_CHAR_CONFIG_STATE"
        } else if (uuid == UUID_CHAR_SYNC_TIME) {
            name = "UUID_CHAR_SYNC_TIME"
        } else if (uuid == UUID_CHAR_CHANGE_VOLUMN) {
            name = "UUID_CHAR_CHANGE_VOLUMN"
        } else if (uuid == UUID_CHAR_PHONEBLE_VERSION) {
            name = "UUID_CHAR_PHONEBLE_VERSION"
        } else {
            name = "UNKONW[$uuid]"
        }

        return name
    }



    /**
     * Selects the write characteristic for a StickTask type. Unknown types give null, which
     * sendAction treats as a failure.
     */
    private fun getBluetoothGattCharacteristic(type:Int) : BluetoothGattCharacteristic? {
        if (type == StickTask.TYPE_CMD_CHAR) {
            return charCMDA2S
        } else if (type == StickTask.TYPE_FILE_CHAR) {
            return charFileA2S
        } else if (type == StickTask.TYPE_TIME_CHAR) {
            return charSyncTime
        } else if (type == StickTask.TYPE_AMR_CHAR) {
            return charFileAMR
        } else if (type == StickTask.TYPE_VOLUMN_CHAR) {
            return charChangeVolume
        }
        return null
    }

    /**
     * send device action
     * @param data action data
     * @param type characteristic type
     */
    fun sendAction(data: ByteArray, type:Int, failed: () -> Unit) {

        if (bluetoothGatt == null) {
            e("bluetoothGatt = null")
            throw  RuntimeException("bluetoothGatt must not be null!")
        }

        val characteristic = getBluetoothGattCharacteristic(type)
        if (characteristic == null){
            e("type = $type; bluetoothGatt:$bluetoothGatt ,characteristic == null")

            // A missing characteristic means discovery did not find the expected service, so the
            // link is dropped rather than left unusable.
            stickManager.blueManager.disconnect()
            failed()
            return
        }

        sendLock.withLock {
            // Value and write are set together under the lock so a concurrent send cannot replace
            // the shared characteristic's value before this write is queued.
            characteristic.value = data
            val result = bluetoothGatt?.writeCharacteristic(characteristic) ?: false
            d("write characteristic [" + "${characteristic.uuid.toString().substring(4,8)}] result = $result")

            if (result) {
                deviceBusy = true
            } else {
                failed()
            }
        }
    }

    /**
     * Selects the characteristic a getStickValue code reads from or configures. GET_TYPE_BATTERY,
     * GET_BATTERY and SET_BATTERY_NOTIFY all map to the same battery characteristic, and
     * GET_TYPE_REQUEST_MTU maps to nothing.
     */
    private fun getCharacteristic(type: Int) : BluetoothGattCharacteristic? {
        if (type == GET_TYPE_VERSION) {
            return charConfigVersion
        } else if (type == GET_TYPE_SN) {
            return charConfigSN
        } else if (type == GET_TYPE_STATUS) {
            return charConfigState
        } else if (type == GET_TYPE_BATTERY) {
            return batteryChar
        } else if (type == GET_TYPE_VOLUME) {
            return charChangeVolume
        }  else if (type == GET_BLEVERSION) {
            return  charPhoneBleVersion
        } else if (type == SET_BATTERY_NOTIFY) {
            return batteryChar
        } else if (type == SET_CMD_NOTIFY) {
            return charCMDS2A
        } else if (type == SET_FILE_NOTIFY) {
            return charFileS2A
        } else if (type == GET_BATTERY) {
            return batteryChar
        }
        return null
    }

    /**
     * Starts one read-type request selected by type. It requests an MTU, enables notifications or
     * indications through a descriptor write, or reads a characteristic. result stays false when
     * the request cannot be issued, so failed() runs. Otherwise deviceBusy stays set until the
     * matching callback.
     */
    fun getStickValue(type: Int, failed: () -> Unit)  {
        val characteristic = getCharacteristic(type)

        if (bluetoothGatt == null) {
            e("bluetoothGatt:$bluetoothGatt")
            throw  RuntimeException("bluetoothGatt must not be null!")
        }

        sendLock.withLock {
            var result = false
            if (type == GET_TYPE_REQUEST_MTU) {
                // 设定mtu
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result = bluetoothGatt?.requestMtu(256) ?: false
                    d("request MTU result = $result")
                }
            } else if (type == SET_BATTERY_NOTIFY) {
                // 设定电池充电状态Notify
                val descriptor = characteristic?.getDescriptor(UUID.fromString(UUID_DESCRIPTOR_CONFIGURE))
                // A characteristic missing from discovery, or one lacking the configuration
                // descriptor, leaves result false.
                if (descriptor != null) {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    result = bluetoothGatt?.writeDescriptor(descriptor) ?: false
                    d("set battery nofify result = $result")
                }
            } else if (type == SET_CMD_NOTIFY) {
                // 设定命令Notify
                val descriptor = characteristic?.getDescriptor(UUID.fromString(UUID_DESCRIPTOR_CONFIGURE))
                if (descriptor != null) {
                    // The command channel uses indications, which the stick sends acknowledged,
                    // while the battery and file channels use plain notifications.
                    descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    result = bluetoothGatt?.writeDescriptor(descriptor) ?: false
                    d("set cmd tx nofify result = $result")
                }
            } else if (type == SET_FILE_NOTIFY) {
                // 设定文件Notify
                val descriptor = characteristic?.getDescriptor(UUID.fromString(UUID_DESCRIPTOR_CONFIGURE))
                if (descriptor != null) {
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    result = bluetoothGatt?.writeDescriptor(descriptor) ?: false
                    d("set file tx nofify result = $result")
                }
            } else if (characteristic != null){
                // 读特征
                result = bluetoothGatt?.readCharacteristic(characteristic) ?: false
                d("read characteristic [" + "${characteristic.uuid.toString().substring(4,8)}] result = $result")
            }

            if (result) {
                // 请求已发出，标记设备忙
                deviceBusy = true
            } else {
                failed()
            }
        }
    }

    /**
     * S2A Handle
     */
    fun onAction(data:ByteArray) {
        // 不足最长帧的部分按0补齐，与copyOfRange越界补0的结果一致
        handleAction(if (data.size < S2A_FRAME_SIZE) data.copyOf(S2A_FRAME_SIZE) else data)
    }

    /**
     * 82 bytes is the longest layout decoded below: the non-tr2 session list ends at byte 2 + 10×8
     * = 82.
     */
    private val S2A_FRAME_SIZE = 82

    /**
     * Decodes one padded command frame. Bytes 0–1 hold the action code, and the fields follow at
     * fixed offsets per action. Actions that are not listed are ignored.
     */
    private fun handleAction(data: ByteArray) {

        var cmdBytes = Arrays.copyOfRange(data, 0, 2)
        val code = ByteUtil.toInt(cmdBytes)

        var cmd = ActionStick.from(code)
        d(cmd.toString())

        when (cmd) {
            ActionStick.STICK_RECORD_START_IND -> {
                // Record indications carry a 4-byte session id at bytes 2–5 and a 2-byte duration
                // at bytes 6–7.
                var sessionIdBytes = Arrays.copyOfRange(data, 2, 6)
                var sessionId = ByteUtil.toInt(sessionIdBytes)

                var durationBytes = Arrays.copyOfRange(data, 6, 8)
                var duration = ByteUtil.toInt(durationBytes)

                event.statusChanged(sessionId,duration, StickState.RECORDING)
            }
            ActionStick.STICK_RECORD_PAUSE_IND -> {
                var sessionIdBytes = Arrays.copyOfRange(data, 2, 6)
                var sessionId = ByteUtil.toInt(sessionIdBytes)

                var durationBytes = Arrays.copyOfRange(data, 6, 8)
                var duration = ByteUtil.toInt(durationBytes)

                event.statusChanged(sessionId,duration, StickState.PAUSED)
            }
            ActionStick.STICK_RECORD_STOP_IND -> {
                var sessionIdBytes = Arrays.copyOfRange(data, 2, 6)
                var sessionId = ByteUtil.toInt(sessionIdBytes)

                var durationBytes = Arrays.copyOfRange(data, 6, 8)
                var duration = ByteUtil.toInt(durationBytes)

                event.statusChanged(sessionId,duration, StickState.STOP)
            }
            ActionStick.STICK_RECORD_START_CNF -> {
                var sessionIdBytes = Arrays.copyOfRange(data, 2, 6)
                var sessionId = ByteUtil.toInt(sessionIdBytes)

                // Unlike the indications, the start confirmation carries a 4-byte value at bytes
                // 6–9.
                var duBytes = Arrays.copyOfRange(data, 6, 10)
                var du = ByteUtil.toInt(duBytes)

                event.ackStart(sessionId,du)
            }
            ActionStick.STICK_RECORD_A_START_IND -> {
                var idBytes = Arrays.copyOfRange(data, 2, 6)
                var id = ByteUtil.toInt(idBytes)

                // A/B marks share a layout: id at bytes 2–5 and a 2-byte position at bytes 6–7.
                // The boolean passed to the event is true for A and false for B.
                var startBytes = Arrays.copyOfRange(data, 6, 8)
                var start = ByteUtil.toInt(startBytes)

                event.onABStart(id,start,true)
            }
            ActionStick.STICK_RECORD_A_STOP_IND -> {
                var idBytes = Arrays.copyOfRange(data, 2, 6)
                var id = ByteUtil.toInt(idBytes)

                var startBytes = Arrays.copyOfRange(data, 6, 8)
                var start = ByteUtil.toInt(startBytes)

                event.onABEnd(id,start,true)
            }
            ActionStick.STICK_RECORD_B_START_IND -> {
                var idBytes = Arrays.copyOfRange(data, 2, 6)
                var id = ByteUtil.toInt(idBytes)

                var startBytes = Arrays.copyOfRange(data, 6, 8)
                var start = ByteUtil.toInt(startBytes)

                event.onABStart(id,start,false)
            }
            ActionStick.STICK_RECORD_B_STOP_IND -> {
                var idByts = Arrays.copyOfRange(data, 2, 6)
                var id = ByteUtil.toInt(idByts)

                var startBytes = Arrays.copyOfRange(data, 6, 8)
                var start = ByteUtil.toInt(startBytes)

                event.onABEnd(id,start,false)
            }

            // 笔端请求手机端能力
            ActionStick.STICK_GET_APP_CAPACITES_REQ -> {
                // Capability request fields are a 2-byte card flag at bytes 2–3, then 1-byte
                // transfer and same-language values at bytes 4 and 5.
                var hasCardBytes = Arrays.copyOfRange(data, 2, 4);
                var hasCard = ByteUtil.toInt(hasCardBytes)
                var transferBytes = Arrays.copyOfRange(data, 4, 5);
                var transfer = ByteUtil.toInt(transferBytes)
                var sameLangBytes = Arrays.copyOfRange(data, 5, 6);
                var sameLang = ByteUtil.toInt(sameLangBytes)
                event.onAppConfReq(hasCard, transfer, sameLang)
            }
            ActionStick.STICK_RECORD_GET_SESSIONS_CONFIRM -> {
                // The layout depends on the pen model. tr2 frames list up to 4 ids at i = 2, 6,
                // 10, 14. Other models list up to 10 id+seconds pairs at i = 2, 10, …, 74.
                if (UserManager.getInstance().penModel == "tr2") {
                    // 每项只有会话id
                    for (i in 2..14 step 4) {
                        var sid = ByteUtil.toInt(Arrays.copyOfRange(data, i, i + 4))
                        event.ackSession(sid, 0)
                        // A zero id ends the list, but that zero entry is still passed to
                        // ackSession before the loop stops. i == 14 ends the loop after the last
                        // slot.
                        if (sid == 0 || i == 14) {
                            break
                        }
                    }
                } else {
                    // 每项为会话id和时长
                    for (i in 2..74 step 8) {
                        var sessionid = ByteUtil.toInt(Arrays.copyOfRange(data, i, i+4))
                        var sessionseconds = ByteUtil.toInt(Arrays.copyOfRange(data, i+4, i+8))
                        event.ackSession(sessionid, sessionseconds)
                        if(sessionid == 0 || i == 74) {
                            break
                        }
                    }
                }
            }
            ActionStick.STICK_RECORD_GET_FILES_CONFIRM -> {
                // 每项为文件id和文件大小，0xFFFF为无效id
                for (i in 2..14 step 6) {
                    var fileId = ByteUtil.toInt(Arrays.copyOfRange(data, i, i+2))
                    w("fileId:$fileId")
                    if (fileId != 0XFFFF) {
                        var fileSize = ByteUtil.toInt(Arrays.copyOfRange(data, i+2, i+6))
                        event.ackFile(fileId, fileSize)
                    }
                    // An id of 0 is reported to ackFile and then stops the loop, as in the session
                    // list.
                    if(fileId == 0 || i == 14) {
                        break
                    }
                }
            }
            ActionStick.STICK_RECORD_FILE_HEADER -> {
                var codec = ByteUtil.toInt(data[2])
                // Byte 2 is a codec flag; only the value 1 yields true.
                event.onHeader(codec == 1)
            }
            ActionStick.STICK_RECORD_FILE_TAIL -> {
                var eod = ByteUtil.toInt(data[2])
                // Byte 3 gives the CRC length and the CRC follows from byte 4; a length of 2 reads
                // bytes 4–5. maxOf keeps the end no smaller than the start, because copyOfRange
                // throws when to < from.
                var crcBytes = Arrays.copyOfRange(data, 4, maxOf(4, ByteUtil.toInt(data[3]) + 4))
                var crc16 = ByteUtil.toInt(crcBytes)
                d("TAIL eod=$eod" + ",crc16=$crc16")

                event.onTail(crc16, eod)
            }
            ActionStick.ORDER_STICK_FOTA_GET_PACKAGES_REQ -> {
                var uidBytes = Arrays.copyOfRange(data, 2, 6)
                var uid = ByteUtil.toInt(uidBytes)
                // OTA package requests carry an id at bytes 2–5 and a 4-byte received count at
                // bytes 6–9, which lets the event side resume from that count.
                var receivedCountBytes = Arrays.copyOfRange(data, 6, 10)
                var receivedCount = ByteUtil.toInt(receivedCountBytes)

                d("OTA req uid=$uid" + ", receivedCount=$receivedCount")

                event.onOtaPatchPackages(uid, receivedCount)
            }
            ActionStick.ORDER_STICK_APP_FOTA_DOWNLOADED_IND -> {
                var uidBytes = Arrays.copyOfRange(data, 2, 6)
                var uid = ByteUtil.toInt(uidBytes)
                d("OTA download uid=$uid")

                event.onOtaDownloaded(uid)
            }
            ActionStick.ORDER_STICK_APP_FOTA_UPGRADE_RESULT_IND -> {
                var uidBytes = Arrays.copyOfRange(data, 2, 6)
                var uid = ByteUtil.toInt(uidBytes)
                // The upgrade result state is a single byte at offset 6.
                var stateBytes = Arrays.copyOfRange(data, 6, 7)
                var state = ByteUtil.toInt(stateBytes)
                d("OTA result uid=$uid" + ", state=$state")

                event.onOtaResult(uid,state)
            }
            ActionStick.ORDER_STICK_APP_SNN_NO -> {
                var ssnIndex = ByteUtil.toInt(data[2])
                var ssnLength = ByteUtil.toInt(data[3])
                d("s2a ssn index=$ssnIndex" + ", length=$ssnLength" + ", data=${printByteArray(data)}")
                // Bytes 2 and 3 give the segment index and its length, and the string bytes follow
                // from byte 4. A length of 0 yields an empty array.
                var ssnStrBytes = Arrays.copyOfRange(data, 4, maxOf(4, 4 + ssnLength))
                event.onSSN(ssnIndex, ssnStrBytes)
            }
            ActionStick.STICK_START_SIMULTANEOUS -> {
                var idBytes = Arrays.copyOfRange(data, 2, 6)
                var id = ByteUtil.toInt(idBytes)
                event.onStartSimultaneous(id)
            }
            ActionStick.STICK_STOP_SIMULTANEOUS -> {
                event.onStopSimultaneous()
            }
            ActionStick.STICK_AMR_DATA_REQ -> {
                var idBytes = Arrays.copyOfRange(data, 2, 6)
                var id = ByteUtil.toInt(idBytes)
                // AMR range bounds are 3-byte values at bytes 6–8 and 9–11, following the 4-byte
                // id.
                var startBytes = Arrays.copyOfRange(data, 6, 9)
                var startin = ByteUtil.toInt(startBytes)
                var endBytes = Arrays.copyOfRange(data, 9, 12)
                var endin = ByteUtil.toInt(endBytes)

                d("@@@Amr stick_amr_data_req start=$startin , end=$endin")

                event.onAmrDataReq(id, startin, endin)
            }
            ActionStick.STICK_AMR_STOP_IND -> {
                d("@@@Amr stick_amr_stop_ind")
                var idBytes = Arrays.copyOfRange(data, 2, 6)
                var id = ByteUtil.toInt(idBytes)

                event.onAmrStop(id)
            }
            ActionStick.STICK_GET_FREE_SIZE_CNF -> {
                var totalTemp:ByteArray = Arrays.copyOfRange(data, 2, 6)
                var freeSpaceTemp:ByteArray = Arrays.copyOfRange(data, 6, 10)

                d("total:${Arrays.toString(totalTemp)} free:${Arrays.toString(freeSpaceTemp)}")
                // Total and free space are multiplied by 1024 before reporting, while canWriteSize
                // is passed on unscaled. Byte 14 equal to 1 sets cardStatus.
                var totalSpace:Long = ByteUtil.toSize(Arrays.copyOfRange(data, 2, 6)).toLong() * 1024
                var freeSpace:Long = ByteUtil.toSize(Arrays.copyOfRange(data, 6, 10)).toLong() * 1024
                var canWriteSize:Long = ByteUtil.toSize(Arrays.copyOfRange(data, 10, 14)).toLong()
                var cardStatus:Boolean = ByteUtil.toInt(Arrays.copyOfRange(data, 14, 15)) == 1
                event.onFreeSize(totalSpace,freeSpace,canWriteSize,cardStatus)
            }

            // 获取指示灯状态
            ActionStick.STICK_GET_LED_HIDE_CNF -> {
                var isCloseBytes = Arrays.copyOfRange(data, 2, 6)
                // The LED state is read as a 4-byte value at bytes 2–5 and handed to onIfLight as
                // is.
                var isClose = ByteUtil.toInt(isCloseBytes)
                event.onIfLight(isClose)
            }

            // 获取状态
            ActionStick.STICK_GET_STAT_CNF -> {
                d("STICK_GET_STAT_CNF " + Arrays.toString(Arrays.copyOfRange(data, 0, 20)))
                // Passes the first 20 bytes, including the 2-byte action code, to onGetStat
                // unparsed.
                var stat = Arrays.copyOfRange(data, 0, 20)
                event.onGetStat(stat)
            }
            else -> {}
        }
    }


}
