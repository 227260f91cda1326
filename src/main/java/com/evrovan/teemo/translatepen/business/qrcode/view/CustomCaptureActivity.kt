/*
 * Hosts a QR-code scanner that binds a pen from a scanned code. A decoded string goes from
 * QrCodeCaptureManager through ScanCallback2 onto the UI thread, where parseContent splits it into
 * the "s" and "t" values. A valid pair goes to BlueManager, which starts a 30-second timeout and
 * waits. StickManager's live value then ends the screen: 0 finishes it, and any other non-null
 * value opens the failure screen. If no value arrives in time, timeoutRunnable reports the failure
 * instead, and each lifecycle callback is forwarded to the scanner.
 */
package com.evrovan.teemo.translatepen.business.qrcode.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.common.base.Splitter
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.home.view.BleAndQRCodeFailActivity
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.manager.StickManager
import java.lang.ref.WeakReference

class CustomCaptureActivity : AppCompatActivity() {

    private var scanner: QrCodeCaptureManager? = null
    private var barcodeView: DecoratedBarcodeView? = null
    /**
     * Bound to the main looper, so timeoutRunnable runs on the UI thread and can be cancelled from
     * the observer and from onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())
    // The QR bind's outcome (VirtualStickManager.batteryLevel, as the first version names it; the battery reading is
    // batteryData): StickManager.connectC1Max posts the pen's handshake status to it.
    private val liveData = StickManager.getInstance().batteryLevel
    private val scanCallback = ScanCallback2(this)
    /**
     * Runs only if no bind outcome arrives within 30 seconds of a valid scan being handed to
     * BlueManager.
     */
    private val timeoutRunnable = Runnable {
        BlueManager.getInstance().onBleAndQRCodeFail("")
        BleAndQRCodeFailActivity.start(this, getString(R.string.ble_and_qr_code_fail_title_not_found), getString(R.string.ble_and_qr_code_fail_content_not_found))
        finish()
    }

    private fun observeScanState() {
        // An outcome left from a connect before this screen opened is not this scan's.
        liveData.value = null
        // The observer follows this activity's lifecycle. Null is skipped because each handled
        // outcome is reset to null. Both branches cancel the timeout so the not-found screen
        // cannot also open.
        liveData.observe(this, Observer<Int> {
            logDebug("observeNotPass $it")
            if (it == null) return@Observer
            if (it == 0) {
                handler.removeCallbacks(timeoutRunnable)
                liveData.postValue(null)
                finish()
            } else {
                handler.removeCallbacks(timeoutRunnable)
                liveData.postValue(null)
                BleAndQRCodeFailActivity.start(this, getString(R.string.ble_and_qr_code_fail_title_expire), getString(R.string.ble_and_qr_code_fail_content_expire))
                finish()
            }
        })
    }


    /**
     * Accepts two layouts. A string with "i#" and "/" is read as two base-90 numbers split at the
     * last "/". Any other string is read as a query string after the first "?"; with no "?",
     * indexOf gives -1, so the whole string is parsed. Returns null for null or empty input.
     */
    private fun parseContent(data: String?): Map<String, String?>? {
        if (data.isNullOrEmpty()) return null
        if (data!!.contains("i#") && data.contains("/")) {
            val firstStart = data.indexOf("#") + 1
            val firstEnd = data.lastIndexOf("/")
            // For example, "a/bi#c" has its last "/" at 1 and its first "#" at 4, so the span
            // would be inverted.
            if (firstEnd < firstStart) return null
            val middle = data.substring(firstStart, firstEnd)
            val bottomStart = firstEnd + 1
            val bottomEnd = data.length
            val bottom = data.substring(bottomStart, bottomEnd)
            var result = HashMap<String, String>()
            result["s"] = decodeBase(middle)
            // For example, "i#12/34" gives middle "12" and bottom "34". If those characters sit at
            // table indices 1, 2 and 3, 4, then s is 1*90+2 = "92" and t is 3*90+4 = 274, padded
            // to "00000274".
            result["t"] = padZero(decodeBase(bottom),8)
            return result
        } else {
            try {
                val start = data.indexOf("?") + 1
                val end = data.length
                val map = data.substring(start, end)
                // Guava's map splitter throws IllegalArgumentException on an entry without "=" or
                // on a repeated key, and the catch turns that into null.
                return Splitter.on("&").withKeyValueSeparator("=").split(map)
            } catch (e: Exception) {
                return null
            }
        }
    }

    /**
     * Left-pads with zeros up to the given length, for example ("274", 8) gives "00000274".
     * Strings that are already long enough come back unchanged.
     */
    private fun padZero(source:String,length:Int):String{
        if(source.length >= length)return source
        val padding = StringBuffer()
        (1..length - source.length).forEach {
            padding.append("0")
        }
        return padding.toString()+source
    }

    // Decodes a number written in base 90 with the table below as digits
    private fun decodeBase(base: String): String {
        val base64Table = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_!$%&'()*+,.:;<=>?@[]^`{|}~\""
        var result = 0.toLong()
        // Each character adds its table index times 90 raised to its place from the right. A
        // character not in the table has index -1 and subtracts its place value.
        base.forEachIndexed({ index, char ->
            result += base64Table.indexOf(char) * Math.pow(90.toDouble(), (base.length - index - 1).toDouble()).toLong()
        })
        return result.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_zxing_layout)
        this.setStatusBar(Color.WHITE, "light")
        initHeader()
        // The listener is attached before decode() starts scanning. observeScanState runs last,
        // after the scanner is wired up.
        barcodeView = findViewById<View>(R.id.zxing_barcode_scanner) as DecoratedBarcodeView

        setupCameraErrorListener()

        scanner = QrCodeCaptureManager(this, barcodeView!!)
        scanner!!.setResultListener(scanCallback)
        scanner!!.initializeFromIntent(intent, savedInstanceState)
        scanner!!.decode()

        observeScanState()
    }

    private fun setupCameraErrorListener() {
        barcodeView?.barcodeView?.addStateListener(object : CameraPreview.StateListener {
            // Any camera failure ends the screen with the camera-permission message.
            override fun cameraError(error: Exception?) {
                toast(getString(R.string.phone_record_permission_camera))
                finish()
            }

            override fun previewStarted() {
            }

            override fun previewSized() {
            }

            override fun previewStopped() {
            }

            override fun cameraClosed() {
            }
        })
    }

    private fun initHeader() {
        findViewById<View>(R.id.header).setBackgroundColor(resources.getColor(R.color.trans))
        findViewById<TextView>(R.id.header_tv_title).text= getString(R.string.qrcode_bind_trans_pen)
        findViewById<TextView>(R.id.header_tv_title).setTextColor(resources.getColor(R.color.white))
        findViewById<View>(R.id.header_bottom_line).hide()
        findViewById<ImageView>(R.id.iv_header_left).setImageResource(R.drawable.selector_arrow_left_white)
        // The back arrow only finishes this screen. onDestroy then reports the failure to
        // BlueManager.
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_qrcode_not_fint_my_device).setOnClickListener {
            ActionHandledBrowserActivity.launch(this,getString(R.string.setting_userguide),"/record_app/help/detail?id=1&level=100")
        }
    }




    /**
     * scanner is always assigned in onCreate before onResume or onPause can run, which is what the
     * non-null assertions rely on.
     */
    override fun onResume() {
        super.onResume()
        scanner!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        scanner!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The result listener is detached before the scanner is destroyed. onBleAndQRCodeFail is
        // called on every destroy, whatever the outcome was.
        scanner?.setResultListener(null)
        scanner?.onDestroy()
        handler.removeCallbacks(timeoutRunnable)
        BlueManager.getInstance().onBleAndQRCodeFail("")
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        scanner?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        scanner?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The barcode view gets first refusal of key presses, and unhandled keys fall through to
        // the default handling.
        return barcodeView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }


    /**
     * Holds the activity strongly, so results are delivered through the activity's scanner,
     * handler and parser.
     */
    class ScanCallback2(private var activity: CustomCaptureActivity) : QrCodeCaptureManager.ResultListener {

        override fun onResult(ret: String) {
            // runOnUiThread runs the task at once if already on the UI thread, and otherwise posts
            // it there.
            activity.runOnUiThread(ScanResultTask(ret))
        }

        inner class ScanResultTask(private var result: String) : Runnable {
            override fun run() {
                // Pauses scanning so no further codes are read while this one is handled.
                activity.scanner?.onPause()
                this@ScanCallback2.logDebug("scan result = $result")


                val map = activity.parseContent(result)
                val sn = map?.get("s")
                val token = map?.get("t")
                this@ScanCallback2.logDebug("scan decompress result sn:$sn, token:$token ")

                // Rejects a code when either value is missing or empty, or when PenModelHelper
                // does not accept the serial.
                if (sn.isNullOrEmpty() || token.isNullOrEmpty() || !PenModelHelper.isModel524(sn)) {
                    BleAndQRCodeFailActivity.start(activity, activity.getString(R.string.ble_and_qr_code_fail_title_avail), activity.getString(R.string.ble_and_qr_code_fail_content_avail))
                    activity.finish()
                } else {
                    val cl_custom_barcode_loading = activity.findViewById<ConstraintLayout>(R.id.cl_custom_barcode_loading)
                    cl_custom_barcode_loading.visibility = View.VISIBLE
                    BlueManager.getInstance().onBleAndQRCodeSuccess(sn,token)
                    // From here the screen stays open with the loading overlay until the live-data
                    // observer or the 30-second timeout finishes it.
                    activity.handler.postDelayed(activity.timeoutRunnable, 30 * 1000L)
                }
            }
        }
    }


    companion object {
        fun start(activity: Activity) {
            val weak = WeakReference(activity)
            weak.get()?.let {
                // Launches the scan through the ZXing integrator with this activity as the capture
                // screen, passing the SCAN_TYPE extra as given.
                val integrator = IntentIntegrator(it)
                integrator.setCaptureActivity(CustomCaptureActivity::class.java)
                integrator.addExtra("SCAN_TYPE", 2)
                integrator.initiateScan()
            }
        }
    }

}
