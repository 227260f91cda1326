/*
 * Runs the SMS-code step of login. It reads a phone number, an error code and a starting countdown
 * from the launching Intent, then either starts the resend countdown or first asks for an image
 * check code. SmsCodeLoginViewModel emits the remaining seconds that drive the resend button.
 * LoginViewModel sends SMS codes, logs in, and publishes the captcha bitmap, the loading state and
 * toast text. Once the code input is complete, passportLogin runs with the typed code plus any
 * captcha text held in checkCode, and going back hands the remaining seconds to the caller in the
 * result Intent.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.evrovan.teemo.k.util.getLoading
import com.evrovan.teemo.k.util.hide
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.k.util.show
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.login.viewmodel.CodeBitmap
import com.evrovan.teemo.translatepen.business.login.view.LoginViewModel
import com.evrovan.teemo.translatepen.common.view.BasePopupWindow
import com.evrovan.teemo.translatepen.common.view.VerificationCodeInput
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.CommonUtil

class SmsCodeActivity : AppCompatActivity(){

    companion object {

        /**
         * Builds the Intent but does not launch it, so the caller must start it. The keys "code",
         * "phone" and "second" must match the ones read in onCreate.
         */
        fun start(context: Context, code : Int, phone : String, second : Int): Intent {
            val intent = Intent(context, SmsCodeActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("phone", phone)
            intent.putExtra("second", second)
            return intent
        }

    }

    /**
     * Set from the "code" extra; only the value checked in onCreate changes the startup path.
     */
    var errorCode = 0

    lateinit var smsCodeViewModel: SmsCodeLoginViewModel
    lateinit var viewModel: LoginViewModel
    var phone = ""
    /**
     * Text typed into the check-code popup. It stays empty until that popup is confirmed, and is
     * then sent with the SMS request and with every later login attempt.
     */
    var checkCode = ""
    /**
     * Seconds left before a resend is allowed. It follows each countdown emission so onBackPressed
     * can return the current value, and it is reset to 60 after each successful resend.
     */
    var countDownSecond = 60

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smscode)
        setStatusBar(Color.WHITE, "light")
        (findViewById<TextView>(R.id.header_tv_title)).setText(getString(R.string.login_smscode_title))
        // Must run before the branch below, which uses both lateinit ViewModels. Using them
        // earlier would throw UninitializedPropertyAccessException.
        initViewModel()

        phone = intent.getStringExtra("phone")
        errorCode = intent.getIntExtra("code", 0)
        // Falls back to 60 when the extra is absent, just as "code" falls back to 0.
        countDownSecond = intent.getIntExtra("second", 60)
        // this code requires an image check code before a new SMS code can be sent
        if (errorCode == 20257) {
            viewModel.token
            val type = LoginViewModel.TYPE_SMS
            // On failure only a toast appears. On success nothing happens here; the bitmap arrives
            // through codeBitmapLiveData, whose observer opens the check-code popup.
            viewModel.getCheckCode(type, viewModel.mToken, { isSuccess, errCode, tips, strValue ->
                if (!isSuccess){
                    toast(tips)
                }
            })
        }else {
            // Resumes from the seconds passed in, for example 42, instead of restarting at 60.
            smsCodeViewModel.sendCountdown(countDownSecond)
        }
        val descView = (findViewById<TextView>(R.id.tv_smscode_desc))
        descView.setText((getString(R.string.verifycode_has_sended) + phone))
        findViewById<VerificationCodeInput>(R.id.vc_smscode_code).setOnCompleteListener(object : VerificationCodeInput.Listener {
            // Called when a digit is deleted; it clears the last login error so it does not linger
            // while the user retypes.
            override fun ondel() {
                findViewById<TextView>(R.id.tv_smscode_error).hide()
                findViewById<TextView>(R.id.tv_smscode_error).setText("")
            }

            override fun onComplete(smscode: String) {
                Log.e("SmsCodeActivity", getString(R.string.finish_input) + "：" + smscode)
                // checkCode is still empty here unless a captcha popup was confirmed earlier.
                viewModel.passportLogin(phone, smscode, checkCode,
                        Result@{ isSuccess, errCode, tips, strValue ->
                            runOnUiThread {
                                if (isSuccess) {
                                    // A result is set and the screen finished only when
                                    // UserManager holds a non-empty user name; otherwise a
                                    // successful login leaves the screen open.
                                    if (!UserManager.getInstance().userName.isNullOrEmpty()) {
                                        val intent = Intent()
                                        intent.putExtra("isLogin", true)
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }
                                } else {
                                    findViewById<TextView>(R.id.tv_smscode_error).show()
                                    findViewById<TextView>(R.id.tv_smscode_error).setText(tips)
                                    // Brings the keyboard back on input cell 4 after 300 ms so the
                                    // user can correct the code.
                                    popKeyboard(true, 4)
                                }
                            }
                        })
            }

        })
        findViewById<TextView>(R.id.tv_smscode_timer).setOnClickListener {
            // A resend from the timer passes an empty check code. On success the countdown
            // restarts from a full 60.
            viewModel.sendSmsCode(phone, "") { isSuccess, errCode, msg, strValue ->
                if (!isSuccess) {
                    toast(msg)
                } else {
                    countDownSecond = 60
                    smsCodeViewModel.sendCountdown(countDownSecond)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            this.onBackPressed()
        }
    }

    private fun initViewModel() {
        smsCodeViewModel = ViewModelProviders.of(this).get(SmsCodeLoginViewModel::class.java)
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // A positive value such as 42 shows "42S" on a transparent, disabled timer. A value of 0
        // restores the enabled resend button. Any value, even a negative one, is stored in
        // countDownSecond before these checks.
        smsCodeViewModel.codeCountdown.observe(this, Observer { int ->
            int?.apply {
                countDownSecond = this
                if (this > 0){
                    findViewById<TextView>(R.id.tv_smscode_timer).setBackgroundResource(R.color.transparent)
                    findViewById<TextView>(R.id.tv_smscode_timer).isEnabled = false
                    findViewById<TextView>(R.id.tv_smscode_timer).setText(int.toString()+"S")
                }else if (this == 0){
                    findViewById<TextView>(R.id.tv_smscode_timer).setBackgroundResource(R.drawable.shape_resend_bg)
                    findViewById<TextView>(R.id.tv_smscode_timer).setText(getString(R.string.resend))
                    findViewById<TextView>(R.id.tv_smscode_timer).isEnabled = true
                }
            }
        })
        viewModel.codeBitmapLiveData.observe(this, Observer<CodeBitmap> {
            // A new popup is built for every bitmap emitted, and a null emission throws because of
            // the non-null assertion.
            val window = showCheckCode(it!!)
            window.showAtLocation(findViewById<ConstraintLayout>(R.id.cl_smscodeparent), Gravity.CENTER, 10, 0)
        })

        // One loading dialog is created up front and is then shown or dismissed each time
        // loadingLiveData changes.
        val loading = getLoading(getString(R.string.logging_in))
        viewModel.loadingLiveData.observe(this, Observer<Boolean> {
            it?.apply {
                if (this) {
                    loading.show()
                } else {
                    loading.dismiss()
                }
            }
        })
        viewModel.toast.observe(this, Observer<String> {
            it?.apply {
                toast(it)
            }
        })
    }

    /**
     * With show true, it waits 300 ms and then calls showSoftInput on input cell poi. With show
     * false, it hides the keyboard using the decor view's window token.
     */
    fun popKeyboard(show: Boolean, poi: Int) {
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) {
            var handler = Handler()
            handler.postDelayed(Runnable {
                imm.showSoftInput(findViewById<VerificationCodeInput>(R.id.vc_smscode_code).getEditText(poi), 0)
            }, 300)
        } else {
            val v = window.peekDecorView()
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * Builds the captcha popup but leaves showing it to the caller. The OK button is enabled only
     * while the field holds text. Confirming stores that text in checkCode and, for TYPE_SMS,
     * requests an SMS with it; success restarts the countdown at 60 and opens the keyboard on cell
     * 0. The popup closes on confirm whatever the request's outcome, so a failed send leaves only
     * a toast.
     */
    private fun showCheckCode(codeBitmap: CodeBitmap): BasePopupWindow {
        val cxt = this
        val window = BasePopupWindow(cxt)
        val view = layoutInflater.inflate(R.layout.dialog_app_checkcode, null)
        view?.let {
            window.contentView = it
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            it.findViewById<ImageView>(R.id.iv_code).setImageBitmap(codeBitmap.codeBitmap)
            it.findViewById<EditText>(R.id.et_chekcode).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    it.findViewById<TextView>(R.id.tv_sure).isEnabled = !it.findViewById<EditText>(R.id.et_chekcode).text.isNullOrEmpty()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
            })
            it.findViewById<EditText>(R.id.et_chekcode).requestFocus()
            CommonUtil.hideSoftInput(it.findViewById<EditText>(R.id.et_chekcode), cxt)
            it.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
                checkCode = view.findViewById<EditText>(R.id.et_chekcode).text.toString()
                if (codeBitmap.type == LoginViewModel.TYPE_SMS) {//获取短信验证码
                    viewModel.sendSmsCode(phone, checkCode) { isSuccess, errCode, msg, strValue ->
                        if (!isSuccess) {
                            toast(msg)
                        } else {
                            countDownSecond = 60
                            smsCodeViewModel.sendCountdown(countDownSecond)
                            popKeyboard(true, 0)
                        }
                    }
                }
                window.dismiss()
            }
            it.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                window.dismiss()
            }

            // Returning true consumes every editor action, so the keyboard's action key does
            // nothing in this field.
            it.findViewById<EditText>(R.id.et_chekcode).setOnEditorActionListener { v, actionId, event ->
                true
            }
        }
        window.update()
        return window
    }

    /**
     * Puts the remaining seconds into a RESULT_OK Intent before finishing, so the caller receives
     * the current countdown.
     */
    override fun onBackPressed() {
        var intent = Intent()
        intent.putExtra("second", countDownSecond)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }
}
