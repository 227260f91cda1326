/*
 * A compound widget that shows the pen's Bluetooth link as a battery icon, a rotating "connecting"
 * spinner and a new-version dot. While attached, it listens for state changes through
 * TeemoService's stickManager.blueManager. Each change is stored in bleState, and the matching
 * view update is posted to the main looper. The battery and dot methods read bleState, so that
 * field decides what is shown. Clicks work only after setActivity has been called; detaching
 * clears the listener, so setActivity must be called again after the view is reattached.
 */
package com.evrovan.teemo.translatepen.common.view

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.bluetooth.State.STATE_CONNECTED
import com.evrovan.teemo.bluetooth.State.STATE_CONNECTING
import com.evrovan.teemo.bluetooth.State.STATE_DISCONNECTED
import com.evrovan.teemo.bluetooth.StateListener
import com.evrovan.teemo.log.util.STYLE
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.log.util.getBatteryImageRes
import com.evrovan.teemo.k.util.hide
import com.evrovan.teemo.k.util.show
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity
import com.evrovan.teemo.translatepen.business.home.view.PickActivity
import com.evrovan.teemo.translatepen.business.setting.view.DeviceInfoActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ShorthandActivity
import com.evrovan.teemo.translatepen.manager.TeemoService

class StickView : LinearLayout {
    /**
     * Set to dark in the constructor; setBgStyle changes it, and showBattery passes it to
     * getBatteryImageRes to pick the icon variant.
     */
    private lateinit var bgStyle: STYLE

    constructor(context: Context) : this(context, null)

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_stick, this, true)

        // This animation is reused each time showConnectingLoading starts the spinner.
        loadingAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate)

        bgStyle = STYLE.dark
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pairs with the unregister in onDetachedFromWindow, so a detached view gets no callbacks.
        TeemoService.getInstance().stickManager.blueManager.registerBluetoothState(listener)
        // batteryData.value may be null, and the null is passed straight into showBattery.
        showBattery(TeemoService.getInstance().stickManager.batteryData.value)
        showOrHideStickNewVersion()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        d("onDetachedFromWindow")
        TeemoService.getInstance().stickManager.blueManager.unregisterBluetoothState(listener)

        findViewById<ImageView>(R.id.iv_stick).setOnClickListener(null)
    }


    /**
     * Stays DISCONNECTED until the first callback arrives; it is written on the callback thread
     * and read by click handling and the posted UI updates.
     */
    var bleState: State = STATE_DISCONNECTED
    val innerHandler = Handler(Looper.getMainLooper())

    private val listener = object : StateListener {
        override fun onStateChange(device: BluetoothDevice?, state: State) {
            // Stored before posting, so showBattery and showOrHideStickNewVersion inside the
            // runnable see this state or a later one.
            bleState = state
            d("onStateChange state=$state")
            // Bluetooth callbacks may arrive off the main thread; update views there
            innerHandler.post(Runnable {
                when (state) {
                    STATE_DISCONNECTED -> {
                        hideConnectingLoading()
                        showBattery(null)
                        // Clearing the flag keeps the dot hidden after a reconnect until something
                        // sets the flag again.
                        App.app?.hasNewVersion = false
                        showOrHideStickNewVersion()
                    }
                    STATE_CONNECTING -> {
                        showConnectingLoading()
                    }
                    STATE_CONNECTED -> {
                        // Drawn while bleState is CONNECTED, so the icon guard in showBattery lets
                        // it through.
                        showBattery(TeemoService.getInstance().stickManager.batteryData.value)
                        hideConnectingLoading()
                        showOrHideStickNewVersion()
                    }
                    else -> {
                    }
                }

            })

        }
    }

    fun setBgStyle(s: STYLE) {
        bgStyle = s
        // Only light gets the light dot; every other style falls back to dark.
        if(s == STYLE.light){
            findViewById<ImageView>(R.id.iv_stickversion_new).setImageResource(R.drawable.shape_stick_new_light)
        }else{
            findViewById<ImageView>(R.id.iv_stickversion_new).setImageResource(R.drawable.shape_stick_new_dark)
        }
        // Redraws the battery icon at once so it matches the new style.
        showBattery(TeemoService.getInstance().stickManager.batteryData.value)
    }

    fun setActivity(activity: AppCompatActivity) {
        findViewById<ImageView>(R.id.iv_stick).setOnClickListener({
            // The page name only labels the analytics ping.
            val page = when (activity) {
                is ChatActivity -> Page.tr_translate_dialog.name
                is ShorthandActivity -> Page.tr_shorthand.name
                else -> Page.tr_home.name
            }
            // For example, while CONNECTING the test is true, so the click opens PickActivity
            // instead of DeviceInfoActivity.
            if (bleState != STATE_CONNECTED) {
                APIManager.getInstance().sendPing(page, Tag.click_connection_intro.name, Op.click.name)
                activity.startActivity(PickActivity.buildIntent(activity, false))
            } else {
                APIManager.getInstance().sendPing(page, Tag.click_trpen_intro.name, Op.click.name)
                activity.startActivity(DeviceInfoActivity.createIntent(activity))
            }
        })
    }


    private lateinit var loadingAnim: Animation


    fun showBattery(battery: Int?) {
        d("showBattery battery=$battery")
        // While connecting, the icon stays hidden by hideBattery, so a battery update cannot bring
        // it back until the state changes.
        if (bleState != STATE_CONNECTING) findViewById<ImageView>(R.id.iv_stick).show()
        if (bleState != STATE_CONNECTING) {

            findViewById<ImageView>(R.id.iv_stick).setImageResource(getBatteryImageRes(battery, bgStyle))
        }
    }

    fun hideConnectingLoading() {
        d("hideConnectingLoading")
        // Stops the rotation started in showConnectingLoading before the container is hidden.
        findViewById<ImageView>(R.id.iv_connect_loading).clearAnimation()

        val ll = findViewById<LinearLayout>(R.id.ll_connecting)
        ll.hide()
    }

    fun showConnectingLoading() {
        d("showConnectingLoading")
        val ll = findViewById<LinearLayout>(R.id.ll_connecting)
        ll.show()
        findViewById<ImageView>(R.id.iv_connect_loading).startAnimation(loadingAnim)
        // The battery icon and dot disappear while the spinner shows, and the next call keeps the
        // dot hidden because bleState is not CONNECTED.
        hideBattery()
        showOrHideStickNewVersion()
    }


    fun showOrHideStickNewVersion() {
        val hasNew = App.app?.hasNewVersion
        d("showOrHideStickNewVersion hasNew=$hasNew, bleState = ${bleState}")
        // A null App.app gives null here, and null counts as having no new version.
        if (hasNew == true && bleState == STATE_CONNECTED) {
            findViewById<ImageView>(R.id.iv_stickversion_new).show()
        } else {
            findViewById<ImageView>(R.id.iv_stickversion_new).hide()
        }
    }


    private fun hideBattery() {
        findViewById<ImageView>(R.id.iv_stick).hide()
        findViewById<ImageView>(R.id.iv_stickversion_new).hide()
    }

}
