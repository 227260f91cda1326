/*
 * Guide screen for turning the pen's Wi-Fi on or off. On each resume it reads WifiControlManager's
 * state to pick the connected or disconnected guide. It switches guides when BaseActivity reports
 * Wi-Fi connecting or disconnecting. Each guide sets the status icon, loads an animated GIF
 * through Glide, and sets the matching title and text. A disconnect notice and returnToHome both
 * send the user to HomeActivity on a fresh task.
 */
package com.evrovan.teemo.translatepen.business.wifitrans

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.wifi.WifiState
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.wifi.WifiControlManager
import kotlinx.android.synthetic.main.activity_wifi_transfer.*

/**
 * @describe：Wifi 传输 Activity
 */
class WifiTransferActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_transfer)
        setStatusBar(this, -1, "light")
        header_tv_title.text = getString(R.string.wifi_transfer)
        // The right header icon is hidden; the left one closes the screen.
        iv_header_right.hide()
        iv_header_left.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // The page ping is sent on every resume, not just the first.
        PingbackManager.getInstance(this).pingPage(Page.tr_device_manage_page, Tag.M_WFCSYMZX)
        // Rechecked on resume so the guide matches the current state after the screen was in the
        // background.
        if(WifiState.WIFI_CONNECTED == WifiControlManager.instance.state) {
            showConnectedGuide()
        }else{
            showDisconnectedGuide()
        }
    }

    // Connection callbacks from BaseActivity swap the guide while the screen is visible.
    override fun onWifiConnected() {
        super.onWifiConnected()
        showConnectedGuide()
    }

    override fun onWifiDisconnected() {
        super.onWifiDisconnected()
        showDisconnectedGuide()
    }

    // Replaces the base disconnect toast with a dialog whose only button leaves this screen.
    override fun showWifiDisconnectedToast() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.wifi_disconnected))
                .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        // CLEAR_TASK with NEW_TASK clears the back stack, so HomeActivity becomes
                        // the only activity.
                        startActivity(Intent(this@WifiTransferActivity, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                        finish()
                    }

                })
                .create()
                .show()
    }

    private fun showConnectedGuide(){
        iv_wifi_status.setBackgroundResource(R.drawable.ic_wifi_connected)
        Glide.with(this)
                .load(R.drawable.gif_close_wifi)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_teach)
        tv_teach_title.text = getString(R.string.how_to_close)
        tv_teach_content.text = getString(R.string.how_to_close_content)
    }

    private fun showDisconnectedGuide(){
        iv_wifi_status.setBackgroundResource(R.drawable.ic_wifi_not_connected)
        Glide.with(this)
                .load(R.drawable.gif_open_wifi)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(iv_teach)
        tv_teach_title.text = getString(R.string.how_to_open)
        tv_teach_content.text = getString(R.string.how_to_open_content)
    }
    // Extends the base behaviour by restarting HomeActivity on a cleared task and closing this
    // screen.
    override fun returnToHome()
    {
        super.returnToHome()
        startActivity(Intent(this, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }
}
