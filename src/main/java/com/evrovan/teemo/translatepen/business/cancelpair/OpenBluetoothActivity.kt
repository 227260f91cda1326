/*
 * Shows a screen asking the user to turn on Bluetooth, with a button to the system Bluetooth
 * settings and a close icon. It watches BlueManager's scanResultLiveData, and when that becomes
 * true it opens PickActivity and finishes. The isStart flag from the launch intent is passed on to
 * PickActivity. False and null values are ignored.
 */
package com.evrovan.teemo.translatepen.business.cancelpair

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.PickActivity

class OpenBluetoothActivity :BaseActivity() {
    companion object IntentBuilder {
        /**
         * Stores isStart under the same "isStart" key that onCreate reads back.
         */
        fun createIntent(context :Context, isStart: Boolean = false):Intent{
            val intent = Intent(context, OpenBluetoothActivity::class.java)
            intent.putExtra("isStart", isStart)
            return intent
        }
    }

    var started = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancelpair)
        setStatusBar(-1, "light")
        intent.apply {
            // A missing extra falls back to false.
            started = getBooleanExtra("isStart", false)
        }
        findViewById<TextView>(R.id.btn_blt_setting).setOnClickListener({
            startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        })
        findViewById<ImageView>(R.id.iv_tlt_close).setOnClickListener({
            finish()
        })
        // Updates arrive only while this activity is active and stop once it is destroyed.
        BlueManager.getInstance().scanResultLiveData.observe(this, Observer {
            it?.let { connected ->
                when(connected) {
                    true -> {
                        startActivity(PickActivity.buildIntent(this@OpenBluetoothActivity, started))
                        // Finishing right after the launch keeps this screen off the back stack.
                        finish()
                    }
                    false -> {

                    }
                }
            }
        })
    }
}
