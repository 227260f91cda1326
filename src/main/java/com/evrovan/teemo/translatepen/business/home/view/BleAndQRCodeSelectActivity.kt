/*
 * Lets the user choose between pairing through PickActivity and scanning through
 * CustomCaptureActivity. It reports back to its caller with result code 100 and isconnected=true
 * when a connection is established. Results are routed by request code in onActivityResult, and
 * the screen finishes there whatever the outcome, so each visit covers a single attempt.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.widget.TextView
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.qrcode.view.CustomCaptureActivity
import com.evrovan.teemo.translatepen.hardware.bluetooth.State

class BleAndQRCodeSelectActivity : AppCompatActivity() {

    private val connectClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Request code 100 routes the picker's result into the first branch of
            // onActivityResult.
            startActivityForResult(PickActivity.buildIntent(this@BleAndQRCodeSelectActivity, false), 100)
        }
    }

    private val qrCodeClickListener = object : View.OnClickListener{
        override fun onClick(v: View?) {
            CustomCaptureActivity.start(this@BleAndQRCodeSelectActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_ble_and_qrcode)
        setStatusBar(Color.WHITE, "light")

        val tvQrCode = findViewById<TextView>(R.id.tv_qr_code)
        tvQrCode.setOnClickListener(qrCodeClickListener)
        val tvBleConnect = findViewById<TextView>(R.id.tv_ble_connect)
        tvBleConnect.setOnClickListener(connectClickListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 100) {
            // For c1_max the picker's returned extras are ignored and BlueManager's connection
            // state decides. Other models rely on the isconnected extra. For example, if the
            // picker returns isconnected=true for tr2, that same intent is forwarded with result
            // 100.
            val deviceName = PenModelHelper.toDeviceModelName(BlueManager.getInstance().deviceName)
            if("c1_max" == deviceName) {
                notifyConnectedResult()
            } else {
                var isConnect = intent?.getBooleanExtra("isconnected", false)
                if (isConnect == true) {
                    setResult(100, intent)
                }
            }
        } else if (requestCode == 49374) {
            notifyConnectedResult()
        }
        // Runs for every request code, including unmatched ones, so the caller gets no result
        // unless a branch above set one.
        finish()
    }

    /**
     * Sets result 100 with isconnected=true only when BlueManager reports STATE_CONNECTED.
     * Otherwise nothing is set here.
     */
    private fun notifyConnectedResult() {
        if (BlueManager.getInstance().connectionState == State.STATE_CONNECTED) {
            val returnIntent = Intent()
            returnIntent.putExtra("isconnected", true)
            setResult(100, returnIntent)
        }
    }

    companion object {
        /**
         * Builds the launch intent with the generation string, which may be null, as an extra.
         */
        fun createIntent(context: android.content.Context, generation: String?) =
                Intent(context, BleAndQRCodeSelectActivity::class.java).putExtra("generation", generation)
    }
}
