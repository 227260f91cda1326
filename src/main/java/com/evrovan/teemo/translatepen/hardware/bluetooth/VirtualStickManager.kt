/*
 * Base for a pen-stick manager in which every open function is an empty no-op, so subclasses
 * supply behavior by overriding only what they need. Connection, battery and readiness are exposed
 * as MutableLiveData that any caller can post to. Device details, settings and stickState are
 * plain mutable fields that send no change notification. The listener add and remove pairs do
 * nothing here, so registering on this base class never produces callbacks.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.room.RecordType

open class VirtualStickManager {
    /**
     * Holds null until a value is set, since no initial value is given.
     */
    val connected = MutableLiveData<Boolean>()
    var progress = 0

    /**
     * Starts at STOP. Here updateStickState does not change it, so only direct assignment does.
     */
    var stickState: StickState = StickState.STOP

    val batteryLevel = MutableLiveData<Int>()
    val batteryStatus = MutableLiveData<BatteryStatus>()
    val ready = MutableLiveData<Boolean>()

    // Hands out a new, empty LiveData on every access
    open val handshakeState: LiveData<S1E1HandshakeDialogStateData>
        get() = MutableLiveData()

    var deviceAddress: String? = null
    var serialNumber: String? = null
    var firmwareVersion: String? = null
    var micGain: Int = 0
    /**
     * Outside this class it can only be changed through setSpeed, which assigns the value without
     * any checks.
     */
    var speed: Int = 0
        private set

    var sampleRate: Int = 0
    var timeout: Int = 0
    var recordType: RecordType = RecordType.Common
    var volume: Int = 0

    open fun removeProgressListener(listener: ProgressListener) {}

    open fun addStickStateListener(listener: StickStateListener) {}

    open fun setDeviceName(name: String) {}

    open fun addProgressListener(listener: ProgressListener) {}

    open fun removeEvent(event: PenEventCallback) {}

    open fun updateStickState(i: StickState) {}

    open fun removeCompleteListener(listener: CompleteListener) {}

    open fun stop() {}

    open fun observeValue(key: Int?, function: (Int) -> Unit) {}

    open fun addCompleteListener(listener: CompleteListener) {}

    open fun addScanListener(listener: ScanListener, timeout: Int) {}

    open fun reset() {}

    open fun onProgress(p: Int) {}

    open fun start3() {}

    open fun stopSync(sessionId: Int, error: (Int) -> Unit) {}

    open fun switchToWifi() {}

    open fun switchToBluetooth() {}

    open fun removeStickStateListener(listener: StickStateListener) {}

    fun setSpeed(speed: Int) {
        this.speed = speed
    }

    open fun onDisconnected() {}

    open fun addEvent(event: PenEventCallback) {}

    companion object {
        private val defaultImpl: VirtualStickManager by lazy {
            VirtualStickManager()
        }
    }
}
