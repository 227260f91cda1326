/*
 * Password sign-in screen for a phone number passed in the PHONE extra. The next button stays
 * disabled until the password has more than two characters, then hands phone and password to
 * PasswordViewModel.login; on success it opens Home and closes. The screen observes the view
 * model's loading and toast LiveData to show a progress dialog and messages, and the back arrow
 * returns to LoginActivity.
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
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.k.util.getLoading
import com.evrovan.teemo.k.util.setStatusBar
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity

class PasswordActivity : AppCompatActivity() {

    lateinit var viewModel : PasswordViewModel

    companion object {
        /**
         * Callers must set the phone, as bt_next reads it back from PHONE on every tap.
         */
        fun start(context: Context, phone: String): Intent {
            val intent = Intent(context, PasswordActivity::class.java)
            intent.putExtra("PHONE", phone)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password)
        setStatusBar()

        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            startActivity(LoginActivity.start(this))
            finish()
        }

        viewModel = ViewModelProviders.of(this).get(PasswordViewModel::class.java)

        // Disabled until the watcher below sees a password longer than two characters, so typing a
        // third character enables it.
        findViewById<TextView>(R.id.bt_next).isEnabled = false
        findViewById<TextView>(R.id.bt_next).setOnClickListener {
            viewModel.login(intent.getStringExtra("PHONE"), findViewById<EditText>(R.id.et_password).text.toString(), success = {
                runOnUiThread {
                    startActivity(HomeActivity.createIntent(this))
                    finish()
                }
            })

        }

        findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Recomputed after every edit, so deleting back to two characters disables the
                // button again.
                findViewById<TextView>(R.id.bt_next).isEnabled = findViewById<EditText>(R.id.et_password).text.length > 2
                // Centered while there is input, start-aligned (hint) when empty
                findViewById<EditText>(R.id.et_password).textAlignment = if (findViewById<EditText>(R.id.et_password).text.length > 0) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        findViewById<TextView>(R.id.tv_find).setOnClickListener {
            viewModel.findPassword(this)
        }


        val loading = getLoading("登录中...")
        viewModel.loading.observe(this, Observer {
            // LiveData may hold null; only a posted true or false shows or dismisses the dialog.
            it?.let {
                if (it)
                    loading.show()
                else
                    loading.dismiss()
            }
        })

        viewModel.toast.observe(this, Observer {
            it?.let {
                toast(it)
            }
        })
    }


}
