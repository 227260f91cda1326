/*
 * Collects a phone number, asks GetSmsCodeViewModel to send an SMS code, then opens
 * SmsCodeActivity and passes a login result back to its own caller. The countdown and phoneNumber
 * fields hold the resend-timer state between visits. SmsCodeActivity reports the remaining seconds
 * through onActivityResult, which also posts them to LoginViewModel, and its observer writes them
 * back into countdown. The next-button handler reads that state to decide whether to reuse a
 * running countdown or request a new code. A text watcher spaces the input as 3-4-4 digits and
 * enables the button by length.
 */
package com.evrovan.appcontainer.business.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.appcontainer.R
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.common.CountdownTimer
import kotlinx.android.synthetic.main.activity_phone.*

class PhoneActivity : AppCompatActivity() {
    // Seconds left on the resend timer. 60 means no countdown is running, and 1..59 means one is
    // still live for phoneNumber.
    var countdown = 60
    lateinit var viewModel: GetSmsCodeViewModel
    lateinit var loginViewModel: LoginViewModel
    // Number, without spaces, for which the last code was requested. It is compared with new input
    // to decide whether to send again.
    var phoneNumber: String = ""

    companion object IntentFactory {
        fun createIntent(context: Context): Intent {
            return Intent(context, PhoneActivity::class.java)
        }
    }

    // Mirrors the send request's loading flag onto the dialog: true shows it, false dismisses it,
    // and null is ignored.
    private class DialogObserver(private val dialog: MaterialDialog) : Observer<Boolean> {
        override fun onChanged(b: Boolean?) {
            updateDialog(b)
        }

        private fun updateDialog(b: Boolean?) {
            if (b != null) {
                if (b) {
                    dialog.show()
                } else {
                    dialog.dismiss()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone)
        setStatusBar(this, -0x1, "light")
        header_tv_title.text = getString(R.string.login_phone_title)
        viewModel = ViewModelProviders.of(this).get(GetSmsCodeViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        //刚进时为默认
        countdown = 60
        iv_header_left.setOnClickListener {
            finish()
        }
        bt_next.setOnClickListener {
            val phone = et_phone.text.toString().replace(" ", "")
            logDebug("phone=========$phone")
            // Reuses the running timer only for the same number. For example, with countdown 42
            // and an unchanged number, SmsCodeActivity opens with 42 and code 200, and no new send
            // request is made.
            if (countdown in 1..59 && phone == phoneNumber) {
                toast("倒计时开始，不需要再次调用短信验证码")
                startActivityForResult(SmsCodeActivity.launcher.createIntent(this, 200, phone, countdown), 100)
            } else {
                toast("倒计时未开始，有可能只获取图片验证或更换手机号，需要再次调用短信验证码")
                // The button stays unclickable until the callback reports a failure or onResume
                // runs, so repeated taps cannot start several requests.
                bt_next.isClickable = false
                phoneNumber = phone
                countdown = 60
                CountdownTimer.create(0).stop()
                viewModel.sendSmsCode(phoneNumber, "") { success, errorcode, msg ->
                    if (!success && errorcode != 20257) {
                        tv_edit_error.show()
                        tv_edit_error.text = msg
                        view_edit_line.setBackgroundResource(R.color._FF3B30)
                        bt_next.isClickable = true
                    } else {
                        startActivityForResult(SmsCodeActivity.launcher.createIntent(this, errorcode, phone, countdown), 100)
                    }
                }
            }
        }
        iv_edit_clear.setOnClickListener {
            et_phone.setText("")
        }
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // i2 is the number of inserted characters, so spaces are added only while typing
                // one character at a time. Deleting or pasting skips the formatting.
                if (i2 == 1) {
                    val charSequenceLen = charSequence.toString().length
                    if (charSequenceLen == 3 || charSequenceLen == 8) {//输入三位数字后加一个空格，输入七位数字后再加空格
                        et_phone.setText(charSequence.toString() + " ")
                        // setText puts the cursor at the start, so this moves it back to the end
                        // after the added space.
                        et_phone.setSelection(et_phone.text.length)
                    }
                    if (charSequenceLen == 13) {//输入完整手机号时收起键盘
                        hideKeyboard()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {
                tv_edit_error.hide()
                view_edit_line.setBackgroundResource(R.color._DDDDE1)
                // A full formatted number such as "138 0000 0000" has 13 characters. Any length
                // above 10 enables the button, so "138 0000 00" (11 characters) already enables
                // it.
                bt_next.isEnabled = et_phone.text.length > 10
                if (bt_next.isEnabled) {
                    bt_next.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    bt_next.setTextColor(Color.parseColor("#C1C1C7"))
                }
                if (editable!!.isNotEmpty()) {
                    iv_edit_clear.show()
                } else {
                    iv_edit_clear.hide()
                }
            }
        })
        val dialog = getLoadingDialog(this, "")
        viewModel.resultLiveData.observe(this, DialogObserver(dialog))
        // Copies the seconds posted in onActivityResult back into countdown.
        loginViewModel.errorCodeLiveData.observe(this, Observer {
            if (it != null) {
                countdown = it
            }
        })
    }

    // Every touch-down anywhere on the screen hides the keyboard before normal dispatch continues.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                hideKeyboard()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun hideKeyboard() {
        val inputMethodManager = App.application?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = window.peekDecorView()
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the button that the click handler disabled once the user comes back from
        // SmsCodeActivity.
        bt_next.isClickable = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 100 matches both startActivityForResult calls in the click handler.
        if (requestCode == 100 && data != null) {
            // A successful login is passed straight back to this screen's caller with isLogin set
            // to true, and the screen closes.
            if (data.getBooleanExtra("isLogin", false)) {
                val intent = Intent()
                intent.putExtra("isLogin", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // Otherwise the "second" extra becomes the countdown. If it is absent, it defaults
                // to 0, which makes the next tap request a new code. Only values 1..59 are posted
                // to LoginViewModel.
                countdown = data.getIntExtra("second", 0)
                if (countdown in 1..59) {
                    loginViewModel.postErrorCode(countdown)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
