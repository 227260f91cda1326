/*
 * Presents the privacy menu, where each row opens another screen: the permission or device-info
 * activities, the agreement screen, or HelpActivity pointed at an HTML page bundled in the app
 * assets. onCreate sets up the header and then calls setupListeners, which also hides the agree
 * label when the user manager reports a privacy agree state of 0.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.help.HelpActivity
import com.evrovan.teemo.translatepen.manager.UserManager

/**
 *  隐私控制
 */
class PrivacySettingActivity : BaseActivity() {

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_setting)

        initHeader()

        setupListeners()
    }


    private fun initHeader() {

        setStatusBar(this, Color.WHITE, "light")

        val title = findViewById<TextView>(R.id.header_tv_title)
        title.text = getString(R.string.setting_sub_privacy)

        val imgRight = findViewById<ImageView>(R.id.iv_header_right)
        hide(imgRight)

        val bottomLine = findViewById<View>(R.id.header_bottom_line)
        hide(bottomLine)

        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            finish()
        }
    }

    private fun setupListeners() {
        // Any other value leaves tv_agree at its layout visibility. This runs once from onCreate,
        // so a change to the state while the screen is open shows only after it is recreated.
        if (UserManager.getInstance().getPrivacyAgreeState() == 0) {
            findViewById<TextView>(R.id.tv_agree).visibility = View.GONE
        }

        // The permission screen starts from a plain explicit intent, since PermissionActivity
        // offers no createIntent helper.
        findViewById<ConstraintLayout>(R.id.ll_privacy_permission).setOnClickListener { startActivity(Intent(this, PermissionActivity::class.java)) }

        findViewById<ConstraintLayout>(R.id.ll_privacy_userinfo).setOnClickListener { startActivity(PersonalInfoActivity.createIntent(this)) }

        // The first three document rows pass a title from string resources; the later rows leave
        // out the title and get HelpActivity's default argument.
        findViewById<ConstraintLayout>(R.id.ll_privacy_cooperation).setOnClickListener {
            startActivity(
                    HelpActivity.createIntent(this,
                            "file:///android_asset/thridPrivacy.html",
                            title = getString(R.string.setting_privacy_cooperation)))
        }

        findViewById<ConstraintLayout>(R.id.ll_privacy_personal_info).setOnClickListener {
            startActivity(
                    HelpActivity.createIntent(this,
                            "file:///android_asset/list_of_personal_information_collected.html",
                            title = getString(R.string.setting_privacy_personal_info)))
        }

        findViewById<ConstraintLayout>(R.id.ll_privacy_brief).setOnClickListener {
            startActivity(
                    HelpActivity.createIntent(this,
                            "file:///android_asset/privacy_policy_condensed_version.html",
                            title = getString(R.string.setting_privacy_brief)))
        }
        findViewById<ConstraintLayout>(R.id.ll_privacy_privacy).setOnClickListener {
            startActivity(HelpActivity.createIntent(this, "file:///android_asset/privacy.html"))
        }
        findViewById<ConstraintLayout>(R.id.ll_privacy_agreement).setOnClickListener {
            startActivity(HelpActivity.createIntent(this, "file:///android_asset/userPrivacy.html"))
        }
        findViewById<ConstraintLayout>(R.id.ll_privacy_children).setOnClickListener {
            startActivity(HelpActivity.createIntent(this, "file:///android_asset/childrenPrivacy.html"))
        }
        // This row opens a separate agreement-and-privacy screen rather than a single page.
        findViewById<ConstraintLayout>(R.id.ll_privacy_and_agreement).setOnClickListener {
            startActivity(SettingAgreementAndPrivacyActivity.createIntent(this))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
