/*
 * Finds pens over Bluetooth LE, connects to one through GATT, and reports the link state as one
 * shared singleton. startScan queues stop and retry runnables on a private handler thread, and
 * startLeScan posts each named scan result to addDevice. addDevice filters the result, parses its
 * advertising data into a StickItem and hands the growing list to every scan listener. connect or
 * checkLast builds a ConnectDevice and opens GATT with `callback`, which discovers services (after
 * bonding when needed) and forwards GATT events to the command engine and to StickProtocol.
 * setState then stores the pen in preferences and UserManager, and notifyListener posts the new
 * state to listeners and LiveData; init must run first, because `protocol` and `adapter` are set
 * there.
 */
package com.evrovan.teemo.bluetooth

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.dialog
import com.evrovan.teemo.k.util.doList
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.printByteArray
import com.evrovan.teemo.k.util.s
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.home.view.StickItem
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.RemoteControlDeviceState
import com.evrovan.teemo.translatepen.hardware.bluetooth.VirtualBlueManager
import android.arch.lifecycle.LiveData
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.preference.Preference
import com.evrovan.teemo.translatepen.util.ByteUtil

/**
 * Serves the hardware layer's VirtualBlueManager contract through the overrides near the end,
 * mapping its own State onto that layer's State by enum name.
 */
class BlueManager : VirtualBlueManager() {
    companion object {
        /**
         * Matched anywhere in an advertised name: addDevice keeps a device only if its name
         * contains one of these alternatives, and it takes the text after the first match as the
         * item's name.
         */
        const val bleRegex = "Sogou TR2-|Sogou TR2 BLE-|搜狗速记翻译笔BLE-|搜狗速记翻译笔-|搜狗翻译笔-|搜狗录音翻译笔-|搜狗录音翻译笔|搜狗录音笔|搜狗智能录音笔"
        /**
         * setState uses this only to model a pen as "c1" when neither its SN nor its picked type
         * is known.
         */
        const val bleRegex_c1 = "搜狗录音笔|搜狗智能录音笔"

        const val sppRegex = "Sogou TR2-|搜狗速记翻译笔-|搜狗对话翻译-|搜狗速记翻译笔-对话翻译-|搜狗速记翻译笔Talk-"

        /**
         * Result codes returned by check().
         */
        const val SUCCESS = 1
        const val ERROR_BLUETOOTH_SUPPORT = 10
        const val ERROR_BLUETOOTH_ENABLE = 12

        /**
         * get(), instance (seen from Java as sharedInstance) and getInstance() all return the same
         * lazily built object.
         */
        fun get(): BlueManager {
            return INSTANCE
        }
        @get:JvmName("sharedInstance")
        val instance: BlueManager get() = INSTANCE
        @JvmStatic fun getInstance() = INSTANCE

        /**
         * Built once on first access; SYNCHRONIZED makes racing threads receive the same object.
         */
        private val INSTANCE: BlueManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            BlueManager()
        }
    }

    /**
     * Found pens of the current scan. startScan clears it on the handler thread and addDevice
     * appends to it, so each listener call receives the cumulative list.
     */
    private val result = ArrayList<StickItem>()
    /**
     * Read and written only inside runnables posted to `handler`, like resultListeners, so list
     * changes and notifications run in order on one thread.
     */
    private val stateListener = ArrayList<StateListener>()
    private val resultListeners = ArrayList<ConnectStateListener>()
    /**
     * Backs deviceStateLiveData; notifyListener posts to it on every state report.
     */
    private val deviceState = MutableLiveData<RemoteControlDeviceState>()
    /**
     * Backs scanResultLiveData: the receiver posts true when the adapter turns on and false when
     * it turns off.
     */
    private val adapterOn = MutableLiveData<Boolean>()
    private var adapter: BluetoothAdapter? = null
    /**
     * Set by discoverService; onServicesDiscovered logs the milliseconds elapsed since then.
     */
    private var startDiscoverTime = 0L
    /**
     * Listeners of the running scan: startScan adds one, stopScan(listener) removes only that one,
     * and stopScan(null) tells all of them onStop and empties the list.
     */
    private var scanListeners = ArrayList<ScanListener>()

    /**
     * Non-null while startLeScan's scan is running; startLeScan and stopLeScan reset it to null.
     */
    private var scanner: BluetoothLeScanner? = null
    private var scannerCallback: ScanCallback? = null
    /**
     * Filled by setState on CONNECTED and emptied on DISCONNECTED; connectSN is also set earlier,
     * in onServicesDiscovered, and by the deviceName setter.
     */
    var connectDeviceID: String = ""
    var connectSN: String = ""
    /**
     * Given to each newly registered state listener; disconnectBLE sets it back to null.
     */
    var connectBleDevice: BluetoothDevice? = null
    /**
     * The one link state. connect, connectBLE and checkLast act only while it is DISCONNECTED, and
     * it changes only through setState.
     */
    var btState: State = State.STATE_DISCONNECTED
    var gatt: BluetoothGatt? = null
    /**
     * False after init, true once onConfigComplete is called.
     */
    var btGetConfigCompleteUI = MutableLiveData<Boolean>().apply { value = false }
    
    /**
     * Saved through Preference, so these values outlive the process. setState writes them on each
     * connect, and clear() empties them; lastConnect holds the pen's address, which checkLast
     * passes to getRemoteDevice.
     */
    var lastConnect: String by Preference("lastConnect", "")
    var lastConnectId: String by Preference("lastConnectId", "")
    var lastConnectSN: String by Preference("lastConnectSN", "")
    var lastConnectVersion: String by Preference("lastConnectVersion", "")
    var lastConnectType: String by Preference("lastConnectType", "")

    /**
     * Set by the QR-code flow. addDevice keeps a pen that advertises itself as bonded only if its
     * SN equals this or lastConnectSN.
     */
    var lastLoginSN: String by Preference("lastLoginSN", "")

    /**
     * Starts at 106 and only rises: onMtuChanged stores a successful mtu of 185, but leaves 106 in
     * place for an mtu of 23.
     */
    var MTU = 106
    /**
     * Seconds between restarts of the LE scan by mRetryScanRunner.
     */
    private val retry_timeout = 30

    /**
     * Set when a picked pen with version 0 connects without a bond. When that address reaches
     * BOND_BONDED, the receiver starts service discovery and clears it.
     */
    private var needBondDevice: BluetoothDevice? = null
    /**
     * Assigned only in init; callback, connectBLE, engine and parser read it, so any use before
     * init throws UninitializedPropertyAccessException.
     */
    private lateinit var protocol: StickProtocol
    /** The command engine the pen's tasks write through (StickManager.deviceManager); it gets the GATT and its callbacks. */
    private val engine get() = protocol.stickManager.deviceManager
    /** TR2 and C1 pens answer in the frames StickProtocol parses; the other models in those of the engine's per-model handler. */
    private val parser get() = connectDevice?.sn.let { if (PenModelHelper.isModel502(it) || PenModelHelper.isModel506Or520(it)) protocol.gattCallback else engine.gattCallback }

    /**
     * The pen being connected or already connected: connect and checkLast set it, and
     * disconnectBLE clears it. parser picks its frame handler by this pen's SN.
     */
    private var connectDevice: ConnectDevice? = null

    /**
     * Each startScan makes a new one. After the scan's duration it calls stopScan for that call's
     * listener and clears itself.
     */
    private var mStopScanRunner: Runnable? = null
    /**
     * Built once and reused by every scan. Each run restarts the LE scan and reposts itself, until
     * stopScan removes it.
     */
    private var mRetryScanRunner: Runnable? = null
    /**
     * A dedicated looper thread: scan results, the listener lists and state notifications are all
     * handled on it, one after another.
     */
    private val handler = HandlerThread("bluetooth").apply {
        start()
    }.let {
        Handler(it.looper)
    }

    /**
     * Registered by init through registerReceiverBluetooth. The filter also lets in discovery and
     * connection actions, but only bond changes and adapter on/off match a branch here.
     */
    private val mStateReceiver:BroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)!!
                    val previous_state = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                    val current_state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                    val previsous_state_str = transState(previous_state)
                    val current_state_str = transState(current_state)
                    d("ACTION_BOND_STATE_CHANGED $previsous_state_str -> $current_state_str; ${device.name}; ${device.address}; ${device.type};")
                    // Only the device awaiting a bond counts; any other bond change is just
                    // logged. BONDING or NONE leaves needBondDevice set.
                    if (needBondDevice?.address == device.address) {
                        when (current_state) {
                            BluetoothDevice.BOND_BONDED -> {
                                discoverService()
                                needBondDevice = null
                            }
                        }
                    }
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    e("bluetooth state = " + state)
                    when (state) {
                        // Posts true, then tries to reconnect to the saved pen unless the top
                        // activity's class name contains PickActivity. With no app or no top
                        // activity, no scan starts.
                        BluetoothAdapter.STATE_ON -> {
                            s("ACTION_STATE_CHANGED bluetooth state = STATE_ON")
                            adapterOn.postValue(true)
                            App.app?.let {
                                it.topActivity?.let {
                                    val className = it.componentName.className
                                    if (!className.contains("PickActivity")) {
                                        scanAndCheckLast()
                                    }
                                }
                            }
                        }
                        // disconnect closes the GATT and moves to DISCONNECTED, but only if the
                        // link was CONNECTED or CONNECTING.
                        BluetoothAdapter.STATE_OFF -> {
                            s("ACTION_STATE_CHANGED bluetooth state = STATE_OFF")
                            adapterOn.postValue(false)
                            disconnect()
                        }
                    }
                }
            }
        }
    }

    /**
     * Message code of the service-discovery timeout: discoverService sends it, and handleMessage
     * reacts only to it.
     */
    private val TIME_OUT = 1.let {
        it
    }

    @SuppressLint("HandlerLeak")
    private val timeoutHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg?.what == TIME_OUT) {
                d("blueManager discover service timeout")
                disconnect()
            }
        }
    }

    /**
     * The one GATT callback given to connectGatt. connectBLE sets its device before connecting,
     * and the branches below read that device's version, SN and pick flag.
     */
    val callback = object : CustomBluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            s("ble onConnectionStateChange = status: $status  newState: $newState;  type=${gatt?.getDevice()?.getType()}")
            // The pingback depends on the state before the drop: CONNECTED reports
            // pen_disconnection, CONNECTING reports connection_fail, and any other state sends
            // none. The pending discovery timeout is removed, then disconnect moves to
            // DISCONNECTED.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                val args = HashMap<String, String>()
                args["status"] = status.toString()
                if (btState == State.STATE_CONNECTED)
                    APIManager.getInstance().sendPingback(Page.tr_init.name, Tag.pen_disconnection.name, Op.auto.name, args)
                else if (btState == State.STATE_CONNECTING){
                    APIManager.getInstance().sendPingback(Page.tr_init.name, Tag.connection_fail.name, Op.auto.name, args)
                }
                timeoutHandler.removeCallbacksAndMessages(null)
                disconnect()
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A picked pen whose version number is above 0 goes straight to discovery. A
                // picked pen at version 0 must be bonded first, while pens reconnected through
                // checkLast skip both checks.
                if (device.isFromPick) {
                    d("version ${device.version}")
                    if (checkVersion()) {
                        discoverService()
                    } else {
                        var bound = false
                        // Bonded means the system's bonded set holds this link's address. If it
                        // does not, a dialog is shown, and discovery waits for the bond receiver.
                        adapter?.bondedDevices?.forEach {
                            if (it.address == gatt?.device?.address)
                                bound = true
                        }
                        d("bound: $bound")
                        if (!bound) {
                            App.app?.topActivity?.let {
                                it.dialog("请在通知栏或者弹框中同意配对翻译笔，否则翻译笔无法使用")
                            }
                            needBondDevice = gatt?.device
                        } else {
                            discoverService()
                        }
                    }
                } else {
                    discoverService()
                }
            }
            // The command engine sees every connection change, after BlueManager has acted on it.
            engine.gattCallback.onConnectionStateChange(gatt, status, newState)
        }

        // Drops the version's first character and reads the rest as a number. "A3" gives 3 and
        // returns true; "A0", a null version or a non-numeric rest returns false, because the
        // exception is swallowed.
        private fun checkVersion(): Boolean {
            var bNewVersion = false
            try {
                if (device.version != null) {
                    val vString = device.version!!.substring(1)
                    var v = vString.toInt()
                    if (v > 0)
                        bNewVersion = true
                }
            } catch (e: Exception) {
            }
            return bNewVersion
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            w("blueManager discovery service ${status == BluetoothGatt.GATT_SUCCESS} ${System.currentTimeMillis() - startDiscoverTime}ms")
            // Discovery answered, so the 10 s timeout must not fire.
            timeoutHandler.removeCallbacksAndMessages(null)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectSN = device.sn ?: ""   // the engine picks the pen's protocol by this SN
                engine.gattCallback.onServicesDiscovered(gatt, status)
                protocol.gattCallback.onServicesDiscovered(gatt, status)   // the OTA and AMR senders write through the protocol's characteristics
                // The state turns CONNECTED only after both the engine and the protocol have
                // received the discovered services.
                setState(device, State.STATE_CONNECTED)

            } else {
                // Failed discovery leaves the link unusable, so it is closed.
                disconnect()

            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            e("onMtuChanged mtu=$mtu status=$status")
            // The engine hears of the MTU only on API 21 and up, but MTU below is updated on every
            // version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                engine.gattCallback.onMtuChanged(gatt, mtu, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mtu > 106) {
                    MTU = mtu
                }
            }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            // The model's parser decodes the read. The engine's busy flag is cleared after every
            // read, whichever handler parsed it.
            parser.onCharacteristicRead(gatt, characteristic, status)
            engine.setBusy(false)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
            engine.gattCallback.onCharacteristicWrite(gatt, characteristic, status)
            // Both handlers see every write result, the engine first.
            protocol.gattCallback.onCharacteristicWrite(gatt, characteristic, status)   // frees the OTA and AMR senders' link
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
            // Notifications go only to the model's parser, never to both handlers.
            parser.onCharacteristicChanged(gatt, characteristic)
        }

        override fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorRead(gatt, descriptor, status)
            // Descriptor and reliable-write events go only to the engine.
            engine.gattCallback.onDescriptorRead(gatt, descriptor, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            engine.gattCallback.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {
            super.onReliableWriteCompleted(gatt, status)
            engine.gattCallback.onReliableWriteCompleted(gatt, status)
        }

    }

    /**
     * Restarts the LE scan. A running scan is stopped first, but if the adapter is off it returns
     * before starting anything. The scan has no filter and runs in low-latency mode, and only
     * devices with a name are posted to addDevice on the handler thread.
     */
    private fun startLeScan() {
        if (scanner != null) {
            if (!adapter!!.isEnabled) return
            scanner!!.stopScan(scannerCallback)
            scanner = null
        }
        scanner = adapter?.bluetoothLeScanner
        scannerCallback = object : ScanCallback() {
            override fun onBatchScanResults(results: MutableList<ScanResult>) {
            }

            override fun onScanResult(callbackType: Int, result: ScanResult) {
                result.device.let {
                    if (it.name != null) {
                        handler.post(object : Runnable {
                            override fun run() {
                                addDevice(result.device, result.scanRecord)
                            }
                        })
                    }
                }
            }

            override fun onScanFailed(errorCode: Int) {

            }
        }
        // bluetoothLeScanner is null while Bluetooth is off, and then no scan starts.
        scanner?.startScan(null, ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scannerCallback)
    }

    private fun stopLeScan(){
        // The scan is stopped only while the adapter is on; otherwise the scanner reference is
        // kept.
        if (scanner != null && adapter!!.isEnabled) {
            scanner!!.stopScan(scannerCallback)
            scanner = null
        }
    }

    /**
     * duration is in seconds. Calling stopScan(null) first ends any earlier scan and sends onStop
     * to all of its listeners, so only one scan runs at a time. With a 30 s duration, the stop and
     * the retry are both due at 30 s; the stop was queued first, so it runs first and removes the
     * retry.
     */
    fun startScan(listener: ScanListener, duration: Int) {
        d("startScan duration = $duration mStopScanRunner=$mStopScanRunner")

        if (mStopScanRunner != null) {
            handler.removeCallbacks(mStopScanRunner!!)
        }

        // This also queues stopLeScan, which runs before the startLeScan queued below, because the
        // handler runs posts in order.
        stopScan(null)
        mStopScanRunner = object :Runnable{
            override fun run() {
                this@BlueManager.w("mStopScanRunner ${this@BlueManager}")
                stopScan(listener)
                mStopScanRunner = null
            }
        }
        if (mRetryScanRunner == null) {
            mRetryScanRunner = object : Runnable {
                override fun run() {
                    this@BlueManager.d("retryScanRunner=======")
                    startLeScan()
                    // Reposts itself, so the scan restarts every 30 s until stopScan removes it.
                    handler.postDelayed(mRetryScanRunner!!, retry_timeout * 1000L)
                }
            }
        }

        // Posted rather than done inline, so the clear stays in order with addDevice calls already
        // queued on the handler.
        handler.post { result.clear() }
        if (!scanListeners.contains(listener)) scanListeners.add(listener)
        // Without an adapter the listener is still registered, but no scan, stop or retry is
        // queued.
        if (adapter != null) {
            d("scan mStopScanRunner=$mStopScanRunner")
            // The scan starts after its stop and retry are queued: a listener stopping it at its first result removes them.
            handler.postDelayed(mStopScanRunner!!, duration * 1000L)
            handler.postDelayed(mRetryScanRunner!!, retry_timeout * 1000L)
            handler.post(object : Runnable {
                override fun run() {
                    startLeScan()
                }
            })
        }
    }

    /**
     * A given listener alone is told onStop and removed; null tells and removes all. Either way
     * the shared stop and retry runners are cancelled and the LE scan stops, so stopping one
     * listener ends the scan for everyone.
     */
    fun stopScan(listener: ScanListener?) {
        d("stopScan listener=$listener mStopScanRunner=" + mStopScanRunner)

        if (mStopScanRunner != null) {
            handler.removeCallbacks(mStopScanRunner!!)
            mStopScanRunner = null
        }
        mRetryScanRunner?.let { handler.removeCallbacks(it) }
        listener?.let {
            it.onStop()
            scanListeners.remove(it)
        } ?: run {
            scanListeners.forEach {
                it.onStop()
            }
            scanListeners.clear()
        }
        handler.post(object : Runnable {
            override fun run() {
                stopLeScan()
            }
        })
    }

    /**
     * Runs on the handler thread when it comes from a scan. After the filters and the duplicate
     * check, listeners get the whole list even when this device was not added.
     */
    internal fun addDevice(device: BluetoothDevice, scanRecord: ScanRecord? = null) {
        if (device.name.isNullOrEmpty()) return
        // Dual-mode devices are rejected too, as only DEVICE_TYPE_LE passes.
        if (Regex(bleRegex).containsMatchIn(device.name).not()
                || device.type != BluetoothDevice.DEVICE_TYPE_LE) return
        // A listed prefix followed by "1234" yields the name "1234".
        val name = Regex(bleRegex).find(device.name)?.range?.run {
            device.name.substring(this.last + 1)
        } ?: return
        //搜索过程中发现相同蓝牙，可能再次触发添加，这里再防止一次
        result.firstOrNull {
            // The list never holds two items with the same address.
            it.ble.address == device.address
        }?.let { return }
        val item = StickItem(name, device, null, null, null, null)
        parseSpecificData(scanRecord?.getManufacturerSpecificData(), item)
        d("onNewDevice ${item.ble.name} ${item.type} ${item.version} ${item.sn} ${item.id} ${item.isBond}")
        // Only items with an id are kept; parseSpecificData derives it from the SN. A pen
        // advertising bonded is kept only when its SN equals lastConnectSN or lastLoginSN; a false
        // or missing flag is kept.
        if (item.id.length > 0) {
            if (item.isBond != null) {
                if (item.isBond!!) {
                    if (item.sn != lastConnectSN) {
                        if (item.sn == lastLoginSN) result.add(item)
                    } else result.add(item)
                } else result.add(item)
            } else result.add(item)

        }
        scanListeners.doList {
            it.forEach {
                it.onNewDevice(result)
            }
        }
    }
    /**
     * System.arraycopy throws if start+length passes the array's end; parseSpecificData's catch
     * absorbs that.
     */
    private fun extractBytes(scanRecord: ByteArray, start: Int, length: Int): ByteArray {
        val extractedBytes = ByteArray(length)
        System.arraycopy(scanRecord, start, extractedBytes, 0, length)
        return extractedBytes

    }

    /**
     * Reads only the first manufacturer entry. The entry is a run of fields, each a length byte
     * followed by that many bytes, taken in order as type, version, SN and bond flag; later fields
     * are skipped, and a zero length ends the run. Payload 01 07 02 41 03 gives type from byte 1,
     * then pos moves to 2, and the version is read from bytes 3 to 4.
     */
    private fun parseSpecificData(manufacturerSpecificData: SparseArray<ByteArray>?, item: StickItem) {
        if (manufacturerSpecificData == null || manufacturerSpecificData.size() == 0)
            return
        try {
            val scanRecord = manufacturerSpecificData.valueAt(0)
            var pos = 0
            var fieldIndex = 0
            d(printByteArray(scanRecord))
            while (pos < scanRecord.size) {
                val len = scanRecord[pos++].toInt()
                if (len == 0) {
                    // Stops parsing; fields not yet reached keep their defaults.
                    break
                }
                when (fieldIndex) {
                    0 ->
                        item.type = ByteUtil.toInt(extractBytes(scanRecord, pos, len))
                    1 -> {
                        // The first byte becomes a letter and the rest a number: letter A with the
                        // number 3 gives "A3", which checkVersion reads as 3.
                        val versionType = scanRecord[pos].toChar()
                        val version = scanRecord.copyOfRange(pos + 1, pos + len)
                        item.version = "$versionType${ByteUtil.toInt(version)}"
                    }
                    2 ->  {
                        val array = extractBytes(scanRecord, pos, len)
                        // An all-zero SN field sets sn to "" and leaves id alone. Otherwise the id
                        // is the SN's last four characters, for example "1234" from an SN ending
                        // in 1234; an SN shorter than four characters throws, and parsing stops.
                        if (array.firstOrNull { it.toInt() != 0 } != null) {
                            val str = String(array)
                            item.sn = str
                            if (item.id.isEmpty())
                                item.id = item.sn!!.substring(item.sn!!.length - 4)
                        } else item.sn = ""
                    }
                    3 ->
                        item.isBond = ByteUtil.toInt(scanRecord[pos]) == 1

                }
                pos += len
                fieldIndex++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ignored unless the link is DISCONNECTED; a null type is stored as "".
     */
    fun connect(context: Context, ble: BluetoothDevice, id: String?, version: String?, sn: String?, type: Int?) {
        d("connect ble=$ble version=$version sn=$sn type=$type")
        if (btState != State.STATE_DISCONNECTED) return
        connectDevice = ConnectDevice(ble, id, sn, version, type?.toString() ?: "", true)
        connectBLE(context, connectDevice!!)
    }

    /**
     * Must run before scanning or connecting: it sets protocol and adapter and registers the
     * receiver.
     */
    fun init(protocol: StickProtocol) {
        d("init")
        this.protocol = protocol
        btGetConfigCompleteUI.postValue(false)
        adapter = BluetoothAdapter.getDefaultAdapter()
        A2DPManager.get().init()
        registerReceiverBluetooth()
    }

    /**
     * Returns true only when a direct reconnect has started. It returns false if there is no saved
     * address, the link is not DISCONNECTED, or the adapter is off or missing. When the system has
     * no name for the saved address, it starts a scan for it and still returns false.
     */
    fun checkLast(): Boolean {
        w("lastConnect:$lastConnect btState=$btState, adapter.isEnable=${adapter?.isEnabled}, adapter=$adapter")

        if (TextUtils.isEmpty(lastConnect) || btState != State.STATE_DISCONNECTED || adapter?.isEnabled == false)
            return false
        adapter?.let {
            val device = it.getRemoteDevice(lastConnect)
            e("device=$device name=${device.name}")
            if (device.name != null) {
                connectDevice = ConnectDevice(device, lastConnectId, lastConnectSN, lastConnectVersion, lastConnectType, false)
                connectBLE(App.application!!, connectDevice!!)
                return true
            } else {
                scanAndCheckLast()
            }
        }
        return false
    }

    /**
     * A 30 s scan that connects to the first listed pen whose address equals lastConnect, after
     * stopping its own scan.
     */
    private fun scanAndCheckLast() {
        if (TextUtils.isEmpty(lastConnect) || btState != State.STATE_DISCONNECTED || adapter?.isEnabled != true)
            return
        startScan(object:ScanListener{
            override fun onStop() {

            }

            override fun onNewDevice(items: ArrayList<StickItem>) {
                 items.firstOrNull{ it.ble.address == lastConnect }?.let { m->
                    stopScan(this)
                    connect(App.application!!, m.ble, m.id, m.version, m.sn, m.type)
                }
            }

        }, 30)
    }

    /**
     * Like scanAndCheckLast, but it matches on lastLoginSN, scans for 10 s, and needs no saved
     * address.
     */
    fun scanAndCheckLastSN() {
        if (btState != State.STATE_DISCONNECTED || adapter?.isEnabled != true)
            return
        startScan(object:ScanListener{
            override fun onStop() {

            }

            override fun onNewDevice(items: ArrayList<StickItem>) {
                items.firstOrNull{ it.sn == lastLoginSN }?.let { m->
                    stopScan(this)
                    connect(App.application!!, m.ble, m.id, m.version, m.sn, m.type)
                }
            }

        }, 10)
    }

    fun onConfigComplete() {
        w("")

        btGetConfigCompleteUI.postValue(true)
    }

    /**
     * Also refreshes adapter, so a later scan uses the current default adapter.
     */
    fun check(): Int {
        adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null)
            return ERROR_BLUETOOTH_SUPPORT
        if (!adapter!!.isEnabled) {
            return ERROR_BLUETOOTH_ENABLE
        }
        return SUCCESS
    }

    private fun registerReceiverBluetooth() {
        val fliter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        fliter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        fliter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        fliter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        fliter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        fliter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
        fliter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        App.application?.registerReceiver(mStateReceiver, fliter)
    }

    /**
     * Asks only on API 21 and up with an open GATT; otherwise the logged result is false.
     */
    private fun requestConnectionPriority(connectionPriority: Int) {
        val ret = if (android.os.Build.VERSION.SDK_INT >= 21 && gatt != null) {
            gatt!!.requestConnectionPriority(connectionPriority)
        } else false
        e("requestConnectionPriority connectionPriority=$connectionPriority, ret=$ret")
    }

    fun resetConnectionPriority() = requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_BALANCED)

    /**
     * The 10 s timeout is armed only if the discovery request is accepted. Its expiry calls
     * disconnect.
     */
    fun discoverService() {
        w("blueManager start discovery service")
        startDiscoverTime = System.currentTimeMillis()
        // Disconnect if service discovery does not answer in time
        if (true == gatt?.discoverServices()) {
            timeoutHandler.removeMessages(TIME_OUT)
            timeoutHandler.sendEmptyMessageDelayed(TIME_OUT, 10 * 1000L)
        }
    }

    /**
     * CONNECTING is set before connectGatt, so a second call is refused. autoConnect false asks
     * for a direct connection, and the same GATT is handed to the protocol, the engine and this
     * class.
     */
    private fun connectBLE(context: Context, device: ConnectDevice) {
        d("connect ble device = ${device.device}")

        if (btState == State.STATE_DISCONNECTED) {
            setState(device, State.STATE_CONNECTING)
            callback.device = device
            val gatt = device.device.connectGatt(context, false, callback)
            protocol.bluetoothGatt = gatt
            engine.bluetoothGatt = gatt
            this.gatt = gatt
        }

    }

    /**
     * Acts only from CONNECTED or CONNECTING. setState runs while connectDevice still holds the
     * pen, so listeners receive its BluetoothDevice before it is cleared.
     */
    private fun disconnectBLE() {

        if (btState == State.STATE_CONNECTED || btState == State.STATE_CONNECTING) {
            d("disconnect ble")
            gatt?.disconnect()
            gatt?.close()
            gatt = null

            setState(connectDevice, State.STATE_DISCONNECTED)
            connectBleDevice = null
            connectDevice = null
        }
    }

    fun disconnect() {
        disconnectBLE()
    }

    /**
     * After this, checkLast and scanAndCheckLast do nothing until the next successful connection
     * saves a pen.
     */
    fun clear() {
        d("clear ble info")
        lastConnect = ""
        lastConnectId = ""
        lastConnectSN = ""
        lastConnectVersion = ""
        lastConnectType = ""
        lastLoginSN = ""
    }

    /**
     * A newly added listener at once gets the current device and state; a duplicate is ignored.
     */
    fun registerBluetoothState(listener: StateListener) {
        handler.post(object : Runnable {
            override fun run() {
                if (!stateListener.contains(listener)) {
                    stateListener.add(listener)
                    listener.onStateChange(connectBleDevice, btState)
                }
            }
        })

    }

    fun unregisterBluetoothState(listener: StateListener) {
        handler.post(object : Runnable {
            override fun run() {
                stateListener.remove(listener)
            }
        })

    }

    /**
     * Fields change only when the state differs, but listeners are notified on every call. The
     * model is "c1" when the SN starts with 506 and "tr2" for any other SN. Without an SN, the
     * picked type decides the same way, and without either, the name regex decides: SN "" with
     * type "502" gives "tr2".
     */
    private fun setState(connectingDevice: ConnectDevice?, state: State) {
        if (btState != state) {
            btState = state
            d("setBluetoothState device: $connectingDevice state: ${transState(state.ordinal)}")
            when (state) {
                State.STATE_CONNECTED -> {
                    connectingDevice?.let {
                        val sn = connectingDevice.sn ?: ""
                        val device = connectingDevice.device
                        val pickDeviceType = if (connectingDevice.type.isNullOrEmpty()) "" else connectingDevice.type!!
                        connectBleDevice = connectingDevice.device
                        connectSN = sn
                        connectDeviceID = connectingDevice.id ?: ""
                        lastConnect = device.address
                        lastConnectId = connectDeviceID
                        lastConnectSN = sn
                        lastConnectVersion = connectingDevice.version ?: ""
                        lastConnectType = pickDeviceType

                        var deviceType: String
                        if (sn.length == 0) {
                            if (!pickDeviceType.isEmpty())
                                deviceType = when {
                                    pickDeviceType.startsWith("506") -> "c1"
                                    else -> "tr2"
                                }
                            else {
                                deviceType = if (Regex(bleRegex_c1).containsMatchIn(device.name)) "c1" else "tr2"
                            }
                        } else
                            deviceType = when {
                                sn.startsWith("506") -> "c1"
                                else -> "tr2"
                            }

                        d("setBluetoothState STATE_CONNECTED device: ${connectBleDevice} sn: $connectSN id: $connectDeviceID")
                        UserManager.getInstance().connected = true
                        // The picked pen's SN is stored before the listeners hear of the link, so
                        // that the pen's config (PenConfigFactory) names this pen, not the last one.
                        if (sn.isNotEmpty()) UserManager.getInstance().saveSn(sn)
                        UserManager.getInstance().penModel = deviceType
                        UserManager.getInstance().connectModel = deviceType
                        APIManager.getInstance().sendPingback(Page.tr_device_init.name, Tag.connect_device_day.name, Op.auto.name)

                    }
                }
                State.STATE_DISCONNECTED -> {
                    connectDeviceID = ""
                    connectSN = ""
                    UserManager.getInstance().penModel = ""
                    UserManager.getInstance().connected = false
                }
                else -> {
                    UserManager.getInstance().connected = false
                }
            }
        }
        notifyListener(connectingDevice?.device, state)
    }

    /**
     * Maps State to the hardware layer's State by name, so the two enums must share value names.
     * The LiveData receives connectionState, read from btState at call time.
     */
    private fun notifyListener(device: BluetoothDevice?, state: State) {
        val linkState = com.evrovan.teemo.translatepen.hardware.bluetooth.State.valueOf(state.name)
        handler.post(object : Runnable {
            override fun run() {
                stateListener.forEach {
                    it.onStateChange(device, state)
                }
                resultListeners.forEach { it.onStateChange(device, linkState) }
            }
        })
        deviceState.postValue(RemoteControlDeviceState(connectionState, device))
    }

    /** The link state as the hardware layer names it (BlueManager never reports DISCONNECTING). */
    override var connectionState: com.evrovan.teemo.translatepen.hardware.bluetooth.State
        get() = com.evrovan.teemo.translatepen.hardware.bluetooth.State.valueOf(btState.name)
        set(value) {}

    /** The connected pen's serial number. */
    override var deviceName: String
        get() = connectSN
        set(value) { connectSN = value }

    /** The serial number of the pen last connected: it names the pen's Wi-Fi channel. */
    override var channelName: String
        get() = lastConnectSN
        set(value) { lastConnectSN = value }

    /** The id (last four serial characters) of that pen, which its Wi-Fi sessions carry. */
    val wifiDeviceId: String get() = lastConnectId

    override val deviceStateLiveData: LiveData<RemoteControlDeviceState> get() = deviceState

    /** True when the Bluetooth adapter comes on, false when it goes off. */
    override val scanResultLiveData: LiveData<Boolean> get() = adapterOn

    /** The picker's scan: each found list reaches it as ScannedDevices carrying id, version, sn and type where connect takes them back. */
    private val pickListeners = HashMap<com.evrovan.teemo.translatepen.hardware.bluetooth.ScanListener, ScanListener>()

    /**
     * Each hardware listener is wrapped once, and the wrapper is reused on re-registration so
     * unregister can find it. type is the scan duration in seconds, and onStop reports how many
     * pens were kept.
     */
    override fun registerStateListenerWithMode(listener: com.evrovan.teemo.translatepen.hardware.bluetooth.ScanListener, type: Int) {
        startScan(pickListeners.getOrPut(listener) { object : ScanListener {
            override fun onNewDevice(items: ArrayList<StickItem>) = listener.onDevicesFound(ArrayList(items.map {
                com.evrovan.teemo.translatepen.hardware.bluetooth.ScannedDevice(it.id, it.ble.name ?: "", it.ble, null, it.version, it.sn, it.type, true) }))
            override fun onStop() = listener.onDeviceCount(result.size)
        } }, type)
    }

    /** 1 while the adapter is on (the picker's isBluetoothOn). */
    override fun getPacketSize() = if (adapter?.isEnabled == true) 1 else 0

    /**
     * Stopping the wrapper ends the whole scan, as stopScan always does.
     */
    override fun unregisterStateListener(listener: com.evrovan.teemo.translatepen.hardware.bluetooth.ScanListener?, type: Int) {
        pickListeners.remove(listener)?.let { stopScan(it) }
    }

    /**
     * Posted so that resultListeners changes stay on the handler thread, in order with
     * notifications.
     */
    override fun registerResultListener(listener: ConnectStateListener) {
        handler.post { if (!resultListeners.contains(listener)) resultListeners.add(listener) }
    }

    override fun unregisterResultListener(listener: ConnectStateListener) {
        handler.post { resultListeners.remove(listener) }
    }

    fun reconnect() {
        checkLast()
    }

    /** A pen's QR code was read: look for that pen by its serial number and connect with its token. */
    fun onBleAndQRCodeSuccess(sn: String, token: String) {
        // The SN is saved before the scan starts, since the scan's listener matches pens by
        // lastLoginSN.
        lastLoginSN = sn
        deviceToken = token
        scanAndCheckLastSN()
    }

    /** The QR code flow ended (its screen closed): stop the scan it started if no pen came, and drop the code's token, so a later pairing hands the pen the account's one. */
    fun onBleAndQRCodeFail(reason: String) {
        if (btState == State.STATE_DISCONNECTED) stopScan(null)
        deviceToken = bindingToken
    }


    /**
     * Names both bond states and link states; setState passes the enum's ordinal here.
     */
    private fun transState(state: Int): String {
        return when (state) {
            BluetoothDevice.BOND_NONE -> "BOND_NONE"
            BluetoothDevice.BOND_BONDED -> "BOND_BONDED"
            BluetoothDevice.BOND_BONDING -> "BOND_BONDING"
            BluetoothAdapter.STATE_DISCONNECTED -> "DISCONNECTED"
            BluetoothAdapter.STATE_CONNECTING -> "CONNECTING"
            BluetoothAdapter.STATE_CONNECTED -> "CONNECTED"
            BluetoothAdapter.STATE_DISCONNECTING -> "DISCONNECTING"
            else -> {
                "None"
            }
        }
    }

    /**
     * Public form that asks the connected GATT for high priority; resetConnectionPriority returns
     * it to balanced.
     */
    fun requestConnectionPriority() = requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
}
