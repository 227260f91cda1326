/*
 * Interests detail browser screen. It shows a right header button labelled with the deposit record
 * string, which sends a pingback when tapped, and it sends a page pingback on every resume.
 */
package com.evrovan.teemo.translatepen.business.interests

import android.os.Bundle
import android.view.View

import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import kotlinx.android.synthetic.main.activity_common_browser.*

class InterestsDetailActivity : ActionHandledBrowserActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iv_header_right.visibility = View.VISIBLE
        iv_header_right.text = getString(R.string.deposit_record)
        iv_header_right.setOnClickListener {
            PingbackManager.getInstance(this).pingPage(Page.RightCentor,Tag.M_CZJLYMZX)
        }
    }

    // This fires on each return to the foreground, so every resume sends a separate page ping.
    override fun onResume() {
        super.onResume()
        PingbackManager.getInstance(this).pingPage(Page.RightCentor, Tag.M_QYXQYMZX)
    }
}
