/*
 * Shows the help and feedback screen. Each handled row sends a click pingback under the other-page
 * name, then opens the feedback, repair or user guide screen; the left header icon closes the
 * screen. onCreate sets up the header and shows the repair row only for the China locale. It also
 * attaches a hidden title gesture that shares the logs, keeping its count and cooldown in two
 * fields that last only as long as this activity instance.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.share.ShareHelper
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.help.RepairActivity
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.business.setting.view.FeedbackActivity
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.activity_help.*
import java.util.Locale

class HelpAndFeedbackActivity : BaseActivity(), View.OnClickListener {
    /**
     * A null view is ignored, and ids not listed here send no pingback and open nothing.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when (view.id) {
                R.id.cl_help_feedback -> {
                    APIManager.getInstance().sendPingback(
                            Page.tr_other_page.name,
                            Tag.click_device_feedback.name,
                            Op.click.name
                    )
                    startActivity(FeedbackActivity.newIntent(this))
                }
                R.id.cl_help_repair -> {//跳转到报修页面
                    APIManager.getInstance().sendPingback(
                            Page.tr_other_page.name,
                            Tag.click_device_repair.name,
                            Op.click.name
                    )
                    startActivity(RepairActivity.createIntent(this))
                }
                R.id.cl_help_guide -> {
                    APIManager.getInstance().sendPingback(
                            Page.tr_other_page.name,
                            Tag.click_guidance_using.name,
                            Op.click.name
                    )
                    // Opens the in-app browser with the user guide title as its label and a
                    // relative path carrying a fixed version query.
                    ActionHandledBrowserActivity.launch(
                            this, getString(R.string.setting_userguide),
                            "/record_app/help/?version=3.8.0"
                    )
                }
                R.id.iv_header_left -> {
                    finish()
                }
            }

        }
    }

    /**
     * Holds the end of the last cooldown, not the time of the last tap: ordinary taps leave it
     * unchanged, so while it is 0 every tap counts.
     */
    var lastClickTime: Long = 0
    var clickCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        setStatusBar(this, Color.WHITE, "light")
        header_tv_title.text = getString(R.string.heap_and_feedback)
        hide(iv_header_right)
        iv_header_left.setOnClickListener {
            finish()
        }
        // Only an exact match with Locale.CHINA shows the repair row, so any other locale,
        // including another Chinese region, hides it.
        if (LocaleUtil.currentLocale() != Locale.CHINA) {
            hide(cl_help_repair)
        } else {
            show(cl_help_repair)
        }
        // Tapping the title six times shares the logs, then pauses the counter for 30 seconds
        header_tv_title.setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime > 3000) {
                clickCount++
                if (clickCount == 6) {
                    ShareHelper.shareLogs(this)
                    // The mark is set 27 seconds ahead, so the 3000 ms check above fails until 30
                    // seconds after the sixth tap. Taps need not be quick: any six taps outside a
                    // cooldown trigger sharing.
                    lastClickTime = System.currentTimeMillis() + 27 * 1000
                    clickCount = 0
                }
            }
        }
    }
}
