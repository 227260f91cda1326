/*
 * Shows a feedback form: the user picks a category radio button, describes the problem and enters
 * contact details. Every radio or text change re-runs isInputValid to enable the header's
 * right-hand submit button. Submitting reads the form on the UI thread and hides the button behind
 * a progress bar. It then packs the logs in the background and uploads them with a JSON body and
 * the history serial numbers. Each outcome restores the button, and only success closes the
 * screen.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.evrovan.teemo.log.LogServiceManager
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserHisDao
import com.evrovan.teemo.translatepen.util.ThreadUtil
import org.json.JSONObject
import java.io.File

class FeedbackActivity: BaseActivity() {

    companion object {
        /**
         * Callers start the screen with this intent and need no extras.
         */
        fun newIntent(context: Context): Intent = Intent(context, FeedbackActivity::class.java)
    }

    val userHisDao: UserHisDao by lazy {
        MyDatabase.getDatabase(application).getUserHisDao()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        setStatusBar(this, Color.WHITE, "light")

        findViewById<TextView>(R.id.header_tv_title).text = getString(R.string.setting_feedback)
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.iv_header_right).setOnClickListener {
            submitFeedback()
        }
        // Changing the category must re-check validity, because a checked radio is one of the four
        // conditions.
        findViewById<RadioGroup>(R.id.feedback_rg).setOnCheckedChangeListener { _, _ ->
            findViewById<TextView>(R.id.iv_header_right).isEnabled = isInputValid()
        }
        findViewById<EditText>(R.id.feedback_problem_editxt).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The counter shows the untrimmed length, the same length isInputValid limits. For
            // example, 501 characters turn the counter red and disable submit, and deleting one
            // character restores grey and re-enables it.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val count = p0?.length ?: 0
                if (count > 500) {
                    findViewById<TextView>(R.id.feedback_problem_input_num).setTextColor(resources.getColor(R.color.Red_EC))
                } else {
                    findViewById<TextView>(R.id.feedback_problem_input_num).setTextColor(resources.getColor(R.color.Grey_AE))
                }
                findViewById<TextView>(R.id.feedback_problem_input_num).text = count.toString()
                findViewById<TextView>(R.id.iv_header_right).isEnabled = isInputValid()
            }

        })
        findViewById<EditText>(R.id.feedback_contact_editxt).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The contact text has no counter; it only affects validity.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                findViewById<TextView>(R.id.iv_header_right).isEnabled = isInputValid()
            }

        })
    }

    /**
     * Valid means a radio is checked (id not -1), the trimmed problem text is non-empty, the
     * untrimmed problem text has at most 500 characters, and the trimmed contact is non-empty.
     * Whitespace-only input therefore counts as empty.
     */
    private fun isInputValid(): Boolean = !(
            findViewById<RadioGroup>(R.id.feedback_rg).checkedRadioButtonId == -1 || TextUtils.isEmpty(
                    findViewById<EditText>(R.id.feedback_problem_editxt).text.trim().toString()) || findViewById<EditText>(
                    R.id.feedback_problem_editxt).text.toString().length > 500 || TextUtils.isEmpty(
                    findViewById<EditText>(R.id.feedback_contact_editxt).text.trim().toString()))

    /**
     * Inputs are read here on the UI thread, and only the copied strings go to the background
     * task. The submit button is hidden until an upload callback, or a missing log, shows it
     * again.
     */
    private fun submitFeedback() {
        // Takes the visible label of the checked RadioButton, so the feedback title is display
        // text rather than an id.
        val title = findViewById<RadioButton>(findViewById<RadioGroup>(R.id.feedback_rg).checkedRadioButtonId).text
        val phone = findViewById<EditText>(R.id.feedback_contact_editxt).text.trim().toString()
        val desc = findViewById<EditText>(R.id.feedback_problem_editxt).text.trim().toString()
        findViewById<ProgressBar>(R.id.iv_header_loading).show()
        findViewById<TextView>(R.id.iv_header_right).hide()
        ThreadUtil.runInBackground {
            // packLogs returns null when there are no logs to send. That branch only shows a
            // message and restores the header, with no upload attempted.
            val logFile = LogServiceManager.getInstance().packLogs()
            if (logFile == null) {
                App.getApplication()?.let {
                    toast(it, getString(R.string.no_log_msg))
                }
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.iv_header_loading).hide()
                    findViewById<TextView>(R.id.iv_header_right).show()
                }
            } else {
                val app = App.getApplication()
                // The fields are sent as one JSON string, built from the values copied before the
                // background task began.
                val feedback = JSONObject()
                feedback.put("type", 1)
                feedback.put("phone", phone)
                feedback.put("title", title)
                feedback.put("desc", desc)

                // Without an application instance, nothing is uploaded and the UI is not restored
                // here.
                if (app != null) {
                    // The packed archive is renamed to upload_log.zip in the same directory, and
                    // that new File is what gets uploaded and later deleted.
                    val newLogFile = File(logFile.parent, "upload_log.zip")
                    logFile.renameTo(newLogFile)
                    // comma-separated serial numbers from the user history
                    var session = ""
                    // Serial numbers are joined with commas, for example histories "A1" and "B2"
                    // give "A1,B2". The separator is skipped while the joined string is still
                    // blank, so an empty first serial produces no leading comma.
                    for (his in userHisDao.getAllHistory()) {
                        if (!session.isBlank()) {
                            session += ","
                        }
                        session += his.sn
                    }
                    // The two lambdas are the success and failure callbacks. Each one deletes the
                    // renamed archive and posts its UI changes with runOnUiThread, since the
                    // callback's thread is not assumed to be the UI thread.
                    APIManager.getInstance().feedbackUpload(app, newLogFile, feedback.toString(), session, {
                        logDebug("feedback log to server success.")
                        newLogFile.delete()
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.iv_header_loading).hide()
                            findViewById<TextView>(R.id.iv_header_right).show()
                            App.getApplication()?.let {
                                toast(it, getString(R.string.submit_sucess))
                            }
                            // The screen closes only after a successful upload. On failure it
                            // stays open, so the user can submit again.
                            finish()
                        }
                    }, {
                        // The failure value is written to the log and also appended to the toast
                        // text shown to the user.
                        logError("feedback log to server failed. $it")
                        runOnUiThread {
                            findViewById<ProgressBar>(R.id.iv_header_loading).hide()
                            findViewById<TextView>(R.id.iv_header_right).show()
                            App.getApplication()?.let { application ->
                                toast(application, getString(R.string.submit_fail) + ", $it")
                            }
                        }
                        newLogFile.delete()
                    })
                }
            }
        }
    }
}
