/*
 * Shows the outcome of an order payment. onCreate reads the order and a success flag from the
 * launching intent, then fills the header and the result text, icon and button from that flag.
 * onResume reports a page view whose tag depends on the flag. The button opens the order detail
 * page for the same order and closes this screen.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.pingback.PingbackManager

class TransOrderPayResultActivity : BaseActivity() {

    companion object {
    }

    /**
     * Defaults to true, and onCreate overwrites it from intent_key_is_success, which also falls
     * back to true when the extra is absent; a launch without the flag therefore shows the success
     * screen.
     */
    private var isSuccess = true
    private lateinit var orderInfo:SimpleOrderInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_result)
        setStatusBar(this, Color.WHITE, "light")
        // Both extras must be read before setupResultViews runs, because that method branches on
        // isSuccess and its button captures orderInfo.
        orderInfo = intent.getParcelableExtra("intent_key_order_info")
        isSuccess = intent.getBooleanExtra("intent_key_is_success", true)
        setupHeader()
        setupResultViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen reports the page again; success and
        // failure report different tags.
        PingbackManager.getInstance(this).pingPage(Page.OrderPayResult, if (isSuccess) Tag.M_ZFCGYMZX else Tag.M_ZFSBYMZX)
    }

    private fun setupHeader(){
        val title = findViewById<TextView>(R.id.header_tv_title)
        title ?.setText(R.string.title_pay_result)
        val back = findViewById<View>(R.id.iv_header_left)
        back ?.setOnClickListener {
            this@TransOrderPayResultActivity.finish()
        }
    }

    /**
     * Every view is looked up with a safe call, so a layout missing one of these ids leaves that
     * part unset instead of failing.
     */
    private fun setupResultViews(){
        val tvMainTip = findViewById<TextView>(R.id.main_text)
        tvMainTip?.text = getString(
                if (isSuccess) {
                    R.string.pay_success_start_transfer
                } else {
                    R.string.pay_fail
                }
        )
        val tvSubTip = findViewById<TextView>(R.id.sub_text)
        tvSubTip?.text = getString(
                if (isSuccess) {
                    R.string.please_check_order_detail
                } else {
                    R.string.please_retry_in_order_detail_page
                }
        )
        val ivIcon = findViewById<ImageView>(R.id.result_icon)
        ivIcon?.setImageResource(
                if (isSuccess) {
                    R.drawable.ic_pay_success
                } else {
                    R.drawable.ic_pay_fail_center_h
                }
        )

        val TvBtn = findViewById<TextView>(R.id.check_btn)
        TvBtn?.text = getString(R.string.check_order_detail)
        TvBtn?.setOnClickListener {
            // The detail page is started before finish(), and the click is reported only after
            // both calls.
            OrderDetailActivity.start(this, orderInfo)
            finish()
            PingbackManager.getInstance(this).pingPage(Page.OrderPayResult, Tag.M_DJCKDDXQAN)
        }
    }
}
