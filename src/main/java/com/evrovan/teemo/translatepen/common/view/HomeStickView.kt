/*
 * Shows the pen's status on the home screen as one of three layouts: a not-connected prompt, a
 * battery row, or a spinning connecting indicator. While attached to a window it registers three
 * HardwareFacade listeners, for Bluetooth connection state, Wi-Fi state and a battery-read
 * completion callback, and removes them on detach. Each listener records the latest state in
 * bleState or wifiState and then calls updateBattery or applyBatteryState, which choose the
 * visible view and the battery icon. The Bluetooth and battery callbacks post to the main looper
 * before touching views. setActivity must be called to wire the click handlers.
 */
package com.evrovan.teemo.translatepen.common.view

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.evrovan.teemo.log.util.STYLE
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.hardware.bluetooth.CompleteListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.hardware.wifi.WifiStateListener
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.TimeUtils
import kotlinx.android.synthetic.main.layout_home_stick.view.*

class HomeStickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :LinearLayout(context, attrs, defStyleAttr){
    // Last Bluetooth state reported by bluetoothListener, read by updateBattery, the click
    // handlers and updateStickNewVersion; applyBatteryState queries the proxy's connectionState
    // instead.
    private var bleState = State.STATE_DISCONNECTED
    // Last Wi-Fi state from wifiListener; a connected Wi-Fi counts as connected for the click
    // handlers and switches the battery icon to its Wi-Fi variant.
    private var wifiState = com.evrovan.teemo.translatepen.hardware.wifi.WifiState.WIFI_DISCONNECTED
    // Moves Bluetooth and battery callbacks onto the UI thread before they touch views.
    private val mainHandler = Handler(Looper.getMainLooper())
    private val bluetoothListener = object : ConnectStateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            logDebug(this, "onStateChange state=$state")
            // Stored before posting so that updateBattery, called inside the posted block, reads
            // this state rather than the previous one.
            bleState = state
            mainHandler.post {
                when(state){
                    State.STATE_DISCONNECTED ->{
                        hideConnectingLoading()
                        // After Bluetooth is lost, the battery row keeps the Wi-Fi icon if Wi-Fi
                        // is still up; a null battery leaves applyBatteryState to decide from the
                        // hardware version name alone.
                        if(wifiState == WifiState.WIFI_CONNECTED){
                            updateBattery(null, true)
                        }else{
                            updateBattery(null)
                        }
                        // Clearing the pending-update flag keeps the new-version badge hidden in
                        // updateStickNewVersion until the flag is set again.
                        App.instance?.hasUpdate = false
                        iv_home_stickversion_new.hide()
                        iv_home_spacelow.hide()
                    }
                    State.STATE_CONNECTING ->{
                        // The spinner hides every status view and stays until a battery read
                        // completes, a disconnect arrives, or Wi-Fi changes.
                        showConnectingLoading()
                    }
                    else ->{}
                }
            }
        }
    }


    // Fires when the Bluetooth manager completes; the cached level from batteryStatus is applied,
    // then the spinner is hidden.
    private val batteryListener = object : CompleteListener {
        override fun onComplete() {
            mainHandler.post{
                var newBattery = HardwareFacade.getBluetoothManager().batteryStatus.value?.level
                updateBattery(newBattery)
                hideConnectingLoading()
            }
        }
    }


    private val wifiListener = object : WifiStateListener {
        override fun onWifiStateChange(state: WifiState) {
            wifiState = state
            // Wi-Fi connected shows the battery row with the Wi-Fi icon whatever the Bluetooth
            // state, calling applyBatteryState directly so the connecting guard in updateBattery
            // is skipped.
            if(state == WifiState.WIFI_CONNECTED){
                var battery = HardwareFacade.getBluetoothManager().batteryStatus.value?.level
                applyBatteryState(battery, true)
                hideConnectingLoading()
            }else{
                hideConnectingLoading()
                // With Wi-Fi gone, a still-connected Bluetooth link keeps its battery level;
                // otherwise the view falls back to the not-connected or disconnected layout.
                if(bleState == State.STATE_CONNECTED){
                    var battery = HardwareFacade.getBluetoothManager().batteryStatus.value?.level
                    applyBatteryState(battery, false)
                }else{
                    applyBatteryState(null, false)
                }
                App.instance?.hasUpdate = false

                iv_home_stickversion_new.hide()
                iv_home_spacelow.hide()
            }
        }
    }


    // Rotation started on iv_home_connect_loading by showConnectingLoading and cleared by
    // hideConnectingLoading.
    private var loadingAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate)
    private var style = STYLE.dark
    init {
        // Inflating with attachToRoot true lets the synthetic view references used below resolve
        // against this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_home_stick, this, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // These three registrations are undone in onDetachedFromWindow, so a detached view gets no
        // callbacks that would touch its views.
        HardwareFacade.getBluetoothProxy().registerResultListener(bluetoothListener)
        HardwareFacade.getWifiProxy().addWifiStateListener(wifiListener)
        HardwareFacade.getBluetoothManager().addCompleteListener(batteryListener)
        // Applies the cached battery level at once rather than waiting for the next callback.
        val battery = HardwareFacade.getBluetoothManager().batteryStatus.value?.level
        updateBattery(battery)
        updateStickNewVersion()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        logDebug(this, "onDetachedFromWindow")
        HardwareFacade.getBluetoothProxy().unregisterResultListener(bluetoothListener)
        HardwareFacade.getWifiProxy().removeWifiStateListener(wifiListener)
        HardwareFacade.getBluetoothManager().removeCompleteListener(batteryListener)
    }

    // The battery row and the not-connected text follow one rule. With neither Bluetooth nor Wi-Fi
    // connected, they log a connection-intro click and open device picking. Otherwise they log the
    // device-settings ping and open the about page.
    fun setActivity(){
        val page = Page.tr_home.name
        rl_home_batterys.setOnClickListener {
            if (bleState != State.STATE_CONNECTED && WifiState.WIFI_CONNECTED != wifiState) {
                APIManager.getInstance().sendPingback(page, Tag.click_connection_intro.name, Op.click.name)
                HardwareFacade.getNavigator().jumpToPickActivity(context)
            } else {
                APIManager.getInstance().sendPingback(page, Tag.click_trpen_intro.name, Op.click.name)
                PingbackManager.getInstance(context).ping(page, Tag.open_home_device_setting.name)
                HardwareFacade.getNavigator().jumpToAbout(context)
            }
        }
        tv_home_noconnect.setOnClickListener {
            if (bleState != State.STATE_CONNECTED && WifiState.WIFI_CONNECTED !=  wifiState) {
                // Unlike the battery row, this path also sends the open_home_connect_device ping.
                PingbackManager.getInstance(context).ping(page, Tag.open_home_connect_device.name)
                APIManager.getInstance().sendPingback(page, Tag.click_connection_intro.name, Op.click.name)
                HardwareFacade.getNavigator().jumpToPickActivity(context)
            } else {
                APIManager.getInstance().sendPingback(page, Tag.click_trpen_intro.name, Op.click.name)
                PingbackManager.getInstance(context).ping(page, Tag.open_home_device_setting.name)
                HardwareFacade.getNavigator().jumpToAbout(context)
            }
        }
    }

    // Public entry for refreshing the battery area; isNet selects the Wi-Fi icon variants.
    public fun updateBattery(battery: Int?, isNet: Boolean = false){
        logDebug(this, "showBattery battery=$battery")
        // While Bluetooth is connecting, the battery value is ignored, so a level arriving
        // mid-connect does not replace the spinner.
        if (bleState == State.STATE_CONNECTING) {
            logDebug(this, "showBattery bleState=$bleState, noconnect:${tv_home_noconnect.isShown}, battery:${rl_home_batterys.isShown}")
            // While connecting, show the loading indicator only if no status view is visible yet
            if(tv_home_noconnect.visibility != View.VISIBLE && rl_home_batterys.visibility != View.VISIBLE){
                showConnectingLoading()
            }
        }else{
            applyBatteryState(battery, isNet)
        }
    }

    // A null battery with an empty hardwareVersion means no pen is known, so only the
    // not-connected text shows. A null battery with a known name shows the battery row: blank with
    // the enabled icon if connected or on Wi-Fi, otherwise labelled disconnected with the disabled
    // icon. A numeric level always shows the enabled row with blank text.
    private fun applyBatteryState(battery: Int?, isNet: Boolean) {
        val isConnected = HardwareFacade.getBluetoothProxy().connectionState == State.STATE_CONNECTED
        val name = HardwareFacade.getBluetoothProxy().hardwareVersion
        if(name.isEmpty()){
            tv_home_noconnect.show()
            rl_home_batterys.hide()
        }else{
            tv_home_noconnect.show()
            rl_home_batterys.hide()
        }
        if (battery == null) {
            if(name.isEmpty()) {
                tv_home_noconnect.show()
                rl_home_batterys.hide()
                setBatteryIcon(true, isNet)
            }else{
                tv_home_noconnect.hide()
                rl_home_batterys.show()
                if(isConnected ||isNet){
                    tv_home_batterys.text = ""
                    setBatteryIcon(true, isNet)
                    tv_home_batterys.setTextColor(Color.parseColor("#000000"))
                }else{
                    tv_home_batterys.text = TimeUtils.getString(R.string.disconnected)
                    tv_home_batterys.setTextColor(Color.parseColor("#908F9D"))
                    setBatteryIcon(false, isNet)
                }
            }
        } else {
            tv_home_noconnect.hide()
            rl_home_batterys.show()
            setBatteryIcon(true, isNet)
            tv_home_batterys.text = ""
            // The threshold is exclusive: a level of 19 gets the low-battery text color, while 20
            // gets the normal one.
            if (battery < 20) {
                tv_home_batterys.setTextColor(Color.parseColor("#FF3B30"))
            } else {
                tv_home_batterys.setTextColor(Color.parseColor("#000000"))
            }
        }
    }

    // enable picks normal versus disabled artwork and isNet picks the Wi-Fi counterpart, all
    // supplied by the compat config.
    private fun setBatteryIcon(enable :Boolean, isNet: Boolean){
        if(enable){
            iv_home_battery.setImageResource(if(isNet) HardwareFacade.getCompatConfig().getWifiNormalImage()else HardwareFacade.getCompatConfig().getNormalImage())
        }else{
            iv_home_battery.setImageResource(if(isNet) HardwareFacade.getCompatConfig().getWifiEnableImage() else HardwareFacade.getCompatConfig().getUnEnabledImage())
        }
    }

    // Stops the rotation before hiding the container; it does not restore any status view itself.
    private fun hideConnectingLoading() {
        logDebug(this, "hideConnectingLoading")
        (iv_home_connect_loading as View).clearAnimation()
        ll_home_connecting.hide()
    }

    // Hides every status view, badges included, so that only the spinner is visible; the
    // visibility check in updateBattery depends on this.
    private fun showConnectingLoading() {
        logDebug(this, "showConnectingLoading")
        ll_home_connecting.show()
        (iv_home_connect_loading as View).startAnimation(loadingAnimation)
        hideStatusViews()
    }

    // The new-version badge needs both the pending-update flag on App and a connected Bluetooth
    // link; Wi-Fi alone does not show it.
    public fun updateStickNewVersion(){
        logDebug(this, "showOrHideStickNewVersion hasNew=${App.instance?.hasUpdate}, bleState = $bleState")
        if((App.instance?.hasUpdate == true) && (bleState == State.STATE_CONNECTED ) ){
            iv_home_stickversion_new.show()
        }else{
            iv_home_stickversion_new.hide()
        }
    }

    private fun hideStatusViews() {
        tv_home_noconnect.hide()
        rl_home_batterys.hide()
        iv_home_stickversion_new.hide()
        iv_home_spacelow.hide()
    }

    fun  setOtgVisible(visible: Boolean){
        if(visible){
            iv_home_otg.show()
        }else{
            iv_home_otg.hide()
        }
    }
    // The space-low badge is also hidden by disconnects, by Wi-Fi loss and by
    // showConnectingLoading, so callers may need to set it again afterwards.
    fun  setSpaceLowVisible(visible: Boolean){
        if(visible){
            iv_home_spacelow.show()
        }else{
            iv_home_spacelow.hide()
        }
    }

}
