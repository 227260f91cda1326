/*
 * Open base activity that subclasses extend to react to the pen's Wi‑Fi and Bluetooth link with
 * dialogs, toasts and pingback events. While started it registers three listeners (service running
 * state, Bluetooth connect state and Wi‑Fi control), and in onCreate it observes lifecycle-bound
 * LiveData from WifiStateManager, StickManager and RemoteController. Wi‑Fi start-up runs from
 * wifiOpenCallback through an optional GPS check to launchWifi, which either scans at once or asks
 * the user first; a Timer-based timeout then forces a failure if no connection arrives in time.
 * The open on* handlers share the wifiState field so each transition's toast and pingback fire
 * once, and the failure paths end in resetConnection, which picks a download or a Bluetooth
 * reconnect from the last Bluetooth state seen.
 */
package com.evrovan.teemo.translatepen.business

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.preference.PreferenceDelegate
import com.evrovan.teemo.translatepen.business.home.view.PickActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.LongRecordingActivity
import com.evrovan.teemo.translatepen.business.simultaneous.SimultaneousActivity
import com.evrovan.teemo.translatepen.business.wifitrans.WifiConnectFailDialog
import com.evrovan.teemo.translatepen.business.wifitrans.WifiConnectingDialog
import com.evrovan.teemo.translatepen.business.wifitrans.WifiCountdownDialog
import com.evrovan.teemo.translatepen.business.wifitrans.WifiStateManager
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.wifi.WifiControlListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.manager.RemoteController
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.Toaster
import com.evrovan.teemo.wifi.WifiControlManager
import java.util.Timer
import java.util.TimerTask

/**
 * Subclasses override the open on* hooks to change what a Wi‑Fi transition shows; the base
 * versions keep wifiState in step and close the Wi‑Fi dialogs.
 */
open class BaseActivity : AppCompatActivity() {
    companion object

    /**
     * Per-user flag stored through PreferenceDelegate, defaulting to true; the key string, with
     * userId2 inserted, is built once when the activity is constructed. onWifiConnected clears it
     * the first time it reports a real transition to connected.
     */
    var showFirstConnectWifi: Boolean by PreferenceDelegate("showFirstConnectWifi_${UserManager.getInstance().userId2}", true)

    /**
     * Loading dialog from showWifiLoadingDialog; it is set back to null when the timeout,
     * dismissWifiDialogs or the failure paths close it while it is showing.
     */
    var loading: WifiConnectingDialog? = null

    /**
     * Connecting dialog that shows the hotspot name; only onWifiConnecting creates it.
     */
    private var wifiDialog: WifiConnectingDialog? = null

    /**
     * Handshake countdown dialog, reused while non-null and dropped by dismissHandshakeDialog;
     * dismissWifiDialogs leaves it alone, though hasVisibleWifiDialog counts it.
     */
    private var countdownDialog: WifiCountdownDialog? = null

    /**
     * Built once by showHandshakeFailDialog and reused on later shows.
     */
    private var handshakeFailDialog: CommonDialog? = null
    private var failedDialog: WifiConnectFailDialog? = null
    var gpsDialog: CommonDialog? = null

    /**
     * One timeout is armed at a time: startWifiTimeout cancels the previous Timer before
     * scheduling on a new one, and dismissWifiDialogs cancels both the Timer and the task.
     */
    private var wifiTimer: Timer? = null
    private var timeoutTask: TimerTask? = null

    /**
     * Last Wi‑Fi state this activity has acted on, not the live manager state. The on* handlers
     * compare against it so a repeated notice of the same state skips the pingback and toast;
     * onResume re-syncs it from WifiControlManager, and launchWifi and the retry button reset it
     * to disconnected.
     */
    var wifiState = WifiState.WIFI_DISCONNECTED

    /**
     * Latest Bluetooth state from bluetoothStateListener, updated only while the activity is
     * started; resetConnection reads it to choose between a download and a reconnect.
     */
    private var connectionState = State.STATE_DISCONNECTED

    /**
     * Main-looper handler so callbacks that may arrive on other threads touch dialogs and views on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val wifiOpenCallback = object : TeemoService.StateListener {
        override fun onStateChanged(state: Boolean) {
            val isWifiOpenSuccess = state
            logDebug("$this isWifiOpenSuccess:$isWifiOpenSuccess")
            // Scanning is enabled only when the service reports success, but the launch below is
            // posted to the main thread even when state is false.
            WifiControlManager.instance.setScanEnabled(isWifiOpenSuccess)
            handler.post{
                logDebug("$this know wifi opened")
                // On API 26 and higher the launch first passes the GPS check, which may show
                // gpsDialog instead of launching.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    checkLocationAndLaunchWifi()
                } else {
                    launchWifi()
                }
            }
        }
    }

    private val bluetoothStateListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            connectionState = state
            logDebug("$this onStateChange state=$state")
            when (state) {
                State.STATE_CONNECTED -> {
                    // c1_max pens are skipped; for other models a Bluetooth connect while
                    // isPowerSaveEnabled is true stops scanning and pushes WIFI_CONNECT_FAIL into
                    // the manager.
                    if (PenModelHelper.toDeviceModelName(BlueManager.getInstance().deviceName) != "c1_max") {
                        var isOpenedWifi = WifiControlManager.instance.isPowerSaveEnabled()
                        logDebug("$this isOpenedWifi:$isOpenedWifi")
                        if (isOpenedWifi) {
                            WifiControlManager.instance.setScanEnabled(false)
                            WifiControlManager.instance.onWifiStateChanged(WifiState.WIFI_CONNECT_FAIL)
                        }
                    }

                }
                else -> {
                }
            }
        }
    }

    /**
     * Maps manager events to UI: connected starts the loading dialog and its 15 000 ms timeout,
     * disconnected runs the open-failed path, and failed shows the settings guide.
     */
    private val wifiStateListener = object : WifiControlListener {
        override fun onConnected() {
            WifiControlManager.instance.launchWifiByUser(false)
            showWifiLoadingDialog()
        }

        override fun onDisconnected() {
            onWifiOpenFailed()
        }

        override fun onFailed() {
            showWifiSettingGuide()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are tied to this activity's lifecycle, so they receive values only while
        // it is at least started and are removed on destroy.
        WifiStateManager.getInstance().stateLiveData.observe(this, Observer { state ->
            logDebug("$this wifiStateLiveData.observe state:$state")
            // When WifiStateManager reports enabled the value is ignored here; otherwise it is
            // handled first and release() is called after it.
            if (WifiStateManager.getInstance().isEnabled()) return@Observer
            logDebug("$this wifiStateLiveData.observe not notified")
            handleWifiState(state)
            WifiStateManager.getInstance().release()
        })
        // null marks a cleared value: dismissHandshakeDialog posts null back, so this observer
        // fires once more and stops at the null check. Models whose config has no Wi‑Fi support
        // never get the handshake dialog.
        StickManager.instance.connected.observe(this, Observer {
            logDebug("showHandshakeDialog it=$it, sn=${BlueManager.getInstance().deviceName}")
            if (it == null) return@Observer
            if (!PenConfigFactory.createConfig().isWifiSupported) return@Observer
            if (it) {
                showHandshakeDialog()
            } else {
                PingbackManager.getInstance(App.application).pingPage(Page.tr_BLE, Tag.M_LYLJQR)
                dismissHandshakeDialog()
            }
        })
        // PickActivity is excluded; true shows the fail dialog and false closes the countdown
        // dialog. The fail dialog's dismiss callback posts null to reset the value.
        StickManager.instance.isNotPass.observe(this, Observer {
            if (it == null) return@Observer
            if (this is PickActivity) return@Observer
            if (it) showHandshakeFailDialog() else dismissHandshakeDialog()
        })
        RemoteController.toastMessage.observe(this, Observer {
            if (it == null) return@Observer
            // A storage-full message inside LongRecordingActivity becomes a blocking dialog
            // instead of a toast; returning here skips clearToastMessage, so this observer leaves
            // the message in RemoteController.
            if (this is LongRecordingActivity && it == App.application?.getString(R.string.record_start_error_storage_full)) {
                CommonDialog.Builder(this)
                        .setTitle(getString(R.string.recording_finished))
                        .setContent(getString(R.string.recording_stick_space_low_content))
                        .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show()
                return@Observer
            }
            // The disk-state error is dropped in the two recording screens, again without clearing
            // it.
            if ((this is LongRecordingActivity || this is SimultaneousActivity) && it == App.application?.getString(R.string.record_start_error_disk_state)) {
                return@Observer
            }
            // Any other message is toasted on the main thread and then cleared from
            // RemoteController.
            handler.post{
                toast(it)
            }
            RemoteController.clearToastMessage()
        })
    }

    /**
     * Registration pairs with onStop, so Wi‑Fi and Bluetooth events are handled only while this
     * activity is started; each started activity registers its own listeners.
     */
    override fun onStart() {
        super.onStart()
        TeemoService.instance.addRunningStateListener(wifiOpenCallback)
        TeemoService.instance.coreManager.blueManager.registerResultListener(bluetoothStateListener)
        WifiControlManager.instance.addWifiListener(wifiStateListener)
    }

    override fun onStop() {
        super.onStop()
        TeemoService.instance.removeRunningStateListener(wifiOpenCallback)
        TeemoService.instance.coreManager.blueManager.unregisterResultListener(bluetoothStateListener)
        WifiControlManager.instance.removeWifiListener(wifiStateListener)
    }

    override fun onPause() {
        super.onPause()
        // setPowerSave is true only while the activity is resumed; this sets it back to false.
        WifiControlManager.instance.setPowerSave(false)
    }

    override fun onResume() {
        super.onResume()
        // Re-syncing the local wifiState means a change that happened while paused does not
        // re-trigger the once-per-transition toasts when the LiveData value is delivered.
        wifiState = WifiControlManager.instance.state
        WifiControlManager.instance.setPowerSave(true)
        // A connect that is still under way when the activity resumes has its scan stopped.
        if (WifiControlManager.instance.isConnecting()) {
            WifiControlManager.instance.stopScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Wi‑Fi dialogs and cancels the timeout Timer so it cannot fire after destroy.
        dismissWifiDialogs()
    }

    /**
     * Clears every Wi‑Fi dialog and any pending timeout first, so at most one loading dialog
     * exists, then arms a 15 000 ms timeout.
     */
    private fun showWifiLoadingDialog() {
        PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_ANDROIDLOADING1)
        dismissWifiDialogs()
        loading = WifiConnectingDialog(this)
        loading?.show()
        startWifiTimeout(15 * 1000)
    }

    /**
     * The task runs on the Timer's own thread and hops to the UI thread. On expiry it closes the
     * loading dialog; if the manager already reports connected it stops there, otherwise it forces
     * WIFI_CONNECT_FAIL into the manager and runs onWifiConnectFail. Example: onWifiConnecting
     * passes 20 * 1000, so failure is declared 20 000 ms after the connecting dialog opens.
     */
    private fun startWifiTimeout(timeout: Long) {
        if (timeoutTask != null) {
            timeoutTask = null
        }
        timeoutTask = object : TimerTask() {
            override fun run() {
                logDebug("$this timer out")
                runOnUiThread {
                    loading?.let {
                        if (it.isShowing) {
                            it.dismiss()
                            loading = null
                        }
                    }
                    if (WifiControlManager.instance.state == WifiState.WIFI_CONNECTED) {
                        logDebug("openWifiTask already WIFI_CONNECTED")
                        return@runOnUiThread
                    }
                    WifiControlManager.instance.onWifiStateChanged(WifiState.WIFI_CONNECT_FAIL)
                    onWifiConnectFail()
                    // cancel() resolves to this TimerTask's own cancel, marking the task
                    // cancelled.
                    cancel()
                }
            }

        }
        // Cancelling the old Timer discards its thread and any task still queued on it before a
        // fresh Timer schedules this one.
        if (wifiTimer != null) {
            wifiTimer?.cancel()
            wifiTimer = null
        }
        wifiTimer = Timer()
        wifiTimer?.schedule(timeoutTask, timeout)
    }

    /**
     * Only the GPS provider is checked; network-based location does not count as enabled.
     */
    private fun isGpsEnabled(): Boolean {
        val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun checkLocationAndLaunchWifi() {
        if (isGpsEnabled()) {
            launchWifi()
        } else {
            gpsDialog = CommonDialog.Builder(this)
                    .setTitle(getString(R.string.scan_wifi_need_position_tip))
                    .setPositiveButton(getString(R.string.to_open), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            // The request code 666 is matched in onActivityResult, which launches
                            // Wi‑Fi after the return whatever the user chose in settings.
                            this@BaseActivity.startActivityForResult(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 666)
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            logDebug("${this} user denied opening gps")
                            this@BaseActivity.onWifiOpenFailed()
                            dialog.dismiss()
                        }
                    })
                    .create()
            gpsDialog?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logVerbose("onActivityResult :requestCode=$requestCode; resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the location settings opened by the GPS dialog
        if (666 == requestCode) {
            // After a 500 ms delay the GPS dialog is closed and launchWifi runs without checking
            // GPS again.
            handler.postDelayed({
                gpsDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                        gpsDialog = null
                    }
                }
                launchWifi()
            }, 500)
        }
    }

    private fun launchWifi() {
        // Resetting to disconnected makes the next connecting, connected or failed state count as
        // a transition in the on* handlers.
        wifiState = WifiState.WIFI_DISCONNECTED
        if (WifiControlManager.instance.isConnected()) {
            logDebug("${this} launchWifi wifi is enabled")
            // When the manager already reports connected, scanning starts with startScan(15,
            // false) and the loading dialog with its timeout opens.
            WifiControlManager.instance.startScan(15, false)
            showWifiLoadingDialog()
        } else {
            PingbackManager.getInstance(this).pingPage(Page.tr_WIFI, Tag.M_YDKQWIFI)
            // c1_max pens skip the prompt and go straight to setSecure(true); other models must
            // accept a non-cancelable dialog first.
            if (PenModelHelper.toDeviceModelName(BlueManager.getInstance().deviceName) == "c1_max") {
                WifiControlManager.instance.setSecure(true)
            } else {
                var dialog = CommonDialog.Builder(this)
                        .setTitle(getString(R.string.open_wifi_prompt))
                        .setPositiveButton(getString(R.string.accept), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                                WifiControlManager.instance.setSecure(true)
                            }
                        })
                        .setNegativeButton(getString(R.string.deny), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                // Declining turns on link retry and takes the open-failed path,
                                // which toasts failure and resets the connection.
                                WifiControlManager.instance.setLinkRetry(true)
                                logDebug("${this} user denied wifi connection")
                                this@BaseActivity.onWifiOpenFailed()
                                dialog.dismiss()
                            }
                        })
                        .setCancelable(false)
                        .create()
                dialog.show()
            }
        }
    }

    /**
     * A null state throws NotImplementedError. WIFI_CONNECTED is acted on only if WifiStateManager
     * also reports connected; any other value falls to the empty else.
     */
    private fun handleWifiState(wifiState: WifiState?) {
        when (wifiState ?: throw NotImplementedError()) {
            WifiState.WIFI_DISCONNECTED -> {
                onWifiDisconnected()
            }
            WifiState.WIFI_CONNECTING -> {
                onWifiConnecting()
            }
            WifiState.WIFI_CONNECTED -> {
                if (WifiStateManager.getInstance().isConnected()) {
                    onWifiConnected()
                }
            }
            WifiState.WIFI_CONNECT_FAIL -> {
                onWifiConnectFail()
            }
            else -> {
            }
        }
    }

    /**
     * Cancels the timeout Timer and task, then closes the loading, connecting, failure and GPS
     * dialogs. The handshake countdown and handshake-fail dialogs are not touched, and a dialog
     * that is not showing keeps its reference.
     */
    fun dismissWifiDialogs() {
        logDebug("wifi dialog dismiss")
        wifiTimer?.let {
            it.cancel()
            wifiTimer = null
        }
        timeoutTask?.let {
            it.cancel()
            timeoutTask = null
        }
        loading?.let {
            if (it.isShowing) {
                it.dismiss()
                loading = null
            }
        }
        wifiDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                wifiDialog = null
            }
        }
        failedDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                failedDialog = null
            }
        }
        gpsDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                gpsDialog = null
            }
        }
    }

    /**
     * Always ends by closing the Wi‑Fi dialogs; the pingback, success toast and first-connect
     * dialog happen only on a transition into connected. Example: two connected notices in a row
     * give one toast.
     */
    open fun onWifiConnected() {
        logDebug("${this} onWifiConnected state:$wifiState")
        if (wifiState != WifiState.WIFI_CONNECTED) {
            PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_LJCGTOAST)
            wifiState = WifiState.WIFI_CONNECTED
            Toaster.showWithIcon(getString(R.string.wifi_connect_success), R.drawable.ic_connect_success)
            // The flag is cleared before the dialog shows, so it appears once per stored
            // preference value.
            if (showFirstConnectWifi) {
                showFirstConnectWifi = false
                showFirstConnectDialog()
            }
        }
        dismissWifiDialogs()
    }

    /**
     * The pingback and disconnect toast run only on a transition; the Wi‑Fi dialogs and timeout
     * are cleared on every call.
     */
    open fun onWifiDisconnected() {
        logDebug("${this} onWifiDisconnected state:$wifiState")
        if (wifiState != WifiState.WIFI_DISCONNECTED) {
            PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_CSYDKTOAST)
            wifiState = WifiState.WIFI_DISCONNECTED
            showWifiDisconnectedToast()
        }
        dismissWifiDialogs()
    }

    /**
     * On a transition, replaces any connecting dialog with a new one naming the hotspot and arms a
     * 20 000 ms timeout; the loading and failure dialogs are closed in every case.
     */
    open fun onWifiConnecting() {
        logDebug("${this} onWifiConnecting state:$wifiState")
        if (wifiState != WifiState.WIFI_CONNECTING) {
            PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_ANDROIDLOADING2)
            wifiState = WifiState.WIFI_CONNECTING
            wifiDialog?.dismiss()
            wifiDialog = null
            wifiTimer?.cancel()
            wifiTimer = null
            // channelName is read once; the name built below keeps its characters from index 12
            // on, so 16 characters leave the last 4 and 12 or fewer leave an empty tail.
            val channelName = BlueManager.getInstance().channelName
            // Hotspot name: configured SSID prefix without its first 7 chars, plus the channel name's tail
            wifiDialog = wifiDialog ?: WifiConnectingDialog(this, PenConfigFactory.createConfig(BlueManager.getInstance().channelName).ssidPrefix.substring(7) + "-" + channelName.substring(Math.min(12, channelName.length)))
            wifiDialog?.show()
            startWifiTimeout(20 * 1000)
        }
        loading?.dismiss()
        loading = null
        failedDialog?.dismiss()
        failedDialog = null
    }

    /**
     * On a transition into failure, the outcome depends on isPowerSaveEnabled: true shows a retry
     * dialog, false toasts failure and resets the Bluetooth side. In every case the loading and
     * connecting dialogs are then closed if showing.
     */
    open fun onWifiConnectFail() {
        logDebug("${this} onWifiConnectFail state:$wifiState")
        if (wifiState != WifiState.WIFI_CONNECT_FAIL) {
            PingbackManager.getInstance(App.application).pingPageWithParams(Page.tr_WIFI, Tag.M_WFMSLJSB, mapOf("action" to "sys"))
            var wifiOpened = WifiControlManager.instance.isPowerSaveEnabled()
            logDebug("${this} onWifiConnectFail wifiOpened:$wifiOpened")
            wifiState = WifiState.WIFI_CONNECT_FAIL
            if (wifiOpened) {
                failedDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                        failedDialog = null
                    }
                }
                PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_LJSBTC)
                failedDialog = WifiConnectFailDialog(this)
                // Retry first rechecks the manager: if it connected meanwhile, the success path
                // runs instead. Otherwise start3 is called, wifiState is reset so later states
                // count as transitions, and the loading dialog, its timeout and scanning start
                // again.
                failedDialog?.setPositiveButton(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismissWifiDialogs()
                        if (WifiControlManager.instance.state == WifiState.WIFI_CONNECTED) {
                            onWifiConnected()
                            return
                        }
                        HardwareFacade.getBluetoothManager().start3()
                        wifiState = WifiState.WIFI_DISCONNECTED
                        showWifiLoadingDialog()
                        WifiControlManager.instance.setScanEnabled(true)
                        WifiControlManager.instance.startScan(15, false)
                    }
                })
                // Declining goes through an open hook so subclasses can change what happens.
                failedDialog?.setNegativeButton(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onWifiConnectFailNegative()
                    }
                })

                failedDialog?.show()
            } else {
                PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_LJSBTOAST)
                Toaster.showWithIcon(getString(R.string.wifi_connect_fail), R.drawable.ic_connect_fail)
                HardwareFacade.getBluetoothManager().reset()
                resetConnection()
            }
        }
        loading?.let {
            if (it.isShowing) {
                it.dismiss()
                loading = null
            }
        }
        wifiDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                wifiDialog = null
            }
        }
    }

    /**
     * Ends like the non-dialog branch of onWifiConnectFail, plus closing all Wi‑Fi dialogs and the
     * timeout first.
     */
    open fun onWifiConnectFailNegative() {
        logDebug("${this} onClickedFailedDialogNegtiveButton")
        dismissWifiDialogs()
        PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_LJSBTOAST)
        Toaster.showWithIcon(getString(R.string.wifi_connect_fail), R.drawable.ic_connect_fail)
        HardwareFacade.getBluetoothManager().reset()
        resetConnection()
    }

    /**
     * Skipped when the activity is finishing or destroyed; the dialog is created once and reused
     * while countdownDialog is non-null.
     */
    private fun showHandshakeDialog() {
        if (isFinishing || isDestroyed) return
        if (countdownDialog == null) {
            countdownDialog = WifiCountdownDialog(this)
        }
        PingbackManager.getInstance(App.application).pingPage(Page.tr_BLE, Tag.M_LYLJQRTK)
        countdownDialog?.show()
    }

    /**
     * Cancels the countdown only if it is showing, then posts null to StickManager.connected so
     * observers that attach later get null rather than the stale value, and drops the reference so
     * the next show builds a new dialog.
     */
    private fun dismissHandshakeDialog() {
        if (isFinishing || isDestroyed) return
        countdownDialog?.let {
            if (it.isShowing) {
                it.cancelCountdown()
            }
        }
        StickManager.instance.connected.postValue(null)
        countdownDialog = null
    }

    /**
     * Skipped when finishing or destroyed; the dialog's dismiss callback posts null to isNotPass,
     * clearing the value that opened it.
     */
    private fun showHandshakeFailDialog() {
        if (isFinishing || isDestroyed) return
        if (handshakeFailDialog == null) {
            handshakeFailDialog = CommonDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.prompt))
                    .setContent(getString(R.string.handshake_fail))
                    .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                        }
                    })
                    .setDismissCallback(object : CommonDialog.DismissCallback {
                        override fun onDismiss() {
                            StickManager.instance.isNotPass.postValue(null)
                        }

                    })
                    .create()
        }
        handshakeFailDialog?.show()
    }

    /**
     * getIdentifier returns 0 when the dimen is not found, and getDimensionPixelSize(0) then
     * throws Resources.NotFoundException.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * Taken when Wi‑Fi never opened: GPS refused, the open prompt declined, or the manager
     * reporting disconnected. Unlike onWifiConnectFail it neither reads nor changes wifiState, so
     * it repeats on every call; it also turns scanning off, and its pingback action is "1" instead
     * of "sys".
     */
    open fun onWifiOpenFailed() {
        PingbackManager.getInstance(App.application).pingPageWithParams(Page.tr_WIFI, Tag.M_WFMSLJSB, mapOf("action" to "1"))
        PingbackManager.getInstance(App.application).pingPage(Page.tr_WIFI, Tag.M_LJSBTOAST)
        WifiControlManager.instance.setScanEnabled(false)
        Toaster.showWithIcon(getString(R.string.wifi_connect_fail), R.drawable.ic_connect_fail)
        HardwareFacade.getBluetoothManager().reset()
        resetConnection()
    }

    /**
     * A new guide dialog is built on every manager failure event; confirming it resets the
     * connection.
     */
    open fun showWifiSettingGuide() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.wifi_setting_guide))
                .setKnowButton(getString(R.string.button_know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        this@BaseActivity.resetConnection()
                    }
                })
                .create()
                .show()
    }

    open fun showWifiDisconnectedToast() {
        Toaster.showShort(getString(R.string.wifi_disconnected))
    }

    /**
     * Counts the countdown dialog, which dismissWifiDialogs does not close, but not the
     * handshake-fail dialog or the dialogs built inline without a field.
     */
    fun hasVisibleWifiDialog(): Boolean {
        wifiDialog?.let {
            if (it.isShowing) {
                return true
            }
        }
        loading?.let {
            if (it.isShowing) {
                return true
            }
        }
        countdownDialog?.let {
            if (it.isShowing) {
                return true
            }
        }
        failedDialog?.let {
            if (it.isShowing) {
                return true
            }
        }
        gpsDialog?.let {
            if (it.isShowing) {
                return true
            }
        }
        return false
    }

    /**
     * With Bluetooth still connected a download is started with startDownload(0, false); in any
     * other state, including before any state has been seen, a Bluetooth reconnect is requested.
     */
    private fun resetConnection() {
        if (connectionState == State.STATE_CONNECTED) {
            TeemoService.instance.startDownload(0, false)
        } else {
            BlueManager.getInstance().reconnect()
        }
    }

    /**
     * Plain Dialog with a custom layout whose text is the current pen config's displayName; no
     * field holds it, so dismissWifiDialogs does not close it.
     */
    private fun showFirstConnectDialog() {
        val dialog = Dialog(this, R.style.CommonDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.dialog_c1max_first_connect_wifi, null)
        var viewById = view.findViewById<TextView>(R.id.tv_teach_content)
        viewById.text = PenConfigFactory.createConfig().displayName
        dialog.setContentView(view)
        val knowView = view.findViewById<TextView>(R.id.iv_first_connect_know)
        knowView.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Untracked info dialog that only closes itself when confirmed.
     */
    fun showTipDialog(title: String) {
        CommonDialog.Builder(this)
            .setTitle(title)
            .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                override fun onClick(dialog: CommonDialog, inputText: String) {
                    dialog.dismiss()
                }
            }).create().show()
    }

    /**
     * Empty hooks that subclasses override; the base class never calls them.
     */
    open fun skipTitleBar() {}

    open fun returnToHome() {}

    fun finishActivity(){
        // As the task root, the whole task is finished and removed from recents; otherwise only
        // this activity finishes.
        if (isTaskRoot) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }
}
