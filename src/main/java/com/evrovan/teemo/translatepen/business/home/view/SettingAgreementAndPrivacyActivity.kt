/*
 * Settings screen that shows the agreement and privacy notice with key phrases in bold, plus a
 * quit button that logs the user out. onCreate sets up the header and calls setupAgreementText,
 * which wires the button to logout. logout refuses while a recording is active, paused or still
 * pending. Otherwise clearUserAndNotify wipes the stored user on a background thread, and its
 * callback resets the login status, closes every app task and ends the process.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.common.view.ButtonView
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.runInBackground
import com.evrovan.teemo.translatepen.util.SpanUtil

class SettingAgreementAndPrivacyActivity: BaseActivity() {

    companion object Launcher {
        fun createIntent(context: Context) = Intent(context, SettingAgreementAndPrivacyActivity::class.java)
    }

    /**
     * Lazy, so the database is first opened inside clearUserAndNotify's background block, its only
     * use here, rather than on the main thread.
     */
    val userDao: UserDao by lazy { MyDatabase.getInstance(application).userDao() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement_and_privacy_setting)
        setStatusBar(this, Color.WHITE, "light")
        findViewById<TextView>(R.id.header_tv_title).text = getString(R.string.setting_privacy_and_agreement)
        hide(findViewById(R.id.iv_header_right))
        hide(findViewById(R.id.header_bottom_line))
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            finish()
        }
        setupAgreementText()
    }

    /**
     * The privacy and agreement phrases are each bolded in two places. The index returned by the
     * first highlightSpan call is passed to the second so the second call bolds the next
     * occurrence rather than the same one again. For example, a 10-character phrase first found at
     * 40 makes the second search start at 50.
     */
    private fun setupAgreementText() {
        val textBuilder = SpanUtil.SpanBuilder()
        textBuilder.append(getString(R.string.setting_tips))
        val tipsTitle = getString(R.string.setting_tips_title)
        highlightSpan(textBuilder, tipsTitle)
        val privacy1 = getString(R.string.dialog_privacy)
        var index = highlightSpan(textBuilder, privacy1)
        val privacy2 = getString(R.string.dialog_privacy)
        highlightSpan(textBuilder, privacy2, index)
        val agree1 = getString(R.string.dialog_agreement)
        index = highlightSpan(textBuilder, agree1)
        val agree2 = getString(R.string.dialog_agreement)
        highlightSpan(textBuilder, agree2, index)
        findViewById<TextView>(R.id.tv_tips).setText(textBuilder.text)
        findViewById<ButtonView>(R.id.btn_quit).setOnClickListener {
            logout()
        }
    }

    /**
     * Logout is refused with an information dialog while TeemoService is recording or paused, or
     * while RecordingManager still holds recording info, so the process exit below cannot cut off
     * an active session.
     */
    private fun logout() {
        if (TeemoService.instance.state == TeemoService.STATE_RECORDING
                || TeemoService.instance.state == TeemoService.STATE_PAUSED
                || RecordingManager.getRecordingInfo() != null) {
            val dialog = CommonDialog.Builder(this)
                    .setContent(getString(R.string.logout_recording_warning))
                    .setPositiveButton(getString(R.string.know), DismissClickListener())
                    .create()
            dialog.show()
        } else {
            // The callback runs on a background thread, so the UI-side steps are posted
            // back with runOnUiThread.
            clearUserAndNotify {
                runOnUiThread {
                    UserManager.getInstance().setLoginStatus(0)
                    finishAllTasks()
                    // Order matters: the login status is saved and all tasks are removed first,
                    // because nothing after System.exit runs.
                    System.exit(0)
                }
            }
        }
    }

    private fun finishAllTasks() {
        val activityManager = applicationContext
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks: List<ActivityManager.AppTask> = activityManager.appTasks
        for (task in tasks) {
            // Finishes each of this app's tasks and removes it from the recent-tasks list, so no
            // activity is left when the process exits.
            task.finishAndRemoveTask()
        }
    }

    /**
     * Clears the user table, the app's user id and the stored username, token and passport, then
     * reports success. onComplete is always called with true, and it is called on the background
     * thread.
     */
    private fun clearUserAndNotify(onComplete: (isSuccess: Boolean) -> Unit) {
        runInBackground {
            userDao.clearUsers()
            App.instance?.setUserId(null)
            // saveUser receives the token read before setToken clears it two lines later, so this
            // call must stay ahead of that one.
            UserManager.getInstance().saveUser("", UserManager.getInstance().getToken())
            UserManager.getInstance().setUsername("", "")
            UserManager.getInstance().setToken("")
            UserManager.getInstance().savePassport("", "", "", "")
            onComplete(true)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Bolds the first occurrence of text at or after from and returns the index just past it.
    private fun highlightSpan(spanBuilder: SpanUtil.SpanBuilder, text: String, from: Int = 0): Int {
        val start = spanBuilder.text.indexOf(text, from)
        val end = start + text.length
        spanBuilder.text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return end
    }
}
