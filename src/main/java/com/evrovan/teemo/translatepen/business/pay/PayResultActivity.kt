/*
 * Shows the outcome of a payment as either a success or a failure screen, chosen from two intent
 * extras. Callers open it through start, which writes the extras that onCreate reads back. Both
 * fields must be filled before bindResultViews runs, because every view choice depends on them.
 * The single button only closes the screen, and onResume reports a page view tagged by the
 * outcome.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.pingback.PingbackManager

class PayResultActivity : BaseActivity() {

    private var failMsg: String = ""
    private var isSuccess: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_result)
        setStatusBar(this, Color.WHITE, "light")

        failMsg = intent.getStringExtra(INTENT_KEY_FAIL_MSG)
        // A missing success flag defaults to true, so an intent without it shows the success
        // screen.
        isSuccess = intent.getBooleanExtra(INTENT_KEY_IS_SUCCESS, true)

        setupHeader()
        bindResultViews()

    }

    companion object {
        private const val INTENT_KEY_FAIL_MSG: String = "intent_key_fail_msg"
        private const val INTENT_KEY_IS_SUCCESS: String = "intent_key_is_success"

        /**
         * An empty customizeFailMsg is allowed: the failure screen then falls back to the
         * please_re_buy text.
         */
        fun start(activity: Activity, isSuccess: Boolean, customizeFailMsg: String) {
            val intent = Intent(activity, PayResultActivity::class.java)
            intent.putExtra(INTENT_KEY_FAIL_MSG, customizeFailMsg)
            intent.putExtra(INTENT_KEY_IS_SUCCESS, isSuccess)
            activity.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back to this screen sends the page pingback again,
        // with one tag for success and another for failure.
        PingbackManager.getInstance(this).pingPage(Page.ChargePage,if (isSuccess) Tag.M_SCKZFCGYMZX else Tag.M_SCKZFSBYMZX)
    }

    private fun setupHeader() {
        findViewById<TextView>(R.id.header_tv_title)?.setText(R.string.title_pay_result)
        findViewById<View>(R.id.iv_header_left)?.setOnClickListener { finish() }
    }

    private fun bindResultViews() {
        findViewById<TextView>(R.id.main_text)?.apply { text = getString(if (isSuccess) R.string.pay_success else R.string.pay_fail_1) }
        findViewById<TextView>(R.id.sub_text)?.apply {
            // On success the sub line is blank. On failure it shows failMsg, or please_re_buy when
            // failMsg is empty.
            text = if (isSuccess)  "" else   if (TextUtils.isEmpty(failMsg)) getString(R.string.please_re_buy) else failMsg
        }

        findViewById<ImageView>(R.id.result_icon)?.apply { setImageResource(if (isSuccess) R.drawable.ic_pay_success else R.drawable.ic_pay_fail_center_h) }
        findViewById<TextView>(R.id.check_btn)?.apply {
            text = getString(if (isSuccess) R.string.know else R.string.retry_buy)
            // Both outcomes only finish this screen. The retry_buy label on failure starts no new
            // purchase here.
            setOnClickListener { finish() }
        }
    }

}
