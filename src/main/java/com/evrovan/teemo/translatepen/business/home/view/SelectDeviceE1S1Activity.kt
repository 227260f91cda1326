/*
 * Shows a device-specific picture before pairing and sends the user on to the pick screen. Callers
 * build the intent with newIntent, which stores the device tag under "DEVICE_TAG". onCreate reads
 * that tag back to choose the image. The button starts PickActivity and closes this screen, so
 * going back does not return here.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R

class SelectDeviceE1S1Activity : AppCompatActivity() {

    companion object {
        /**
         * The tag is read back in onCreate under the same "DEVICE_TAG" key; only "S1" and "E2"
         * select their own images.
         */
        fun newIntent(context: Context, tag: String): Intent {
            val intent = Intent(context, SelectDeviceE1S1Activity::class.java)
            intent.putExtra("DEVICE_TAG", tag)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_e1_s1)
        setStatusBar(type = "light")

        val tag = intent.getStringExtra("DEVICE_TAG")
        // Any other tag, including a missing extra (null), falls through to the E1 image.
        val imgSelectS1 = when (tag) {
            "S1" -> R.drawable.img_select_s1
            "E2" -> R.drawable.img_select_e2
            else -> R.drawable.img_select_e1
        }
        findViewById<ImageView>(R.id.iv_select_device_img).setImageResource(imgSelectS1)

        findViewById<TextView>(R.id.tv_goto_pick).setOnClickListener {
            startActivity(PickActivity.buildIntent(this, true))
            // Finishing here drops this screen from the back stack once PickActivity has been
            // started.
            finish()
        }
    }

}
