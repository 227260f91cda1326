/*
 * Base Bluetooth manager whose properties hold device identity, versions and tokens, and whose
 * connect, scan, listener and heartbeat methods do nothing, leaving behaviour to subclasses that
 * override them. The listener add and remove helpers delegate to the open register and unregister
 * methods, so an override covers both sets of names. The id getters read deviceName or channelName
 * directly. defaultImpl supplies one lazily created instance of this base with these defaults.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice
import android.content.Context

open class VirtualBlueManager {

    open var device: BluetoothDevice? = null

    open var retryCount = 0

    open var serialNumber = ""
        set(value) {
            field = value
        }

    open var deviceName = ""

    open var connectionState: State = State.STATE_DISCONNECTED

    /**
     * Each read builds a new MutableLiveData, so in the base class observers never see a value and
     * two reads return different objects.
     */
    open val deviceStateLiveData: LiveData<RemoteControlDeviceState>
        get() = MutableLiveData()

    open val scanResultLiveData: LiveData<Boolean>
        get() = MutableLiveData<Boolean>()

    /**
     * Unlike the two getters above, this is one instance created at construction, starting at
     * false.
     */
    open val connectedLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    open var firmwareVersion = ""

    open var hardwareVersion = ""

    open var model = ""

    open var channelName = ""

    open var sdkVersion = ""

    open var lastSn = ""
        get() = field

    open var deviceToken = ""

    open var bindingToken = ""

    open fun connect(
            context: Context,
            ble: BluetoothDevice,
            sn: String?,
            firmwareVersion: String?,
            hardwareVersion: String?,
            retry: Int?,
            deviceToken:String = "") {

    }

    /**
     * sn defaults to this manager's lastSn, read at call time.
     */
    open fun scanAndCheckLastSN(sn:String = this.lastSn, deviceToken:String = "") {

    }

    open fun registerStateListener(listener: ScanListener) {

    }

    open fun registerStateListenerWithMode(listener: ScanListener, type: Int) {

    }

    open fun registerResultListener(listener: ConnectStateListener) {

    }

    open fun unregisterStateListener(listener: ScanListener?, type: Int) {

    }

    open fun unregisterResultListener(listener: ConnectStateListener) {

    }

    fun addConnectStateListener(listener: ConnectStateListener) = registerResultListener(listener)

    fun removeConnectStateListener(listener: ConnectStateListener) = unregisterResultListener(listener)

    /** Transfers are keyed by the pen's serial: the connected pen's serial (deviceName) is its id. */
    fun getDeviceSn(): String = deviceName

    /**
     * Returns the same value as getDeviceSn.
     */
    fun getDeviceId(): String = deviceName

    /** The pen on the Wi-Fi socket is the one whose channel names the hotspot joined. */
    fun getBoundDeviceId(): String = channelName

    /**
     * Returns the same value as getBoundDeviceId.
     */
    fun getSocketDeviceSn(): String = channelName

    open fun isConnectable(): Boolean {
        return false
    }

    open fun getDeviceTypeName() = ""

    open fun isBonded(): Boolean {
        return false
    }

    open fun release() {

    }

    /**
     * The base default is 12, which subclasses may override.
     */
    open fun getPacketSize() = 12

    open fun isScanning(): Boolean {
        return false
    }

    open fun startHeartbeat() {

    }

    open fun stopHeartbeat() {

    }

    open fun onSwitchChannel() {
    }

    open fun clearCache() {

    }

    open fun onDisconnected() {

    }

    companion object {
        /**
         * Created on first access and shared afterwards; it reports not connectable, not bonded
         * and not scanning.
         */
        val defaultImpl by lazy { VirtualBlueManager() }
    }
}
