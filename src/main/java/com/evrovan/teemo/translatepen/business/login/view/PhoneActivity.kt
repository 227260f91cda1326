/*
 * Collects a phone number, asks GetSmsCodeViewModel to send an SMS code, and opens SmsCodeActivity
 * with request code 100 so the user can enter it. The fields phone and countDownSecond remember
 * the last number and the seconds left on the resend countdown. If the user taps next again for
 * the same number while that countdown runs, the code screen reopens without sending another SMS.
 * The countdown value comes back in the "second" result extra and through
 * loginViewModel.codeCountdown. A result with isLogin set to true is passed up as RESULT_OK and
 * closes this screen.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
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
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getLoading
import com.evrovan.teemo.k.util.hide
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.k.util.show
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.login.view.LoginViewModel
import com.evrovan.teemo.translatepen.common.Countdown
import com.tbruyelle.rxpermissions2.RxPermissions
import android.content.Context

class PhoneActivity : AppCompatActivity() {
    companion object {
        /**
         * Only builds the intent; the caller still has to start it.
         */
        fun start(context: Context):Intent {
            return Intent(context, PhoneActivity::class.java)
        }
    }

    lateinit var viewModel: GetSmsCodeViewModel
    lateinit var loginViewModel: SmsCodeLoginViewModel
    /**
     * A value from 1 to 59 means a countdown for the number in phone is running; 60 means no
     * countdown is running.
     */
    var countDownSecond = 60
    /**
     * The number the last SMS was requested for, stored without spaces, so it can be compared with
     * the field on the next tap.
     */
    var phone:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone)
        this.setStatusBar(-1, "light")
        requestPermission()
        findViewById<TextView>(R.id.header_tv_title).text = getString(R.string.login_phone_title)
        viewModel = ViewModelProviders.of(this).get(GetSmsCodeViewModel::class.java)
        loginViewModel = ViewModelProviders.of(this).get(SmsCodeLoginViewModel::class.java)
        countDownSecond = 60

        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.bt_next).setOnClickListener{
            // Strips the spaces that onTextChanged inserts, so "123 4567 8901" becomes
            // "12345678901" before it is compared or sent.
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().replace(" ","")
            d("LoginActivity", "phone=========$phone")
            // No new SMS is sent only when a countdown is running for this same number. For
            // example, with 42 seconds left and the same number, the code screen reopens with 42.
            // With 60 or 0 seconds left, or with a different number, a new request is sent.
            if (1 <= countDownSecond && 59 >= countDownSecond && phone == this.phone) {
                //已经开始倒计时
                e("LoginActivity", "倒计时开始，不需要再次调用短信验证码")
                startActivityForResult(SmsCodeActivity.start(this, 200, phone, countDownSecond), 100)
            } else {
                //倒计时未开始
                e("PhoneActivity", "倒计时未开始，有可能只获取图片验证或更换手机号，需要再次调用短信验证码")
                // Saves the new number and resets the countdown before sending the request, so the
                // next tap compares against this number.
                this.phone = phone
                countDownSecond = 60
                Countdown.create(0).stop()

                // A 20257 result, which the view model also reports for 20221, opens the code
                // screen just as success does. Any other failure shows errorStr under the field
                // and turns the underline red.
                viewModel.sendSmsCode(this.phone,""){ result, resultCode, errorStr->
                    if (result || resultCode == 20257) {
                        startActivityForResult(SmsCodeActivity.start(this, resultCode, phone, countDownSecond), 100)
                    } else {
                        findViewById<TextView>(R.id.tv_edit_error).show()
                        findViewById<TextView>(R.id.tv_edit_error).text = errorStr
                        findViewById<View>(R.id.view_edit_line).setBackgroundResource(R.color._FF3B30)
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.iv_edit_clear).setOnClickListener{
            findViewById<EditText>(R.id.et_phone).setText("")
        }

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_edit_error).hide()
                findViewById<View>(R.id.view_edit_line).setBackgroundResource(R.color._DDDDE1)
                // The length check also counts the inserted spaces.
                findViewById<TextView>(R.id.bt_next).isEnabled = findViewById<EditText>(R.id.et_phone).text.length > 10
                if (findViewById<TextView>(R.id.bt_next).isEnabled) {
                    findViewById<TextView>(R.id.bt_next).setTextColor(Color.parseColor("#ffffff"))
                } else {
                    findViewById<TextView>(R.id.bt_next).setTextColor(Color.parseColor("#C1C1C7"))
                }

                if (s!!.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_edit_clear).show()
                } else {
                    findViewById<ImageView>(R.id.iv_edit_clear).hide()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A count of 1 means one character was just typed, so deletions and pastes are not
                // reformatted. The setText below reports the whole new text as changed (count 4 or
                // 9, not 1), so it does not re-enter this branch.
                if (count == 1){
                    val pos = s.toString().length
                    // Appends a space after the 3rd and 8th characters, which gives the 3-4-4
                    // layout. At 13 characters, that is 11 digits plus two spaces, the keyboard is
                    // hidden.
                    if (pos == 3 || pos == 8) {
                        findViewById<EditText>(R.id.et_phone).setText("${s} ")
                        // setText puts the cursor back at the start, so it is moved to the end to
                        // keep typing in order.
                        findViewById<EditText>(R.id.et_phone).setSelection(findViewById<EditText>(R.id.et_phone).text.length)
                    }
                    if (pos == 13){
                        hideSoftInput()
                    }
                }
            }
        })

        //设置进度条
        val dialog = this.getLoading("")
        // Shows or dismisses the loading dialog to match the view model flag; null values are
        // ignored.
        viewModel.loading.observe(this, Observer {
            if (it != null) {
                if (it)
                    dialog.show()
                else
                    dialog.dismiss()
            }
        })
        loginViewModel.toast.observe(this, Observer { it->
            if (it != null){
                this.toast(it)
            }
        })
        // Keeps countDownSecond in step with the login view model's countdown, which the next
        // button then checks.
        loginViewModel.codeCountdown.observe(this, Observer {
            if (it != null){
                countDownSecond = it
            }
        })
    }

    /**
     * Every touch-down anywhere on the screen hides the keyboard, and the event is still
     * dispatched as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked){
            MotionEvent.ACTION_DOWN -> hideSoftInput()
        }
        return super.dispatchTouchEvent(ev)
    }

    fun hideSoftInput(){
        val imm = App.app?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.window.peekDecorView().windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for request 100 that carry data are handled. A successful login is passed
        // up to the caller.
        if (requestCode == 100 && data != null) {
            if (data.getBooleanExtra("isLogin", false)){
                val intent = Intent()
                intent.putExtra("isLogin", true)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }else{
                // A missing "second" extra gives 0, and the range check then skips it. Values from
                // 1 to 59 restart the countdown in the login view model.
                countDownSecond = data.getIntExtra("second", 0)
                if (countDownSecond >0 && countDownSecond < 60){
                    loginViewModel.sendCountdown(countDownSecond)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun requestPermission() {
        val needPermissions = arrayOf(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.BLUETOOTH_ADMIN"
        )
        // The result is true only when every permission is granted. It is only logged, so a denial
        // does not block the phone login flow.
        RxPermissions(this)
                .request(*needPermissions)
                .subscribe {
                    d("request result = $it")
                    if (!it) {
                        d("ble转传功能需要定位权限,否则可能扫描不到设备")
                    }
                }


    }
}
