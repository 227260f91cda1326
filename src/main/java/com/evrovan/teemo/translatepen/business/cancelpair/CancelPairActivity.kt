/*
 * Screen with two exits: the to_settings button opens the system Bluetooth settings and closes
 * this screen, and the close icon only closes it.
 */
package com.evrovan.teemo.translatepen.business.cancelpair

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.ImageView
import com.evrovan.teemo.translatepen.R

class CancelPairActivity : AppCompatActivity() {
    companion object {
        /**
         * Only builds the Intent; the caller must pass it to startActivity.
         */
        fun start(context: Context) =  Intent(context, CancelPairActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancelpair)

        findViewById<Button>(R.id.to_settings).setOnClickListener {
            startActivity(Intent("android.settings.BLUETOOTH_SETTINGS"))
            finish()
        }

        findViewById<ImageView>(R.id.close).setOnClickListener {
            finish()
        }
    }
}
