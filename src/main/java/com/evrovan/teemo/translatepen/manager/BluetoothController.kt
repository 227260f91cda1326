package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothDevice
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State

/**
 * The Bluetooth link to the pen as the screens see it: the connected device, the connection
 * listeners, and whether the pen has answered the app's config handshake since it connected.
 */
class BluetoothController private constructor() {
    /** The pen connected now, known by its device id ("" when none). */
    class Device(private val deviceId: String) {
        fun getDeviceId() = deviceId
    }

    /** Adds and removes listeners of the Bluetooth connection state. */
    class ConnectManager {
        fun addConnectStateListener(listener: ConnectStateListener) = BlueManager.getInstance().registerResultListener(listener)
        fun removeConnectStateListener(listener: ConnectStateListener) = BlueManager.getInstance().unregisterResultListener(listener)
    }

    /** True once the connected pen answered the config handshake; false after it disconnects. */
    val handshakeState2 = MutableLiveData<Boolean>()
    private val connectManager = ConnectManager()

    init {
        connectManager.addConnectStateListener(object : ConnectStateListener {
            override fun onStateChange(device: BluetoothDevice?, state: State) {
                if (state == State.STATE_DISCONNECTED) handshakeState2.postValue(false)
            }
        })
    }

    fun getDevice() = Device(BlueManager.getInstance().connectDeviceID)

    fun connectManager() = connectManager

    companion object {
        @get:JvmName("instance")
        private val instance by lazy { BluetoothController() }

        @JvmStatic
        fun getInstance() = instance
    }
}
