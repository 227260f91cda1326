/*
 * Connects the phone's Wi-Fi to a hotspot whose SSID and passphrase are derived from BlueManager's
 * channelName, binds the app process to that network, and reports progress as WifiState values. A
 * user launch walks a fixed chain: first a saved configuration, then the cached scan results, then
 * a freshly added configuration, and finally a new scan whose results broadcast re-enters the
 * chain. A NetworkRequest callback advances to the next step whenever Wi-Fi comes up on a
 * different SSID. Socket state from TeemoService's server manager decides the final CONNECTED or
 * DISCONNECTED state and can relaunch the chain. Work runs on a private HandlerThread, listener
 * callbacks run on the main looper, and init(context) must run before anything that touches the
 * system managers.
 */
package com.evrovan.teemo.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.hardware.wifi.FindWifiState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.hardware.wifi.SocketStateListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiControlListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.hardware.wifi.WifiStateListener
import com.evrovan.teemo.translatepen.manager.TeemoService

/**
 * Used as a process-wide singleton through the companion. Each construction starts its own "wifi"
 * HandlerThread in the init block.
 */
class WifiControlManager : com.evrovan.teemo.translatepen.hardware.wifi.WifiControlManager() {

    private val tag = "WifiControlManager"

    /**
     * The current state as seen by scanListeners. It is written from the work thread, the receiver
     * and the socket listener, and it reaches listeners only through notifyListenersPrivate or
     * onWifiStateChanged.
     */
    override var state: WifiState = WifiState.WIFI_DISCONNECTED

    /**
     * True while the latest scan is a background scan. In that mode the connect steps neither
     * disconnect the current network nor announce WIFI_CONNECTING, and a FAILED broadcast is not
     * turned into WIFI_CONNECT_FAIL. launchWifiByUserPrivate clears it and startScan overwrites
     * it.
     */
    private var autoScan = true

    /**
     * Type selectors for buildConfiguration; any other value makes it return null.
     */
    private val SECURITY_WEP = 1
    private val SECURITY_WPA = 2
    private val SECURITY_WPA_HIDDEN = 3
    /**
     * WIFI_RETRY_DELAY spaces the repeated runs of retryWifiScanRunner. SCAN_RETRY_DELAY delays
     * the first run of a user scan and the re-post after a failed auto-scan configuration.
     */
    private val WIFI_RETRY_DELAY = 5000L
    private val SCAN_RETRY_DELAY = 5000L

    /**
     * Message codes for workHandler. Before acting, the handler removes any queued copies of the
     * same code, so a burst of one kind collapses into a single run.
     */
    private val MSG_LAUNCH_BY_USER = 100
    private val MSG_NOTIFY_SCAN_RESULT = 200

    private val MSG_WIFI_ENABLE_TIMEOUT = 300
    private val MSG_SYSTEM_DIALOG_TIMEOUT = 400

    /**
     * wifiRetryCount is the number of socket disconnects during WIFI_CONNECTING that may still
     * relaunch the chain. With a value of 2, a user launch gets up to two relaunches, and the
     * third disconnect ends in WIFI_DISCONNECTED and resets the count.
     */
    private val MAX_RETRY_COUNT = 2
    private var wifiRetryCount = MAX_RETRY_COUNT

    /**
     * mainHandler delivers every listener callback on the main thread. workHandler, created in the
     * init block, serialises launches, scan-result handling and timeouts on the "wifi" thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private lateinit var workHandler: Handler

    private lateinit var appContext: Context
    private lateinit var wifiManager: WifiManager
    private lateinit var connectivityManager: ConnectivityManager

    /**
     * The single callback registered by requestWifiNetwork. It is unregistered before a
     * replacement is made, so at most one is registered at a time.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Written only through setWifiEnabled.
     */
    private var scanning: Boolean = false

    /**
     * Receives socket state from the server manager once init has run. While state is
     * WIFI_CONNECT_FAIL and systemPermissionDialogShown is true, connect and disconnect events
     * leave state untouched, but the clean-up after each branch still runs.
     */
    private val socketStateListener = object  : SocketStateListener{
        override fun onStateChange(state: SocketState) {
            logDebug(this, "$tag onSocketStateChanged state:$state")
            when(state){
                SocketState.STATE_CONNECTED-> {
                    if (this@WifiControlManager.state == WifiState.WIFI_CONNECT_FAIL && systemPermissionDialogShown){

                    }else {
                        this@WifiControlManager.state = WifiState.WIFI_CONNECTED
                        notifyListenersPrivate(WifiState.WIFI_CONNECTED)
                    }
                    // After a connection, the scan runners are cancelled and userOpenedWifi is
                    // cleared, so onAvailable fallbacks and connect steps stay idle until
                    // setScanEnabled(true) is called again.
                    setWifiEnabled(true)
                    release()
                    userOpenedWifi = false
                }
                SocketState.STATE_DISCONNECTED-> {
                    var relaunched = false
                    if (this@WifiControlManager.state == WifiState.WIFI_CONNECT_FAIL && systemPermissionDialogShown){

                    }else {
                        // Only a disconnect during WIFI_CONNECTING with retries left relaunches.
                        // Example: count 2 relaunches and leaves 1, the next disconnect relaunches
                        // and leaves 0, and the one after that gives WIFI_DISCONNECTED with the
                        // count back at 2.
                        if (this@WifiControlManager.state == WifiState.WIFI_CONNECTING && wifiRetryCount > 0) {
                            logDebug(this, "$tag onSocketStateChanged retry, wifiRetryCount:$wifiRetryCount")
                            wifiRetryCount--
                            relaunched = true
                            launchWifiByUserPrivate()
                        } else {
                            wifiRetryCount = MAX_RETRY_COUNT
                            this@WifiControlManager.state = WifiState.WIFI_DISCONNECTED
                            notifyListenersPrivate(this@WifiControlManager.state)
                        }
                    }
                    // Unbinds the process from the hotspot and cancels the scan runners. When a
                    // relaunch happened, userOpenedWifi stays true so that the relaunched connect
                    // steps and later onAvailable fallbacks are not cut short.
                    resetNetworkBinding()
                    setWifiEnabled(false)
                    release()
                    if (!relaunched) {
                        userOpenedWifi = false
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * stateListeners receive the radio-enable outcomes (onConnected, onDisconnected, onFailed),
     * while scanListeners receive WifiState changes. Callbacks for both are posted to the main
     * looper, and scanListeners is also changed only there.
     */
    private val stateListeners: ArrayList<WifiControlListener> = ArrayList()
    private val scanListeners: ArrayList<WifiStateListener> = ArrayList()

    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    private val wifiReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) {
                val scanRes = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
                logDebug(this, "$tag SCAN_RESULTS_AVAILABLE_ACTION scanRes:$scanRes")
                // Scan results are acted on only after startWifiScan has set scanStarted, so scans
                // started elsewhere are ignored; clearing the flag turns one scan into at most one
                // notification.
                if (scanStarted) {
                    requestNotifyScanResult()
                    scanStarted = false
                }
            } else if (action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
                logDebug(this, "$tag WifiManager.WIFI_STATE_CHANGED_ACTION")
                val wifiState = intent.getIntExtra(
                    WifiManager.EXTRA_WIFI_STATE,
                    0
                )
                when (wifiState) {
                    WifiManager.WIFI_STATE_DISABLED -> {
                        logDebug(this, "$tag WifiManager.WIFI_STATE_DISABLED")
                    }
                    WifiManager.WIFI_STATE_ENABLED -> {
                        logDebug(this, "$tag WifiManager.WIFI_STATE_ENABLED")
                        // When samsungS9 is set, Wi-Fi turning on completes the wait started by
                        // stopScan. The 5 s MSG_WIFI_ENABLE_TIMEOUT is cancelled, stateListeners
                        // receive onConnected, and the flag is cleared on the main thread after
                        // the callbacks.
                        if (samsungS9) {
                            logDebug(this, "$tag WifiManager.WIFI_STATE_ENABLED isSumsangS9")
                            workHandler.removeMessages(MSG_WIFI_ENABLE_TIMEOUT)
                            mainHandler.post {
                                for (l in stateListeners) {
                                    l.onConnected()
                                }
                                samsungS9 = false
                            }
                        }
                    }
                }
            } else if (action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)!!
                val info = wifiManager.connectionInfo
                logDebug(this, "$tag WifiManager.NETWORK_STATE_CHANGED_ACTION ssid:${info.ssid} state:${networkInfo.state}")
                // Apart from FAILED, these branches only log. A DISCONNECTED or CONNECTED event
                // counts as the hotspot when the current SSID contains getSSID().
                if (networkInfo.detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                    if (!TextUtils.isEmpty(info.ssid) && info.ssid.contains(getSSID())) {
                        logDebug(this, "$tag 连接已断开:" + info.ssid)
                    } else {
                        logDebug(this, "$tag WifiManager disconnected but not hotspot ssid:" + info.ssid)
                    }
                } else if (networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTED){
                    if (!TextUtils.isEmpty(info.ssid) && info.ssid.contains(getSSID())) {
                        logDebug(this, "$tag 连接到录音笔")
                    } else {
                        logDebug(this, "$tag WifiManager connected but not hotspot ssid:" + info.ssid)
                    }
                } else if (networkInfo.detailedState == NetworkInfo.DetailedState.CONNECTING){
                    logDebug(this, "$tag 连接中...")
                } else if (networkInfo.detailedState == NetworkInfo.DetailedState.AUTHENTICATING){
                    logDebug(this, "$tag 正在验证身份信息...")
                } else if (networkInfo.detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR){
                    logDebug(this, "$tag 正在获取IP地址...")
                } else if (networkInfo.detailedState == NetworkInfo.DetailedState.FAILED){
                    logDebug(this, "$tag 连接失败")
                    // Only a user-driven attempt turns FAILED into WIFI_CONNECT_FAIL, and only
                    // once. That state then stops notifyWifiScanResultPrivate, the onAvailable
                    // fallbacks and auto scans until launchWifiByUserPrivate resets state.
                    if (this@WifiControlManager.state != WifiState.WIFI_CONNECT_FAIL
                        && !autoScan) {
                        logDebug(this, "$tag notifyWifiScanResult notify fail state")
                        this@WifiControlManager.state = WifiState.WIFI_CONNECT_FAIL
                        notifyListenersPrivate(this@WifiControlManager.state)
                    }
                }
            }
        }
    }

    /**
     * Captures the value at call time and delivers it later on the main thread, so a listener may
     * receive it after state has already moved on.
     */
    private fun notifyListenersPrivate(wifiState: WifiState) {
        mainHandler.post {
            logDebug(this, "$tag notifyListener state:" + wifiState.toString())
            scanPending = false
            for (l in scanListeners) {
                l.onWifiStateChange(wifiState)
            }
        }
    }

    /**
     * Lets callers outside this class set state directly; the new state is announced the same way
     * as internal changes.
     */
    override fun onWifiStateChanged(wifiState: WifiState) {
        logDebug(this, "$tag setState state:$wifiState")
        state = wifiState
        notifyListenersPrivate(wifiState)
    }

    /**
     * Starts the work thread once per instance. Each message kind drops its other queued copies
     * before running.
     */
    init {
        val workThread = HandlerThread("wifi")
        workThread.start()
        workHandler = object : Handler(workThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg?.what) {
                    MSG_LAUNCH_BY_USER -> {
                        removeMessages(MSG_LAUNCH_BY_USER)
                        launchWifiByUserPrivate()
                    }
                    MSG_NOTIFY_SCAN_RESULT -> {
                        removeMessages(MSG_NOTIFY_SCAN_RESULT)
                        notifyWifiScanResultPrivate()
                    }
                    // Reached 5 s after stopScan found Wi-Fi disabled, unless a WIFI_STATE_ENABLED
                    // broadcast with samsungS9 set cancelled it. It clears samsungS9 and reports
                    // onDisconnected.
                    MSG_WIFI_ENABLE_TIMEOUT -> {
                        removeMessages(MSG_WIFI_ENABLE_TIMEOUT)
                        logDebug(this, "$tag wifi not enabled after onResume")
                        mainHandler.post {
                            samsungS9 = false
                            for (l in stateListeners) {
                                l.onDisconnected()
                            }
                        }
                    }
                    // Reached 5 s after setSecure got a fast false return, unless setPowerSave
                    // cancelled it. It reports onFailed.
                    MSG_SYSTEM_DIALOG_TIMEOUT -> {
                        removeMessages(MSG_SYSTEM_DIALOG_TIMEOUT)
                        logDebug(this, "$tag wifi not enabled and system dialog not show")
                        mainHandler.post {
                            samsungS9 = false
                            for (l in stateListeners) {
                                l.onFailed()
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Created lazily under a lock, so concurrent first calls share one instance and one work
         * thread.
         */
        private val INSTANCE: WifiControlManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WifiControlManager()
        }

        /**
         * Java callers see this getter as sharedInstance(); getInstance() returns the same object.
         */
        @get:JvmName("sharedInstance")
        val instance: WifiControlManager
            get() = INSTANCE
        fun getInstance() = INSTANCE
    }

    /**
     * Only records the flag in scanning and does not touch the radio; setSecure is what switches
     * Wi-Fi on or off.
     */
    override fun setWifiEnabled(enabled: Boolean) {
        scanning = enabled
    }

    /**
     * Must run before any call that uses wifiManager, connectivityManager or appContext, since
     * those are lateinit and throw until set. The system services come from the application
     * context, but the receiver is registered on the context passed in.
     */
    override fun init(context: Context) {
        appContext = context.applicationContext
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        TeemoService.instance.wifiManager.serverManager.addListener(socketStateListener)
        registerWifiReceiver(context)
    }

    /**
     * Duplicates are ignored. The list is changed on the caller's thread, while it is iterated on
     * the main thread.
     */
    override fun addWifiListener(listener: WifiControlListener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener)
        }
    }

    override fun removeWifiListener(listener: WifiControlListener) {
        stateListeners.remove(listener)
    }

    /**
     * Adds the listener on the main thread and immediately sends the current state to that
     * listener only. Adding an already registered listener does nothing and does not resend the
     * state.
     */
    override fun addWifiStateListener(listener: WifiStateListener) {
        mainHandler.post {
            if (!scanListeners.contains(listener)) {
                scanListeners.add(listener)
                listener.onWifiStateChange(state)
            }
        }
    }

    override fun removeWifiStateListener(listener: WifiStateListener) {
        mainHandler.post {
            scanListeners.remove(listener)
        }
    }

    /**
     * userDenied is set through setLinkRetry and blocks auto scans in startScan.
     */
    private var userDenied = false
    private var scanPending = false

    /**
     * 用户主动搜索wifi热点
     */
    private var userOpenedWifi = false
    /**
     * True from launchWifiByUserPrivate until a connect step finishes or gives up; while it is
     * true, auto scans are refused.
     */
    private var userScanning = false

    /**
     * Set only by startWifiScan; it gates the scan-results branch of the receiver.
     */
    private var scanStarted = false

    /**
     * Resets the retry budget on each call. With delayed, MSG_LAUNCH_BY_USER runs the chain on the
     * work thread after 5 s; otherwise the chain runs on the caller's thread.
     */
    override fun launchWifiByUser(delayed: Boolean) {
        logDebug(this, "$tag launchWifiByUser")
        wifiRetryCount = MAX_RETRY_COUNT
        if (delayed) {
            workHandler.sendEmptyMessageDelayed(MSG_LAUNCH_BY_USER, 5 * 1000)
        } else {
            launchWifiByUserPrivate()
        }
    }

    /**
     * Does nothing when state is already CONNECTED. Otherwise it enters user mode and resets state
     * to WIFI_DISCONNECTED without notifying anyone, so the next visible change is WIFI_CONNECTING
     * from a connect step; the currentNetId lookup only feeds the log.
     */
    private fun launchWifiByUserPrivate() {
        if (state == WifiState.WIFI_CONNECTED) {
            logDebug(this, "$tag launchWifiByUserPrivate already connected, return")
            return
        }
        autoScan = false
        userScanning = true
        scanStarted = false
        state = WifiState.WIFI_DISCONNECTED
        val currentInfo = wifiManager.connectionInfo
        val currentNetId = currentInfo.networkId
        logDebug(this, "$tag launchWifiByUserPrivate currentNetId:$currentNetId")
        //1.配置热点
        connectByConfiguration()
    }

    //为了解决S9弹框需要授权的问题
    private var samsungS9 = false
    /**
     * Reports the samsungS9 flag. setHotspot writes it, and setPowerSave can also set it.
     */
    override fun isConnecting(): Boolean {
        return samsungS9
    }

    override fun setHotspot(q: Boolean) {
        samsungS9 = q
    }

    /**
     * If Wi-Fi is already on, stateListeners get onConnected. Otherwise it waits 5 s for
     * MSG_WIFI_ENABLE_TIMEOUT, which reports onDisconnected unless a WIFI_STATE_ENABLED broadcast
     * arrives first while samsungS9 is set.
     */
    override fun stopScan(){
        logDebug(this, "$tag launchWifiAfterPermissionDialogDissmissed mWifiManager.isWifiEnabled:${wifiManager.isWifiEnabled}")
        if (wifiManager.isWifiEnabled) {
            mainHandler.post {
                for (l in stateListeners) {
                    l.onConnected()
                }
            }
        } else {
            workHandler.sendEmptyMessageDelayed(MSG_WIFI_ENABLE_TIMEOUT, 5 * 1000)
        }
    }

    /**
     * Step one of the chain. Every step stops and clears userScanning when userOpenedWifi is
     * false. findState records the step reached, so onAvailable can resume from the next one.
     */
    private fun connectByConfiguration(){
        if (!userOpenedWifi) {
            logDebug(this, "$tag connectByConfiguration isUserOpenedWifi:$userOpenedWifi")
            userScanning = false
            return
        }
        findState = FindWifiState.FIND_CONTIGURE
        val currentInfo = wifiManager.connectionInfo
        val currentNetId = currentInfo.networkId
        val ssid = getSSID()
        val configuredNetworks = wifiManager.configuredNetworks
        // Matching is by substring, so saved SSIDs with or without quotes both match; the first
        // match wins.
        val savedConfig = configuredNetworks.firstOrNull { it.SSID.contains(ssid) }
        if (savedConfig != null) {
            logDebug(this, "$tag 在保存的列表里找到热点, netId:${savedConfig.networkId}, ${savedConfig.SSID}")
            // A saved entry with networkId -1 is treated as if none were found and falls through
            // to the scan results.
            if (-1 != savedConfig.networkId) {
                // The current network is disconnected only when it differs from the target, the
                // ROM type is not SystemUtil.miuiTag, and this is a user attempt.
                if (currentNetId != savedConfig.networkId &&
                    !(SystemUtil.getRomType() == SystemUtil.miuiTag) &&
                    !autoScan) {
                    val disconnectRes = wifiManager.disconnect()
                    logDebug(this, "$tag launchWifiByUserPrivate disconnect:$disconnectRes")
                }
                // enableNetwork with true asks the system to connect to this network in preference
                // to the others; reconnect then nudges it. requestWifiNetwork watches which
                // network actually comes up.
                val enableRes = wifiManager.enableNetwork(savedConfig.networkId, true)
                val reconnectRes = wifiManager.reconnect()
                logDebug(this, "$tag launchWifiByUser configuredResult.networkId, enableNetwork:$enableRes, reconnect:$reconnectRes")
                //requestNetwork
                requestWifiNetwork()
                // Announces WIFI_CONNECTING only once and leaves a failed state as it is.
                if (state != WifiState.WIFI_CONNECTING
                    && state != WifiState.WIFI_CONNECT_FAIL
                    && !autoScan) {
                    logDebug(this, "$tag connectByConfiguration, notify connecting state")
                    state = WifiState.WIFI_CONNECTING
                    notifyListenersPrivate(state)
                }
                userScanning = false
                return
            }
        }
        logDebug(this, "$tag can not find hotspot in configured result!")
        connectByScanResult()
    }

    /**
     * Step two reads the cached scanResults without starting a scan. If the hotspot is listed, it
     * removes saved matching entries and adds a fresh configuration using the SSID exactly as the
     * scan reported it.
     */
    private fun connectByScanResult(){
        if (!userOpenedWifi) {
            logDebug(this, "$tag connectByScanResult isUserOpenedWifi:$userOpenedWifi")
            userScanning = false
            return
        }
        findState = FindWifiState.FIND_SCANRESULT
        val currentInfo = wifiManager.connectionInfo
        val currentNetId = currentInfo.networkId
        val ssid = getSSID()
        val results = wifiManager.scanResults
        val scanResult = results.firstOrNull { it.SSID.contains(ssid) }
        if (scanResult != null) {
            logDebug(this, "$tag 在当前列表里找到热点")
            removeConfiguredNetworks()
            val netId = createConfigBySsid(scanResult.SSID)
            // If creating the configuration fails, the chain falls through to connectDirectly even
            // though the hotspot was seen.
            if (netId != -1) {
                if (currentNetId != netId &&
                    !(SystemUtil.getRomType() == SystemUtil.miuiTag) &&
                    !autoScan) {
                    val disconnectRes = wifiManager.disconnect()
                    logDebug(this, "$tag launchWifiByUserPrivate disconnect:$disconnectRes")
                }
                val enableRes = wifiManager.enableNetwork(netId, true)
                val reconnectRes = wifiManager.reconnect()
                logDebug(this, "$tag launchWifiByUser scanResult, enableNetwork:$enableRes, reconnect:$reconnectRes")
                //requestNetwork
                requestWifiNetwork()
                if (state != WifiState.WIFI_CONNECTING
                    && state != WifiState.WIFI_CONNECT_FAIL
                    && !autoScan) {
                    logDebug(this, "$tag connectByScanResult, notify connecting state")
                    state = WifiState.WIFI_CONNECTING
                    notifyListenersPrivate(state)
                }
                userScanning = false
                return
            } else {
                logDebug(this, "$tag 虽然在列表里找到了热点，但是创建config失败")
            }
        }
        logDebug(this, "$tag can not find hotspot in scan result!")
        connectDirectly()
    }

    /**
     * Step three adds a configuration built from getSSID() without any scan evidence. If that
     * fails too, a real scan starts, and its results broadcast continues in
     * notifyWifiScanResultPrivate.
     */
    private fun connectDirectly(){
        if (!userOpenedWifi) {
            logDebug(this, "$tag connectDirectly isUserOpenedWifi:$userOpenedWifi")
            userScanning = false
            return
        }
        findState = FindWifiState.CONNECT_DIRECTLY
        val currentInfo = wifiManager.connectionInfo
        val currentNetId = currentInfo.networkId
        val ssid = getSSID()
        removeConfiguredNetworks()
        val netId = createConfigBySsid(ssid)
        if (-1 != netId) {
            if (currentNetId != netId &&
                !(SystemUtil.getRomType() == SystemUtil.miuiTag) &&
                !autoScan) {
                val disconnectRes = wifiManager.disconnect()
                logDebug(this, "$tag launchWifiByUserPrivate disconnect:$disconnectRes")
            }
            val enableRes = wifiManager.enableNetwork(netId, true)
            val reconnectRes = wifiManager.reconnect()
            logDebug(this, "$tag launchWifiByUser createConfBySSID, enableNetwork:$enableRes, reconnect:$reconnectRes")
            //requestNetwork
            requestWifiNetwork()
            if (state != WifiState.WIFI_CONNECTING
                && state != WifiState.WIFI_CONNECT_FAIL
                && !autoScan) {
                logDebug(this, "$tag connectDirectly, notify connecting state")
                state = WifiState.WIFI_CONNECTING
                notifyListenersPrivate(state)
            }
            userScanning = false
            return
        }
        logDebug(this, "$tag can not connect directly!")
        startWifiScan()
    }

    /**
     * Deletes every saved network whose SSID contains getSSID() and skips a null list; each
     * removal's outcome is only logged.
     */
    private fun removeConfiguredNetworks() {
        val configuredNetworks = wifiManager.configuredNetworks
        if (configuredNetworks != null) {
            for (conf in configuredNetworks) {
                val ssid = conf.SSID
                if (ssid.contains(getSSID())) {
                    val result = wifiManager.removeNetwork(conf.networkId)
                    logDebug(this, "$tag removeConfiguredNetwork res:$result")
                }
            }
        }
    }

    /**
     * Returns the id from addNetwork, or -1 on failure. The key is getPassword() minus its first
     * eight characters, so a 20-character channelName gives a 12-character key. The SSID is tried
     * as given first, then wrapped in quotes.
     */
    private fun createConfigBySsid(ssidValue: String): Int {
        val pwdValue = getPassword()
        if (TextUtils.isEmpty(pwdValue)) {
            return -1
        }
        // Rejects any SSID that does not contain the expected one, so an unrelated network is
        // never added.
        if (TextUtils.isEmpty(ssidValue) || !ssidValue.contains(getSSID())) {
            return -1
        }
        var netId: Int
        val password = pwdValue.substring(8)
        val conf1 = buildConfiguration(ssidValue, password, SECURITY_WPA_HIDDEN)
        netId = wifiManager.addNetwork(conf1)
        if (netId == -1) {
            logDebug(this, "$tag createConfBySSID netId is -1, retry ssid with quotation")
            val password1 = pwdValue.substring(8)
            val conf2 = buildConfiguration(ssidValue, password1, SECURITY_WPA_HIDDEN, true)
            netId = wifiManager.addNetwork(conf2)
        }
        logDebug(this, "$tag createConfBySSID netId:$netId")
        return netId
    }

    /**
     * The stop runner ends a scan window and the retry runner rescans repeatedly; both are posted
     * on workHandler.
     */
    private var stopWifiScanRunner: Runnable? = null
    private var retryWifiScanRunner: Runnable? = null

    /**
     * An auto scan is refused while a user chain runs, on SDK 28 and above, after
     * setLinkRetry(true), while Wi-Fi is off, after a connect failure, or while an earlier window
     * is still open. A user scan always proceeds and replaces any open window.
     */
    override fun startScan(duration: Int, autoScan: Boolean) {
        scanPending = false
        logDebug(this, "$tag startWifiScan duration = " + duration + " mStopScanRunner=" + stopWifiScanRunner + " autoScan:" + autoScan)
        if (autoScan) {
            if (userScanning) {
                logDebug(this, "$tag wifi autoScan but user scan is processing, return")
                return
            }
            if (Build.VERSION.SDK_INT >= 28) {
                logDebug(this, "$tag wifi autoScan but target version is higher than 28")
                return
            }
            if (userDenied) {
                logDebug(this, "$tag startWifiScan userDenied return")
                return
            }
            if (!instance.isConnected()) {
                logDebug(this, "$tag wifi autoScan but wifi is not opened")
                return
            }
            if (state == WifiState.WIFI_CONNECT_FAIL) {
                logDebug(this, "$tag wifi autoScan but the current state is fail")
                return
            }
            if (stopWifiScanRunner != null) {
                logDebug(this, "$tag try to autoScan but it is running, return")
                return
            }
        }
        this.autoScan = autoScan
        if (stopWifiScanRunner != null) {
            workHandler.removeCallbacks(stopWifiScanRunner!!)
        }
        release()
        //配置热点超时回调
        stopWifiScanRunner = Runnable {
            logWarn(this, "$tag mStopWifiScanRunner $this isAutoScan:$autoScan")
            release()
            stopWifiScanRunner = null
        }
        //重试回调
        if (retryWifiScanRunner == null) {
            // Created once and reused. Each run scans and re-posts itself after WIFI_RETRY_DELAY
            // until release() or notifyWifiScanResultPrivate removes it.
            retryWifiScanRunner = object : Runnable {
                override fun run() {
                    logDebug(this@WifiControlManager, "$tag retryWifiScanRunner=======")
                    startWifiScan()
                    workHandler.postDelayed(this, WIFI_RETRY_DELAY)
                }
            }
        }
        // Example with a duration of 30: a user scan runs at 5 s, 10 s, 15 s and so on until the
        // window ends at 30 s, while an auto scan also runs once at 0 s.
        workHandler.postDelayed(stopWifiScanRunner!!, duration * 1000L)
        if (!autoScan) {
            workHandler.postDelayed(retryWifiScanRunner!!, SCAN_RETRY_DELAY)
        } else {
            workHandler.post(retryWifiScanRunner!!)
        }
    }

    /**
     * Sets scanStarted before requesting the scan so that the results broadcast is handled; the
     * return value of startScan is not checked.
     */
    private fun startWifiScan() {
        logDebug(this, "$tag startWifiScan")
        scanStarted = true
        wifiManager.startScan()
    }

    /**
     * Cancels the window timeout and any pending retry but keeps the retry runnable for reuse. It
     * does not unregister networkCallback or change the process binding.
     */
    override fun release() {
        logDebug(this, "$tag stopWifiScan mStopScanRunner=$stopWifiScanRunner")
        if (stopWifiScanRunner != null) {
            workHandler.removeCallbacks(stopWifiScanRunner!!)
            stopWifiScanRunner = null
        }
        retryWifiScanRunner?.let { workHandler.removeCallbacks(it) }
    }

    /**
     * The scan results are processed on the work thread through MSG_NOTIFY_SCAN_RESULT.
     */
    private fun requestNotifyScanResult() {
        workHandler.sendEmptyMessage(MSG_NOTIFY_SCAN_RESULT)
    }

    /**
     * Removes any queued retry first, so a scan window continues only if it is re-posted further
     * down.
     */
    private fun notifyWifiScanResultPrivate() {
        retryWifiScanRunner?.let { workHandler.removeCallbacks(it) }
        if (state == WifiState.WIFI_CONNECT_FAIL) {
            logDebug(this, "$tag notifyWifiScanResultPrivate, but the state is fail")
            if (userScanning) {
                userScanning = false
            }
            return
        }
        val currentInfo = wifiManager.connectionInfo
        val currentNetId = currentInfo.networkId
        val ssid = getSSID()
        // In auto mode the chain proceeds only when a scan result contains the expected SSID and
        // the current connection does not. return@forEach skips to the next result rather than
        // ending the loop.
        if (autoScan) {
            val scanResults = wifiManager.scanResults
            var ssidFound = false
            scanResults.forEach {
                val scanSSID = it.SSID
                if (scanSSID.contains(ssid)) {
                    if (wifiManager.connectionInfo.ssid.contains(ssid)
                    ) {
                        //目前是连着的就当找不到，如果遇到切换的网络，这种就上一层直接判断好
                    } else {
                        logDebug(this, "$tag 找到指定的笔端热点:" + it.SSID)
                        ssidFound = true
                    }
                    return@forEach
                }
            }
            if (!ssidFound) {
                logDebug(this, "$tag 自动扫描没有找到指定的笔端热点")
                return
            }
        } else {
            if (!userOpenedWifi) {
                logDebug(this, "$tag notifyWifiScanResultPrivate isUserOpenedWifi:$userOpenedWifi")
                userScanning = false
                return
            }
            // In user mode, SCAN_FINISH ends the chain, so onAvailable seeing another SSID starts
            // no further step.
            findState = FindWifiState.SCAN_FINISH
        }
        removeConfiguredNetworks()
        // The configuration is built from getSSID(), not from the SSID of the matched scan result.
        val netId = createConfigBySsid(ssid)
        if (netId != -1) {
            if (currentNetId != netId &&
                !(SystemUtil.getRomType() == SystemUtil.miuiTag) &&
                !autoScan) {
                val disconnectRes = wifiManager.disconnect()
                logDebug(this, "$tag launchWifiByUserPrivate disconnect:$disconnectRes")
            }
            logDebug(this, "$tag notifyWifiScanResultPrivate begin to enableNetwork")
            val enableRes = wifiManager.enableNetwork(netId, true)
            val reconnectRes = wifiManager.reconnect()
            logDebug(this, "$tag notifyWifiScanResultPrivate, enableNetwork:$enableRes, reconnect:$reconnectRes")
            //requestNetwork
            requestWifiNetwork()
            if (state != WifiState.WIFI_CONNECTING && !autoScan) {
                logDebug(this, "$tag launchWifiByUser connect scan result network, notify connecting state")
                state = WifiState.WIFI_CONNECTING
                notifyListenersPrivate(state)
            }
            if (userScanning) {
                userScanning = false
            }
            return
        } else {
            logDebug(this, "$tag 扫描完了仍然无法创建热点conf，失败！")
            // A failure in auto mode with the window still open retries after SCAN_RETRY_DELAY;
            // user mode has no further step.
            if (autoScan && stopWifiScanRunner != null) {
                workHandler.postDelayed(retryWifiScanRunner!!, SCAN_RETRY_DELAY)
            }
        }
        if (userScanning) {
            userScanning = false
        }
    }

    /**
     * Starts from cleared bitsets so that only the chosen type's bits are set, and returns null
     * for an unknown Type. The SSID is quoted only on request, while the passphrase is always
     * quoted, the form WifiConfiguration uses for an ASCII key.
     */
    private fun buildConfiguration(SSID: String, password: String, Type: Int, ssidInQuotation: Boolean = false): WifiConfiguration? {
        val config = WifiConfiguration()
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        if (ssidInQuotation) {
            config.SSID = "\"$SSID\""
        } else {
            config.SSID = SSID
        }

        if (Type == SECURITY_WEP) {
            config.wepKeys[0] = "\"" + "\""
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (Type == SECURITY_WPA) {
            config.preSharedKey = "\"" + password + "\""
            config.hiddenSSID = false
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (Type == SECURITY_WPA_HIDDEN) {
            config.preSharedKey = "\"" + password + "\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(0)
            config.allowedGroupCiphers.set(2)
            config.allowedKeyManagement.set(1)
            config.allowedPairwiseCiphers.set(1)
            config.allowedGroupCiphers.set(3)
            config.allowedPairwiseCiphers.set(2)
            config.status = 2
        } else {
            return null
        }
        return config
    }

    /**
     * Listens for scan completion, Wi-Fi on/off and network-state changes, all on the passed
     * context.
     */
    private fun registerWifiReceiver(context: Context) {
        val filter = IntentFilter()
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        context.registerReceiver(wifiReceiver, filter)
        logDebug(this, "$tag initBroadcastReceiver")
    }

    /**
     * Time taken just before the last radio toggle; setPowerSave reads it.
     */
    private var lastWifiSetTime:Long = 0
    /**
     * Toggles the radio and classifies a false result by how long the call took. A false return
     * after 350 ms reports onDisconnected at once; a false return after 50 ms schedules
     * MSG_SYSTEM_DIALOG_TIMEOUT, so onFailed follows 5 s later unless setPowerSave cancels it. A
     * true return reports onConnected.
     */
    override fun setSecure(secure: Boolean) {
        lastWifiSetTime = System.currentTimeMillis()
        val res = wifiManager.setWifiEnabled(secure)
        val currentTime = System.currentTimeMillis()
        val span = currentTime - lastWifiSetTime
        logDebug(this, "$tag setWifiEnabled: $res, before:$lastWifiSetTime, after:$currentTime, span:$span")
        if (!res) {
            if (span > 200) {
                logDebug(this, "$tag setWifiEnabled user denied")
                mainHandler.post {
                    for (l in stateListeners) {
                        l.onDisconnected()
                    }
                }
            } else {
                logDebug(this, "$tag setWifiEnabled system denied")
                workHandler.sendEmptyMessageDelayed(MSG_SYSTEM_DIALOG_TIMEOUT, 5 * 1000)
            }
        } else {
            mainHandler.post {
                for (l in stateListeners) {
                    l.onConnected()
                }
            }
        }
    }

    /**
     * Reports whether the radio is enabled, not whether any network is connected.
     */
    override fun isConnected(): Boolean {
        return wifiManager.isWifiEnabled
    }

    /**
     * Builds the expected SSID from the config's ssidPrefix, "-", and channelName without its
     * first 12 characters; a 16-character channelName contributes its last 4. Without a
     * channelName it returns the literal "null". Quoting matches the form that WifiInfo.ssid uses.
     */
    override fun getSSID(ssidInQuotation: Boolean): String {
        val channelName = BlueManager.getInstance().channelName
        if (TextUtils.isEmpty(channelName)) {
            logDebug(this, "$tag getSSID is empty")
            return "null"
        } else {
            var ssid = PenConfigFactory.createConfig(BlueManager.getInstance().channelName).ssidPrefix + "-" + BlueManager.getInstance().channelName.drop(12)
            if (ssidInQuotation) {
                ssid = "\"$ssid\""
            }
            return ssid
        }
    }

    /**
     * Returns channelName, or an empty string when there is none; an empty result makes
     * createConfigBySsid return -1.
     */
    override fun getPassword(): String {
        return if (TextUtils.isEmpty(BlueManager.getInstance().channelName)) {
            ""
        } else {
            BlueManager.getInstance().channelName
        }
    }

    /**
     * True when the current Wi-Fi SSID contains the expected SSID; the substring match makes
     * quotes irrelevant.
     */
    override fun isScanning(): Boolean {
        val currentInfo = wifiManager.connectionInfo
        return !TextUtils.isEmpty(currentInfo.ssid) && currentInfo.ssid.contains(getSSID())
    }

    /**
     * Passing true blocks auto scans in startScan.
     */
    override fun setLinkRetry(b: Boolean) {
        userDenied = b
    }

    /**
     * Gates every connect step and onAvailable fallback. A socket connect clears it, and so does a
     * disconnect that does not relaunch.
     */
    override fun setScanEnabled(l: Boolean) {
        userOpenedWifi = l
    }

    override fun isPowerSaveEnabled(): Boolean {
        return userOpenedWifi
    }

    private var systemPermissionDialogShown = false
    /**
     * Records p. When p is false within 150 ms of the last setSecure call, it sets samsungS9 and
     * cancels MSG_SYSTEM_DIALOG_TIMEOUT so onFailed is never reported. With setSecure at t, a call
     * at t+100 ms cancels the timeout, while a call at t+400 ms does nothing.
     */
    override fun setPowerSave(p: Boolean) {
        systemPermissionDialogShown = p
        if (!systemPermissionDialogShown &&
            System.currentTimeMillis() - lastWifiSetTime < 150) {
            logDebug(this, "$tag system permission dialog show")
            setHotspot(true)
            workHandler.removeMessages(MSG_SYSTEM_DIALOG_TIMEOUT)
        }
    }

    /**
     * The last step reached; onAvailable uses it to choose the next step.
     */
    private var findState = FindWifiState.FIND_CONTIGURE

    /**
     * Replaces any earlier callback and asks ConnectivityManager for a Wi-Fi network. onAvailable
     * may fire more than once for the same request.
     */
    private fun requestWifiNetwork() {
        unregisterNetworkCallback(networkCallback)
        val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                logDebug(this, "$tag onAvailable mWifiManager.connectionInfo.ssid:${wifiManager.connectionInfo.ssid}")
                // The match against getSSID(true) is exact and case-sensitive. On a match, binding
                // the process routes this app's sockets through the hotspot.
                if (getSSID(true).equals(wifiManager.connectionInfo.ssid,false)){
                    val releaseResult = resetNetworkBinding()
                    val bindResult = bindToNetwork(network)
                    logDebug(this, "$tag onAvailable release:$releaseResult, create:$bindResult")
                }else{
                    // On any other SSID it drops the binding and, in user mode without a failure,
                    // moves to the next step: saved config, then scan results, then direct config,
                    // then a fresh scan, with nothing after SCAN_FINISH. These steps run on the
                    // callback's thread.
                    resetNetworkBinding()
                    logDebug(this, "$tag onAvailable isUserOpenedWifi:$userOpenedWifi")
                    if (userOpenedWifi && state != WifiState.WIFI_CONNECT_FAIL) {
                        logDebug(this, "$tag onAvailable findState:$findState")
                        when(findState) {
                            FindWifiState.FIND_CONTIGURE -> connectByScanResult()
                            FindWifiState.FIND_SCANRESULT -> connectDirectly()
                            FindWifiState.CONNECT_DIRECTLY -> startWifiScan()
                            FindWifiState.SCAN_FINISH -> { }
                        }
                    }
                }
            }
        }
        connectivityManager.requestNetwork(request, networkCallback!!)
    }

    /**
     * Any exception from unregistering is swallowed, and the field, not the parameter, is cleared
     * in either case.
     */
    private fun unregisterNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback?) {
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch (e: Exception) {
            } finally {
                this.networkCallback = null
            }
        }
    }

    /**
     * API 23 and above use bindProcessToNetwork and API 21–22 the static setProcessDefaultNetwork;
     * below 21 it returns false without binding.
     */
    private fun bindToNetwork(network: Network) : Boolean? {
        var result: Boolean? = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = connectivityManager.bindProcessToNetwork(network)
        } else if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = ConnectivityManager.setProcessDefaultNetwork(network)
        }
        return result
    }

    /**
     * Passing null clears the process binding so that traffic follows the default network again;
     * it uses the same API split as bindToNetwork.
     */
    private fun resetNetworkBinding(): Boolean? {
        var result: Boolean? = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            result = connectivityManager.bindProcessToNetwork(null)
        } else if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = ConnectivityManager.setProcessDefaultNetwork(null)
        }
        return result
    }
}
