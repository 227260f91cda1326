/*
 * Drives a pen-picking screen: scanning for devices, throttling the found-device list, connecting
 * to the chosen device and turning connection events into LiveData for the UI. Scan results arrive
 * through ScanResultListener. Connection changes arrive from two sources, the BlueManager result
 * listener and the deviceStateLiveData observer, and both update selectedItem, connectionStatus
 * and connectedAddress. selectItem and connectDevice set the shared selectedItem and connected
 * state that those handlers later read. registerStateListeners must be paired with onCleared,
 * which removes both listeners.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.bluetooth.BluetoothDevice
import android.os.Handler
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.RemoteControlDeviceState
import com.evrovan.teemo.translatepen.hardware.bluetooth.ScanListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.ScannedDevice
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.manager.BluetoothHelper
import com.evrovan.teemo.translatepen.manager.RemoteController
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.TimeUtils

class PickViewModel(application: Application) : AndroidViewModel(application) {

    val deviceList = MutableLiveData<ArrayList<ScannedDevice>>()
    val scanStatus = MutableLiveData<Int>() //1,scanning;2,no device found;3,devices found
    val connectionStatus = MutableLiveData<Int>() //0,disconnect;1,connecting;2,connect
    val toastMessage = MutableLiveData<String>() //连接/断开 等提示语
    private val deviceManager = StickManager.instance
    /**
     * Set only in connectDevice; the state handlers compare its ble address with the reporting
     * device.
     */
    var selectedItem: ScannedDevice? = null
        private set
    /**
     * True when the last device connected through connectDevice passed
     * PenModelHelper.isSupportedModel; selectItem reads it to decide whether to finish recording
     * first.
     */
    var connected = false
    // 连接的设备
    val connectedAddress = MutableLiveData<String>()
    val bluetoothController = TeemoService.instance.coreManager.blueManager
    /**
     * Bound to the looper of the thread that builds the view model, and used only to pace device
     * list posts.
     */
    val handler = Handler()
    val connectState = MutableLiveData<State?>()
    private var lastUpdateTime: Long = 0
    private val scanListener = ScanResultListener()
    private val stateListener = BluetoothStateListener()
    private val remoteStateObserver = RemoteStateObserver()

    private inner class ScanResultListener : ScanListener {
        private inner class PostItemsRunnable(val timestamp: Long, val items: ArrayList<ScannedDevice>) : Runnable {
            override fun run() {
                logDebug(this@ScanResultListener, "update more than 1s")
                lastUpdateTime = timestamp
                deviceList.postValue(items)
            }
        }

        private inner class PostItemsDelayedRunnable(val timestamp: Long, val items: ArrayList<ScannedDevice>) : Runnable {
            override fun run() {
                logDebug(this@ScanResultListener, "update last 1s")
                lastUpdateTime = timestamp
                deviceList.postValue(items)
            }
        }

        // If the last delivery was at 5000 ms and a list arrives at 5400, it is scheduled for
        // 6400. A newer list at 5700 cancels that one and is rescheduled for 6700, so only the
        // latest list in a burst is shown. A list arriving after 6000 posts at once. Clearing all
        // handler callbacks is safe only because this handler carries nothing else.
        override fun onDevicesFound(items: ArrayList<ScannedDevice>) {
            val streamTime = System.currentTimeMillis()
            // deliver at most one list update per second
            if (streamTime - lastUpdateTime > 1000) {
                handler.removeCallbacksAndMessages(null)
                handler.post(PostItemsRunnable(streamTime, items))
            } else {
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(PostItemsDelayedRunnable(streamTime, items), 1000)
            }
        }

        // Ends the scanning state (1) that startScan set.
        override fun onDeviceCount(count: Int) {
            logDebug(this,"onStop")
            if (count == 0) {
                scanStatus.postValue(2) //no device found
            } else {
                scanStatus.postValue(3) //device found show list
            }
        }
    }

    private var selectTime: Long = System.currentTimeMillis()

    private inner class BluetoothStateListener : ConnectStateListener {
        // On connect, only a matching address marks the item selected and shows the toast, but
        // status 2 is posted for a selected or paired item even when the address differs. On
        // disconnect, 0 and an empty address are posted whenever any item is selected.
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            connectState.postValue(state)
            if (state == State.STATE_CONNECTED) {

                this@PickViewModel.selectedItem?.let { it ->
                    if (device?.address == it.ble.address) {
                        it.isSelected = true
                        if (!PenConfigFactory.createConfig().hideConnectToast()) {
                            toastMessage.postValue(TimeUtils.instance.getString(R.string.connect_sucess, PenConfigFactory.createConfig().displayName))
                        }
                    }
                    if (it.isSelected || it.isPaired) {
                        connectionStatus.postValue(2)
                        connectedAddress.postValue(device?.address)
                    }
                }

            } else if (state == State.STATE_DISCONNECTED) {
                this@PickViewModel.selectedItem?.let { it ->
                    if (device?.address == it.ble.address) {
                        it.isSelected = false
                        toastMessage.postValue(TimeUtils.instance.getString(R.string.tr2_connect_fail))
                    }
                    connectionStatus.postValue(0)
                    connectedAddress.postValue("")
                }


            }
        }
    }

    /**
     * Mirrors BluetoothStateListener for state coming from BlueManager's LiveData. It shows no
     * toasts, posts status 2 for any selected item and also clears connected on disconnect.
     */
    private inner class RemoteStateObserver : Observer<RemoteControlDeviceState> {
        override fun onChanged(t: RemoteControlDeviceState?) {
            onRemoteStateChanged(t)
        }

        fun onRemoteStateChanged(it: RemoteControlDeviceState?) {
            if (it == null || it.connectState == null) {
                return
            }
            connectState.postValue(it.connectState)
            if (it.connectState == State.STATE_CONNECTED) {
                this@PickViewModel.selectedItem?.let { item ->
                    if (it.device?.address == item.ble.address) {
                        item.isSelected = true
                    }
                    connectionStatus.postValue(2)
                    connectedAddress.postValue(it.device?.address)
                }
            } else if (it.connectState == State.STATE_DISCONNECTED) {
                this@PickViewModel.selectedItem?.let { item ->
                    if (it.device?.address == item.ble.address) {
                        item.isSelected = false
                    }
                    connectionStatus.postValue(0)
                    connectedAddress.postValue("")
                }
                connected = false
            }
        }
    }

    /**
     * observeForever is not tied to a lifecycle, so the observer stays attached until onCleared
     * removes it.
     */
    fun registerStateListeners() {
        BlueManager.getInstance().registerResultListener(stateListener)
        BlueManager.getInstance().deviceStateLiveData.observeForever(remoteStateObserver)
    }

    fun addScanListener() {
        bluetoothController.registerStateListener(scanListener)
    }

    /**
     * Scanning stops before any connect. When a connected device is being swapped for one with a
     * different tag, recording is finished first and the connect runs in its completion callback.
     */
    fun selectItem(item: ScannedDevice) {
        stopScan()
        if (connected && item.tag != selectedItem?.tag) {
            RemoteController.finishRecording(false, true) {
                connectDevice(item)
            }
        } else {
            connectDevice(item)
        }
    }

    /**
     * The connecting status and address are posted before BluetoothHelper.connect, so the UI can
     * show progress before any state callback arrives.
     */
    private fun connectDevice(item: ScannedDevice) {
        connected = PenModelHelper.isSupportedModel(item.tag)
        selectedItem = item
        connectionStatus.postValue(1)
        connectedAddress.postValue(item.ble.address)
        selectTime = System.currentTimeMillis()
        UserManager.getInstance().setPenAutoConnect(0)
        BluetoothHelper.connect(getApplication<Application>(), item.ble, item.deviceName, item.label, item.tag, item.rssi)
    }

    /**
     * Stopping first keeps scanListener from being added twice, and clearing the list resets it
     * before new results arrive.
     */
    fun startScan() {
        logDebug(this,"scan----")
        stopScan()
        clearDeviceList()
        scanStatus.postValue(1)
        BluetoothHelper.addListener(scanListener,30)
    }

    fun stopScan() {
        BluetoothHelper.removeListener(scanListener)
    }

    fun clearDeviceList() {
        deviceList.postValue(arrayListOf())
    }

    fun isBluetoothOn(): Boolean {
        return bluetoothController.getPacketSize() == 1
    }

    fun hasConnectedPen(): Boolean {
        return bluetoothController.connectionState == State.STATE_CONNECTED
    }

    /**
     * Detaches both connection listeners registered in registerStateListeners; the scan listener
     * is removed separately by stopScan.
     */
    override fun onCleared() {
        super.onCleared()
        BlueManager.getInstance().unregisterResultListener(stateListener)
        BlueManager.getInstance().deviceStateLiveData.removeObserver(remoteStateObserver)
    }
}
