/*
 * Runs a first-time setup guide for a pen device and leads the user toward connecting it. onCreate
 * reads the "generation" extra and uses it to choose which intro animation, power image and labels
 * to show, and to decide where the next buttons lead. Connection screens are started with request
 * code 100 and report back through onActivityResult. When that result says the pen is connected,
 * the guide panel is replaced by a success panel that plays a looping video and names the
 * configured pen.
 */
package com.evrovan.teemo.translatepen.business.guide

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AlphaAnimation

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.serverSetting
import com.evrovan.teemo.translatepen.business.cancelpair.OpenBluetoothActivity
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.business.home.view.BleAndQRCodeSelectActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.home.view.PickActivity
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.activity_guide.*

import java.util.Locale

class GuideActivity : AppCompatActivity() {


    companion object {

        /**
         * onCreate reads this key into a non-null field, so every caller has to supply a
         * generation string.
         */
        fun createIntent(context: Context, generation: String): Intent {
            return Intent(context, GuideActivity::class.java).apply {
                putExtra("generation", generation)
            }
        }
    }

    /**
     * Assigned once in onCreate; the values it is compared against are "c1", "tr2", "c1_pro",
     * "c1_max" and "c2_525", and any other value falls through to the default paths.
     */
    private lateinit var generation : String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        setStatusBar(-1, "light")
        generation = intent.getStringExtra("generation")

        // "c1_max" opens the BLE/QR selection screen for a result, and "c2_525" goes straight to
        // the Bluetooth check. Every other value, for example "c1", swaps the intro panel for the
        // power-on panel, where bt_next then runs the Bluetooth check.
        bt_next_anim.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (generation == "c1_max") {
                    var intent  = BleAndQRCodeSelectActivity.createIntent(this@GuideActivity, generation)
                    startActivityForResult(intent, 100)
                } else if (generation == "c2_525") {
                    proceedToBluetoothCheck()
                } else {
                    cl_guide_know.hide()
                    cl_guide_open.show()
                }
            }
        })
        // The success panel stays hidden until onActivityResult receives a connected result.
        cl_success.hide()
        iv_guide_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })

        bt_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                proceedToBluetoothCheck()
            }

        })

        // Finishes first so the guide is not left on the back stack under the home screen.
        bt_done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
                startActivity(HomeActivity.createIntent(this@GuideActivity))
            }

        })

        tv_question.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The help base address comes from serverSetting, which is given a default, and
                // the FAQ page path is appended to it.
                startActivity(HelpActivity.createIntent(this@GuideActivity,serverSetting("https://help.pen-vendor.example") + "/web/tr2faq/tr2_faqlist.html"))

            }

        })

        // The fade-in waits 1.5 s and then runs for 3 s, so the button is fully opaque 4.5 s after
        // it starts; fillAfter keeps it at full opacity once the animation ends.
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 3000
        animation.fillAfter = true
        animation.startOffset = 1500
        bt_next_anim.startAnimation(animation)

        // Only "c1" and "tr2" load a different animation file for the China locale; the other
        // generations load the same file in both branches. An unrecognised generation sets no
        // animation or image here.
        if (generation=="c1"){
            tv_label_stick_guide.text =getString(R.string.to_know_pen)
            tv_label_open_stick.text = getString(R.string.to_open_pen)
            if (LocaleUtil.currentLocale()== Locale.CHINA) {
                la_anim_know_c1.setAnimation("data_c1_know.json")
            }else{
                la_anim_know_c1.setAnimation("data_c1_know_en.json")

            }
            la_anim_know_c1.playAnimation()
            la_anim_know_c1.show()
            la_anim_know_c1pro.hide()
            la_anim_know_tr2.hide()
            Glide.with(this)
                    .load(R.drawable.img_c1_power)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_stick)
            tv_label2_open_stick.text = getString(R.string.open_pen_tip)
        }else if (generation=="tr2"){
            if (LocaleUtil.currentLocale()== Locale.CHINA) {
                la_anim_know_tr2.setAnimation("data_tr2_know.json")
            }else{
                la_anim_know_tr2.setAnimation("data_tr2_know_en.json")
            }
            la_anim_know_tr2.playAnimation()

            // This branch changes no visibility, so the tr2 view keeps whatever visibility the
            // layout gives it.
            Glide.with(this)
                    .load(R.drawable.img_tr2_power)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_stick)
        }else if (generation=="c1_pro"){
            if (LocaleUtil.currentLocale()== Locale.CHINA) {
                la_anim_know_c1pro.setAnimation("data_c1pro_know.json")
            }else{
                la_anim_know_c1pro.setAnimation("data_c1pro_know.json")

            }
            la_anim_know_c1pro.playAnimation()
            la_anim_know_c1pro.show()
            la_anim_know_tr2.hide()
            la_anim_know_c1.hide()
            // The c1_pro guide uses the c2 power image and the c2 power-on tip.
            Glide.with(this)
                    .load(R.drawable.img_c2_power)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_stick)
            tv_label2_open_stick.text = getString(R.string.open_pen_c2_tip)

        }else if (generation=="c1_max"){
            if (LocaleUtil.currentLocale()== Locale.CHINA) {
                la_anim_know_d1.setAnimation("learn_c1max.json")
            }else{
                la_anim_know_d1.setAnimation("learn_c1max.json")

            }
            la_anim_know_d1.playAnimation()
            la_anim_know_d1.show()
        }else if (generation=="c2_525"){
            if (LocaleUtil.currentLocale()== Locale.CHINA) {
                la_anim_know_c2.setAnimation("data_c2_know.json")
            }else{
                la_anim_know_c2.setAnimation("data_c2_know.json")

            }
            la_anim_know_c2.playAnimation()
            la_anim_know_c2.show()
        }
        logDebug("GuideActivity onCreate")
        // The video URI is set only in onActivityResult, so this listener starts and loops
        // playback once that video is prepared.
        gif_connect_success.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(player: MediaPlayer) {
                this@GuideActivity.logDebug("GuideActivity setOnPreparedListener onPrepared")

                player.start()
                player.setLooping(true)
            }

        })
    }


    /**
     * Both the BLE/QR selection screen and PickActivity use request code 100. The result code is
     * ignored, and a null data intent or a missing "isconnected" flag leaves the guide unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode==100){
            logDebug("GuideActivity onActivityResult")

            if (data?.getBooleanExtra("isconnected", false) == true) {
                cl_guide_open.hide()
                cl_success.show()
                try {
                    // The video resource id and display name come from the current pen config. On
                    // an OutOfMemoryError the same calls are retried once after logging, and a
                    // second error is not caught.
                    gif_connect_success.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + PenConfigFactory.createConfig().subConfig.videoRes))
                    tv_success_desc.text = getString(R.string.deviceselect_device_welcome, PenConfigFactory.createConfig().displayName)
                } catch (e: OutOfMemoryError) {
                    var msg = e.localizedMessage
                    logError(msg)
                    gif_connect_success.setVideoURI(Uri.parse("android.resource://" + packageName + "/" + PenConfigFactory.createConfig().subConfig.videoRes))
                    tv_success_desc.text = getString(R.string.deviceselect_device_welcome, PenConfigFactory.createConfig().displayName)
                }

            }
        }
    }

    /**
     * Closes the guide directly, the same as the back arrow.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * A missing adapter, meaning the device has no Bluetooth, and a disabled adapter both open
     * OpenBluetoothActivity without expecting a result. Only an enabled adapter opens PickActivity
     * with code 100, so only that path can bring a connection result back here.
     */
    private fun proceedToBluetoothCheck() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            startActivity(Intent(this, OpenBluetoothActivity::class.java))
        } else {
            if (bluetoothAdapter.isEnabled) {
                startActivityForResult(Intent(this, PickActivity::class.java), 100)
            } else {
                startActivity(Intent(this, OpenBluetoothActivity::class.java))

            }
        }
    }
}
