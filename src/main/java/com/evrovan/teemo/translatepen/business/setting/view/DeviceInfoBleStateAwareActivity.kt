/*
 * Base activity for device-info screens that tracks the stick's recording state and reacts when
 * the connection is lost. A StickManager listener updates stickState only between onResume and
 * onPause, and those two callbacks also toggle isForeground. In onCreate, a DeviceInfoViewModel
 * loads free space, and its live data drives showDisconnectDialog, onWifiConnected,
 * onUnbindFinished or a failure toast. showDisconnectDialog picks its warning from stickState, and
 * subclasses override the open hooks.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickStateListener
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.wifi.WifiControlManager

open class DeviceInfoBleStateAwareActivity : BaseActivity() {

    protected var dialog: CommonDialog? = null
    /**
     * Stays STOP until the listener reports a change, so a disconnect before the first resume is
     * treated as not recording.
     */
    protected var stickState = StickState.STOP
    /**
     * Changed only by onResume and onPause. While it is false, showDisconnectDialog finishes the
     * activity instead of showing a dialog.
     */
    protected var isForeground = false
        private set
    private val stateListener = object : StickStateListener {
        override fun onStickStateChange(state: StickState) {
            logDebug(this, "DeviceInfoBleStateAwareActivity record onStateChange ${state}")
            stickState = state
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = ViewModelProviders.of(this).get(DeviceInfoViewModel::class.java)
        model.loadFreeSpace()
        model.connectedLiveData.observe(this, Observer<Boolean> { connected ->
            connected?.let {
                // Null values are skipped by let. A disconnect shows the dialog only when Wi-Fi is
                // also not connected. A value of true, or false while Wi-Fi is connected, goes to
                // onWifiConnected.
                if (!it && WifiState.WIFI_CONNECTED != WifiControlManager.instance.state) {
                    showDisconnectDialog()
                } else {
                    onWifiConnected()
                }
            }
        })
        model.unbindLiveData.observe(this, Observer<Boolean> {
            // Null is ignored: true calls onUnbindFinished, and false shows the unbind-failed
            // toast.
            if (it == true) onUnbindFinished() else if (it == false) toast(getString(R.string.unbind_failed))
        })
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
        // Pairs with addListener in onResume, so StickManager holds the listener only while the
        // activity is in the foreground.
        StickManager.instance.removeListener(stateListener)
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
        StickManager.instance.addListener(stateListener)
    }

    open fun onRecordSettingsChanged() {}
    open fun onDeviceDisconnected() {}
    open fun onRebindFinished() {}
    open fun onUnbindFinished() {}

    open fun showDisconnectDialog() {
        if (!isForeground) {
            finish()
        } else {
            // While a Wi-Fi dialog is showing, nothing happens and the activity stays open.
            if (!hasVisibleWifiDialog()) {
                // A dialog appears only when Wi-Fi is fully disconnected and no connection attempt
                // is in progress. In every other foreground case, nothing happens.
                if (WifiControlManager.instance.state == WifiState.WIFI_DISCONNECTED && !WifiControlManager.instance.isConnecting()) {
                    // Recording or paused gets the recording-specific warning, and that dialog is
                    // not kept in the dialog field. Only the plain disconnect dialog is stored
                    // there for subclasses.
                    if (stickState == StickState.RECORDING || stickState == StickState.PAUSED) {
                        // Both dialogs are non-cancelable, so the button is the only way out, and
                        // it dismisses the dialog and closes the activity.
                        CommonDialog.Builder(this)
                                .setContent(getString(R.string.ble_trans_disconnect_when_recording))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                    override fun onClick(dialog: CommonDialog, inputText: String) {
                                        dialog.dismiss()
                                        finish()
                                    }
                                })
                                .create().show()
                    } else {
                        dialog = CommonDialog.Builder(this)
                                .setContent(getString(R.string.ble_trans_disconnect))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                    override fun onClick(dialog: CommonDialog, inputText: String) {
                                        dialog.dismiss()
                                        finish()
                                    }
                                })
                                .create()
                        dialog!!.show()
                    }

                }
            }
        }
    }

    override fun onWifiConnected() {
    }

}
