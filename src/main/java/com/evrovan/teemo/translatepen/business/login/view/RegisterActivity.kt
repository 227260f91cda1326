/*
 * Runs the sign-up screen for a phone number passed in by `start`, wiring its views to
 * `RegisterViewModel`. The activity only forwards clicks and field values to the view model and
 * reacts to three LiveData streams: `codeCountdown` drives the resend button, `loading` shows or
 * hides a progress dialog, and `toast` shows messages. The login button's state is recomputed from
 * the two text fields and the checkbox, and only once a countdown value has arrived.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher

import com.evrovan.teemo.k.util.getLoading
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : AppCompatActivity() {

    companion object {
        private const val PHONE = "PHONE"
        /**
         * Only builds the Intent with the phone stored under `PHONE`; the caller must start it.
         */
        fun start(context: Context, phone: String): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra(PHONE, phone)
            return intent
        }
    }

    lateinit var viewModel: RegisterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setStatusBar()
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        // The header back button opens the login screen and closes this one.
        iv_header_left.setOnClickListener {
            startActivity(LoginActivity.start(this))
            finish()
        }
        // Starts disabled; only `checkEnable` can turn it back on.
        bt_login.isEnabled = false
        val phone = intent.getStringExtra(PHONE)
        bt_login.setOnClickListener {
            // On success the view model calls this lambda, which opens the home screen and
            // finishes this activity.
            viewModel.register(phone, et_sms_code.text.toString(), et_password.text.toString()) {
                startActivity(HomeActivity.createIntent(this))
                finish()
            }
        }
        // A positive value such as 12 disables resend and shows the seconds left; 0 turns it back
        // on.
        viewModel.codeCountdown.observe(this, Observer {
            if (it != null) {
                if (it > 0) {
                    bt_sms_code.isEnabled = false
                    bt_sms_code.text = "重新发送(${it}s)"
                } else if (it != null && it == 0) {
                    bt_sms_code.text = "重新发送"
                    bt_sms_code.isEnabled = true
                }
            }
        })
        bt_sms_code.setOnClickListener {
            viewModel.sendSmsCode(phone)
        }
        // Unchecking disables the button at once, while checking reruns the full field check.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkEnable()
            } else {
                bt_login.isEnabled = false
            }
        }
        // One watcher is shared by both fields so that any edit re-evaluates the button.
        val listener = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        et_password.addTextChangedListener(listener)
        et_sms_code.addTextChangedListener(listener)
        // The dialog is created once here and only shown or dismissed by the `loading` stream.
        val loading = getLoading("注册中...")
        viewModel.loading.observe(this, Observer {
            if (it != null) {
                if (it) {
                    loading.show()
                }
                else {
                    loading.dismiss()
                }
            }
        })
        viewModel.toast.observe(this, Observer {
            if (it != null) {
                this.toast(it)
            }
        })
    }

    // The login button is only updated once a countdown value exists
    private fun checkEnable() {
        if (viewModel.codeCountdown.value == null) {
            return
        }
        // For example, password "abc", empty code and a checked box gives false.
        bt_login.isEnabled = et_password.text.isNotEmpty() && et_sms_code.text.isNotEmpty() && checkBox.isChecked
    }
}
