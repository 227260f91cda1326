/*
 * Shows a failure screen whose title and body come from two intent extras written by
 * start/createIntent. Every way out (the header back icon, the retry button and the system back
 * key) opens CustomCaptureActivity and then finishes this screen. Callers should launch it through
 * start so that both extras are present when onCreate reads them after binding the views.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.qrcode.view.CustomCaptureActivity
import java.lang.ref.WeakReference

class BleAndQRCodeFailActivity : AppCompatActivity() {
    /**
     * The back icon and the retry button do the same thing. Each reopens the capture screen and
     * then calls finish, so backing out of the capture screen does not return here.
     */
    private val backClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            CustomCaptureActivity.start(this@BleAndQRCodeFailActivity)
            finish()
        }
    }

    private val retryClickListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            CustomCaptureActivity.start(this@BleAndQRCodeFailActivity)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_ble_and_qrcode_fail)
        setStatusBar(Color.WHITE, "light")

        val headerLeft = findViewById<ImageView>(R.id.iv_header_left)
        headerLeft.setOnClickListener(backClickListener)
        val retryButton = findViewById<TextView>(R.id.tv_fail_btn)
        retryButton.setOnClickListener(retryClickListener)
        val failTitle = findViewById<TextView>(R.id.tv_fail_title)
        failTitle.text = readTitle()
        val failContent = findViewById<TextView>(R.id.tv_fail_content)
        failContent.text = readContent()
    }

    /**
     * Reads the extra that createIntent stored under INTENT_KEY_TITLE. readContent does the same
     * for INTENT_KEY_CONTENT.
     */
    private fun readTitle(): String {
        return intent.getStringExtra(INTENT_KEY_TITLE)
    }

    private fun readContent(): String {
        return intent.getStringExtra(INTENT_KEY_CONTENT)
    }


    /**
     * System back also leads to the capture screen instead of the previous activity, matching the
     * two click listeners.
     */
    override fun onBackPressed() {
        CustomCaptureActivity.start(this)
        finish()
    }

    companion object {
        /**
         * These keys are shared by createIntent, which writes them, and by readTitle and
         * readContent, which read them. Renaming one side alone breaks the lookup.
         */
        private const val INTENT_KEY_TITLE = "intent_key_title"
        private const val INTENT_KEY_CONTENT = "intent_key_content"

        /**
         * Public entry point. It builds the intent with both extras and starts this screen from
         * the given activity while the weak reference still resolves.
         */
        fun start(activity: Activity, title: String, content: String) {
            val weakReferenceActivity = WeakReference<Activity>(activity)
            weakReferenceActivity.get()?.apply {
                startActivity(createIntent(this, title, content))
            }
        }

        private fun createIntent(activity: Activity, title: String, content: String): Intent {
            val intent = Intent(activity, BleAndQRCodeFailActivity::class.java)
            intent.putExtra(INTENT_KEY_TITLE, title)
            intent.putExtra(INTENT_KEY_CONTENT, content)
            return intent
        }
    }
}
