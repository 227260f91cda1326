/*
 * Runs the SMS code step of phone login: it reads the phone, a status code and the seconds left
 * from the extras set by createIntent, then either asks LoginViewModel for a picture check code or
 * starts the resend countdown in SmsCodeLoginViewModel. Countdown ticks from countdownLiveData
 * drive the resend button and are stored in countdownSeconds. A bitmap from codeBitmapLiveData
 * opens a popup whose confirm button requests the SMS. A completed code input calls
 * loginWithSmsCode. The screen finishes with RESULT_OK, carrying either "isLogin" after a login or
 * the remaining "second" after back navigation.
 */
package com.evrovan.appcontainer.business.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.appcontainer.R
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.showSoftKeyboard
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.common.view.AnimatedPopupWindow
import com.evrovan.teemo.translatepen.common.view.VerificationCodeInput
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.TimeUtils
import kotlinx.android.synthetic.main.activity_smscode.*

class SmsCodeActivity : AppCompatActivity() {
    // The failure path adds a "fail" key to this map before pinging, and the key is never removed,
    // so it stays for every later ping from this screen instance.
    val logParams = hashMapOf("logintype" to "phone")
    lateinit var viewModel: LoginViewModel
    lateinit var smsCodeViewModel: SmsCodeLoginViewModel
    private var intentCode: Int = 0
    // The countdown observer overwrites this on every tick, which is how onBackPressed can return
    // the seconds still left.
    var countdownSeconds = 60
    var phone: String = ""
        private set
    // Despite its name, this holds the text typed into the picture check code popup, which is
    // passed to sendSmsCode.
    var smsCode: String = ""

    companion object launcher {
        /**
         * The extra keys "code", "phone" and "second" must match the ones onCreate reads back.
         */
        fun createIntent(context: Context, code: Int, phone: String, second: Int): Intent =
                Intent(context, SmsCodeActivity::class.java).apply {
                    putExtra("code", code)
                    putExtra("phone", phone)
                    putExtra("second", second)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smscode)
        setStatusBar(this, Color.WHITE, "light")
        header_tv_title.text = getString(R.string.login_smscode_title)
        // This must run before the branch below, because it assigns the lateinit viewModel and
        // smsCodeViewModel that the branch uses.
        observeViewModels()
        phone = intent.getStringExtra("phone")

        intent.run {
            intentCode = getIntExtra("code", 0)
            // When the extra is absent this defaults to 60.
            countdownSeconds = intent.getIntExtra("second", 60)
        }
        // 20257: a picture check code has to be entered before the SMS code is sent
        if (intentCode == 20257) {
            viewModel.apply {
                refreshToken()
                val codeType = LoginViewModel.checkCodeType()
                // A failure only toasts the tips. The countdown is not started on this path; it
                // starts only after the popup from createCodeDialog confirms a check code.
                loadCheckCode(codeType, token) { success: Boolean, tips: String ->
                    if (!success) {
                        toast(tips)
                    }
                }
            }
        } else {
            // Here the countdown resumes from the passed seconds rather than restarting from 60.
            smsCodeViewModel.startCountdown(countdownSeconds)
        }
        vc_smscode_code.setOnCompleteListener(object : VerificationCodeInput.OnCompleteListener {
            override fun onInputCleared() {
                tv_smscode_error.hide()
                tv_smscode_error.text = ""
            }

            // The callback is wrapped in runOnUiThread so the views can be changed from the
            // callback.
            override fun onComplete(smscode: String) {
                Log.e("SmsCodeActivity", getString(R.string.finish_input))
                viewModel.loginWithSmsCode(this@SmsCodeActivity, phone, smscode) { success, tips ->
                    runOnUiThread {
                        if (success) {
                            // The screen finishes only when UserManager has a username; a reported
                            // success with an empty username leaves the screen open and shows
                            // nothing.
                            if (!TextUtils.isEmpty(UserManager.getInstance().username)) {
                                val result = Intent()
                                result.putExtra("isLogin", true)
                                setResult(Activity.RESULT_OK, result)
                                PingbackManager.getInstance(this@SmsCodeActivity)
                                        .pingPageWithParams(Page.tr_userlogin, Tag.M_DLCG, logParams)
                                finish()
                            }
                        } else {
                            logParams["fail"] = "server"
                            PingbackManager.getInstance(this@SmsCodeActivity)
                                    .pingPageWithParams(Page.tr_userlogin, Tag.M_DLSB, logParams)
                            tv_smscode_error.show()

                            tv_smscode_error.text = tips
                            // After 300 ms, this reopens the keyboard on the input view at index 4
                            // of vc_smscode_code.
                            toggleSoftInput(true, 4)
                        }
                    }
                }
            }
        })
        // The observer disables this view while the countdown is above 0, so a resend can only be
        // clicked once it reaches 0. It resends with an empty check code.
        tv_smscode_timer.setOnClickListener {
            viewModel.sendSmsCode(this, phone, "") { success: Boolean, msg: String ->
                if (!success) {
                    toast(msg)
                } else {
                    // A resend always restarts the countdown from 60, not from the value passed
                    // in.
                    countdownSeconds = 60
                    smsCodeViewModel.startCountdown(countdownSeconds)
                }
            }
        }
        tv_smscode_desc.text = "${getString(R.string.verifycode_has_sended)}$phone"


        iv_header_left.setOnClickListener {
            onBackPressed()
        }
    }

    private fun observeViewModels() {
        smsCodeViewModel = ViewModelProviders.of(this).get(SmsCodeLoginViewModel::class.java)
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        smsCodeViewModel.also {
            // For example, startCountdown(60) posts 60, 59 and so on: each value above 0 shows as
            // "59S" with the button disabled, and 0 shows the resend text with the button enabled.
            // Null and negative values change only countdownSeconds, or nothing at all.
            it.countdownLiveData.observe(this@SmsCodeActivity, Observer { second: Int? ->
                second?.let {
                    countdownSeconds = second
                    if (second > 0) {
                        tv_smscode_timer.setBackgroundResource(R.color.transparent)
                        tv_smscode_timer.isEnabled = false
                        tv_smscode_timer.text = "${second}S"
                    } else if (second == 0) {
                        tv_smscode_timer.setBackgroundResource(R.drawable.shape_resend_bg)
                        tv_smscode_timer.text = getString(R.string.resend)
                        tv_smscode_timer.isEnabled = true
                    }
                }
            })
        }

        viewModel.also {
            it.codeBitmapLiveData.observe(this, android.arch.lifecycle.Observer { codeBitmap ->
                val codeDialog = createCodeDialog(codeBitmap!!)
                codeDialog.showAtLocation(cl_smscodeparent, Gravity.CENTER, 10, 0)
            })
            // One loading dialog is created here and then shown or dismissed for each
            // loadingLiveData value.
            val loadingDialog = getLoadingDialog(this@SmsCodeActivity, getString(R.string.logging_in))
            it.loadingLiveData.observe(this, DialogVisibilityObserver(loadingDialog))
        }

    }

    // With opened, the keyboard is shown after 300 ms on the cell at index. Otherwise it is hidden
    // through the decor view's window token.
    private fun toggleSoftInput(opened: Boolean, index: Int) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (opened) {
            Handler().postDelayed({
                inputMethodManager.showSoftInput(vc_smscode_code.getInputView(index), 0)
            }, 300)
        } else {
            inputMethodManager.hideSoftInputFromWindow(window.peekDecorView().windowToken, 0)
        }
    }

    // Null values leave the dialog as it is.
    private class DialogVisibilityObserver(private val dialog: MaterialDialog) : Observer<Boolean> {
        override fun onChanged(it: Boolean?) {
            updateDialogVisibility(it)
        }

        fun updateDialogVisibility(b: Boolean?) {
            b?.let {
                if (b) {
                    dialog.show()
                } else {
                    dialog.dismiss()
                }
            }
        }
    }


    // The popup shows the check code image, and its confirm button is enabled only while the field
    // is non-empty. Confirming requests the SMS with the typed text. On success, the countdown
    // restarts at 60 and the keyboard moves to the first code cell.
    private fun createCodeDialog(codeBitmap: CodeBitmap): AnimatedPopupWindow {
        val popup = AnimatedPopupWindow(this)
        val parent = layoutInflater.inflate(R.layout.dialog_app_checkcode, null)
        popup.contentView = parent
        popup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        parent.findViewById<ImageView>(R.id.iv_code).setImageBitmap(codeBitmap.codeBitmap)
        parent.findViewById<EditText>(R.id.et_chekcode).addTextChangedListener(InputTextWatcher(parent))
        parent.findViewById<EditText>(R.id.et_chekcode).requestFocus()
        showSoftKeyboard(parent.findViewById(R.id.et_chekcode), 0)
        parent.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            smsCode = parent.findViewById<EditText>(R.id.et_chekcode).text.toString()
            // When the bitmap's type differs from the current checkCodeType, confirming only
            // closes the popup and no SMS is requested.
            if (codeBitmap.type == LoginViewModel.checkCodeType()) {
                viewModel.sendSmsCode(this, phone, smsCode) { success, msg ->
                    if (!success) {
                        toast(msg)
                    } else {
                        countdownSeconds = 60
                        smsCodeViewModel.startCountdown(countdownSeconds)
                        toggleSoftInput(true, 0)
                    }
                }
            }
            // The popup closes at once, before sendSmsCode reports its result, so a failure shows
            // only as a toast.
            popup.dismiss()
        }
        parent.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(DismissClickListener(popup))
        // Because the action is consumed, the keyboard's action key does nothing special here;
        // only tv_sure submits the code.
        parent.findViewById<EditText>(R.id.et_chekcode).setOnEditorActionListener(ConsumeEditorActionListener)
        popup.update()
        return popup
    }

    // swallows every editor action of the check code field
    private object ConsumeEditorActionListener : TextView.OnEditorActionListener {
        override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean = true
    }

    private class DismissClickListener(private val popup: AnimatedPopupWindow) : View.OnClickListener {
        override fun onClick(view: View?) {
            popup.dismiss()
        }
    }

    private class InputTextWatcher(private val parent: View) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The views are looked up again on every text change.
            parent.findViewById<TextView>(R.id.tv_sure).isEnabled = parent.findViewById<EditText>(R.id.et_chekcode).text.isNotEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    // This returns RESULT_OK with the seconds left, the same result code as a successful login.
    // The caller can tell the two apart only by the "second" or "isLogin" extra.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("second", countdownSeconds)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }
}
