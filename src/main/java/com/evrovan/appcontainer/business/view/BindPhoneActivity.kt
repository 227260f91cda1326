/*
 * Lets a user attach a phone number for the passport login data it receives. As the user types, it
 * checks the phone and SMS-code fields, asks the view model to send an SMS code, and binds the
 * phone with the entered code. The view model's countdown LiveData moves the send button between
 * counting and idle states. Its image-code LiveData opens or refreshes a popup where a check code
 * is typed before the SMS is sent again. After a successful bind it logs in again with the
 * passport data and routes onward, while back press logs out and returns to the login screen.
 */
package com.evrovan.appcontainer.business.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.appcontainer.AppNavigator
import com.evrovan.appcontainer.R
import com.evrovan.teemo.log.util.*
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.PassportLoginData
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity
import com.evrovan.teemo.translatepen.business.login.viewmodel.CodeBitmap
import com.evrovan.teemo.translatepen.common.view.AnimatedPopupWindow
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.SessionMigration
import com.evrovan.teemo.translatepen.util.TimeUtils
import kotlinx.android.synthetic.main.activity_bindphone.*
import java.util.HashMap

/** An 11-digit phone number, and the digits of an SMS code. */
private val PATTERN_PHONE = Regex("\\d{11}")
/**
 * Both patterns are applied with matches, which needs the whole text to fit, so a 7-digit code or
 * a 12-digit phone fails.
 */
private val PATTERN_SMS_CODE = Regex("\\d{4,6}")

class BindPhoneActivity : AppCompatActivity() {

    companion object {
        /**
         * Both extras are required: onCreate reads them with !! and throws if either is missing.
         */
        fun createIntent(context: Context, sgId: String, data: PassportLoginData): Intent {
            val intent = Intent(context, BindPhoneActivity::class.java)
            intent.putExtra("INTENT_SGID", sgId)
            intent.putExtra("INTENT_PASSPORT", data)
            return intent
        }
    }

    lateinit var viewModel: BindPhoneViewModel
    var popupWindow: AnimatedPopupWindow? = null
    lateinit var passportLoginData: PassportLoginData

    // Seconds handed to startCountdown; each tick copies the remaining value here, and reaching 0
    // resets it to 60 through resetSmsButton.
    var countdown = 60
    // Filled in onResume only when the launching intent carries the redirect flag; login reads it
    // to choose the next screen.
    private var redirectIntent: Intent? = null

    private val countingState = 1
    private val idleState = 0
    // Stays countingState while the countdown is above 0, so the phone watcher does not re-enable
    // the send button mid-count.
    private var state = idleState
    private var sgId = ""
    // Image check code last typed in the popup, sent along with the SMS request.
    private var checkCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bindphone)
        setStatusBar(this, Color.WHITE,"light")
        val tvTitle = findViewById<TextView>(R.id.header_tv_title)
        tvTitle.text = getString(R.string.bind_phone)

        sgId = intent.getStringExtra("INTENT_SGID")!!
        passportLoginData = intent.getParcelableExtra("INTENT_PASSPORT")!!

        this.logDebug("sgId = $sgId")
        // Assigns viewModel, which every click handler below uses through a lateinit property.
        observeViewModel()

        iv_header_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        //手机号输入框有变化的时候:
        et_phone_num_edit.addTextChangedListener(object : TextWatcher {
            // While idle, an 11-digit phone enables the send button in the active color, and
            // anything else shows it faded and disabled; for example, typing the 11th digit
            // enables it and deleting one disables it again. During a countdown the button is left
            // alone.
            override fun afterTextChanged(editable: Editable?) {
                val phone = et_phone_num_edit.getText()
                if (state != countingState) {
                    if (phone.matches(PATTERN_PHONE)) {
                        resetSmsButton(resources.getString(R.string.get_verification_code))
                    }else
                        showCountdownText(resources.getString(R.string.get_verification_code))
                }

                // The clear button follows whether the field has any text.
                if (TextUtils.isEmpty(phone)) {
                    phone_num_clear_btn.hide()
                }else {
                    phone_num_clear_btn.show()
                }
                updateConfirmButton()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
        })

        et_code_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                updateConfirmButton()
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
        })

        //手机号旁边的X号清除点击事件:
        phone_num_clear_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                et_phone_num_edit.setText("")
            }
        })

        //获取验证码点击事件
        tv_sms_code_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PingbackManager.getInstance(this@BindPhoneActivity).pingPage(Page.BindPhone,Tag.M_DJHQYZM)
                val phone = et_phone_num_edit.getText().toString()
                // First send carries no check code. On failure the tips appear under the phone
                // field, and code 20257 triggers fetchCheckCode, whose failure alone is handled
                // here with a toast.
                viewModel.sendSms(phone, sgId, { success, code, tips ->
                    runOnUiThread {
                        if (!success) {
                            tv_phone_num_tip.text = tips
                            this@BindPhoneActivity.logDebug("sms_code fail code = $code , tips = $tips")
                            if (code == 20257) {
                                viewModel.fetchCheckCode { success, code, tips, userid ->
                                    runOnUiThread {
                                        if (!success) {
                                            this@BindPhoneActivity.toast(tips)
                                        }
                                    }
                                }
                            }
                        } else {
                            this@BindPhoneActivity.logDebug("sms_code sucess code = $code , tips = $tips")
                            tv_phone_num_tip.text = ""
                            this@BindPhoneActivity.toast(tips)
                            // Starts from the current countdown value, which is 60 after an idle
                            // reset.
                            viewModel.startCountdown(countdown)
                        }
                    }
                })
            }
        })

        //确认绑定点击事件:
        phone_num_confirm_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                PingbackManager.getInstance(this@BindPhoneActivity).pingPage(Page.BindPhone,Tag.M_QRBDSJ)
                val phone = et_phone_num_edit.getText().toString()
                val code = et_code_edit_text.getText().toString()
                // Reached only when updateConfirmButton has enabled the button, that is, both
                // fields match their patterns.
                viewModel.bindPhone(phone, code, sgId) { success, tips, sgunionid ->
                    runOnUiThread {
                        if(success){
                            PingbackManager.getInstance(this@BindPhoneActivity).pingPage(Page.BindPhone,Tag.M_BDCG)
                            this@BindPhoneActivity.toast(tips)
                            // A non-empty sgunionid from the bind replaces the stored one so the
                            // following login uses it.
                            if(!TextUtils.isEmpty(sgunionid)){
                                passportLoginData.sgunionid = sgunionid
                            }
                            login()
                        }else{
                            tv_phone_num_tip.text = tips
                        }
                    }
                }
            }
        })
    }

    // Logs in again with the passport data. A failure only records a pingback and keeps this
    // screen open. Success opens the home screen with the redirect intent attached, or the main
    // screen, then migrates the session for the current user id and finishes.
    private fun login(){
        viewModel.loginWithPassport(passportLoginData){
            success, tips ->
            val param = HashMap<String, String>()
            param.put("logintype",passportLoginData.type)
            if(!success){
                param.put("fail","server")
                PingbackManager.getInstance(this@BindPhoneActivity).pingPageWithParams(Page.tr_userlogin, Tag.M_DLSB,param)
                return@loginWithPassport
            }
            PingbackManager.getInstance(this@BindPhoneActivity).pingPageWithParams(Page.tr_userlogin, Tag.M_DLCG,param)
            // Non-null only if onResume found the redirect flag on the launching intent.
            if (redirectIntent !=null) {
                val intent = Intent(this@BindPhoneActivity, HomeActivity::class.java)
                intent.putExtra(FileReceiverActivity.getRedirectKey(), true)
                intent.putExtra(FileReceiverActivity.getRedirectIntentKey(), redirectIntent)
                startActivity(intent)
                this@BindPhoneActivity.logDebug("bindphone", "switchToTarget: redirectIntent : $redirectIntent")
            } else {
                AppNavigator.openMainScreen(this)
            }
            SessionMigration.migrateUser(UserManager.getInstance().getUserId2())
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the redirect intent is in place before any click can reach
        // login.
        if (intent.getBooleanExtra(FileReceiverActivity.getRedirectKey(), false)) {
            redirectIntent = intent.getParcelableExtra<Intent>(FileReceiverActivity.getRedirectIntentKey())
        }
        PingbackManager.getInstance(this).pingPage(Page.BindPhone,Tag.M_BDSJHYM)
    }

    private fun observeViewModel() {
        viewModel = ViewModelProviders.of(this).get(BindPhoneViewModel::class.java)
        // A positive value marks counting and disables the button showing, for example, "42S". A
        // value of 0 returns to idle and re-enables the button with the resend text. Null and
        // negative values change nothing but countdown.
        viewModel.countdown.observe(this, object : Observer<Int> {
            override fun onChanged(sec: Int?) {
                sec?.let {
                    countdown = it
                    if (it > 0) {
                        state = countingState
                        tv_sms_code_btn.isEnabled = false
                        tv_sms_code_btn.text = it.toString() + "S"
                    }else if(it==0){
                        state = idleState
                        tv_sms_code_btn.isEnabled = true
                        resetSmsButton(resources.getString(R.string.resend))
                    }
                }
            }
        })
        // If the popup is already showing, only its image is swapped, as after tapping the image
        // for a new code. Otherwise a new popup is built and shown centered, offset 10 pixels on
        // x; a null bitmap throws.
        viewModel.codeBitmapLiveData.observe(this, object : Observer<CodeBitmap> {
            override fun onChanged(bitmap: CodeBitmap?) {
                if (popupWindow != null && popupWindow!!.isShowing) {
                    val content = popupWindow!!.contentView
                    val ivCode = content.findViewById<ImageView>(R.id.iv_code)
                    ivCode.setImageBitmap(bitmap!!.codeBitmap)
                    popupWindow!!.update()
                } else {
                    popupWindow = createCheckCodeDialog(bitmap!!)
                    popupWindow!!.showAtLocation(cl_bindphone, Gravity.CENTER, 10, 0)
                }
            }
        })
    }

    // Active color and enabled state; also resets countdown to 60 so the next send starts a full
    // count.
    private fun resetSmsButton(text: String) {
        tv_sms_code_btn.setText(text)
        tv_sms_code_btn.setTextColor(ContextCompat.getColor(tv_sms_code_btn.context, R.color._FF7B11))
        tv_sms_code_btn.isEnabled = true
        countdown = 60
    }

    // Faded color and disabled state, used while the phone number is incomplete.
    fun showCountdownText(text :String){
        tv_sms_code_btn.setText(text)
        tv_sms_code_btn.setTextColor(ContextCompat.getColor(tv_sms_code_btn.context, R.color._66ff7b11))
        tv_sms_code_btn.isEnabled = false
    }

    // Enabled only when both fields match, so an 11-digit phone with a 3-digit code leaves it
    // disabled and grey.
    private fun updateConfirmButton() {
        val phone = et_phone_num_edit.getText()
        val code = et_code_edit_text.getText()
        if (phone.matches(PATTERN_PHONE) && code.matches(PATTERN_SMS_CODE)) {
            phone_num_confirm_btn.isEnabled = true
            phone_num_confirm_btn.setTextColor(ContextCompat.getColor(phone_num_confirm_btn.context, R.color.white))
        } else {
            phone_num_confirm_btn.isEnabled = false
            phone_num_confirm_btn.setTextColor(ContextCompat.getColor(phone_num_confirm_btn.context, R.color._C1C1C7))
        }
    }

    // Builds the check-code popup. SureButtonWatcher enables its confirm button once the field has
    // text, the image refetches a code when tapped, and cancel dismisses. Editor actions in the
    // field are swallowed.
    private fun createCheckCodeDialog(codeBitmap: CodeBitmap): AnimatedPopupWindow {
        val context = this
        val popup = AnimatedPopupWindow(context)
        val parent = layoutInflater.inflate(R.layout.dialog_app_checkcode, null)
        popup.setContentView(parent)
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        val ivCode = parent.findViewById<ImageView>(R.id.iv_code)
        ivCode.setImageBitmap(codeBitmap.codeBitmap)
        val etCheckCode = parent.findViewById<EditText>(R.id.et_chekcode)
        etCheckCode.addTextChangedListener( SureButtonWatcher(parent))
        etCheckCode.requestFocus()
        showSoftKeyboard(etCheckCode, 0)

        parent.findViewById<TextView>(R.id.tv_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stored in the field so the value outlives this click.
                checkCode = parent!!.findViewById<EditText>(R.id.et_chekcode).getText().toString()
                // Only a code whose type equals BindPhoneViewModel.getSequence() resends the SMS
                // with the check code and viewModel.token; any other type does nothing.
                when(codeBitmap.type){
                    BindPhoneViewModel.getSequence()->{
                        viewModel.sendSms(et_phone_num_edit.getText().toString(), sgId, { success, code, tips ->
                            runOnUiThread{
                                if (!success) {
                                    // Failure keeps the popup open and shows the tips inside it.
                                    parent!!.findViewById<TextView>(R.id.tv_checkcode_tip).setText(tips)
                                }else{
                                    // Success closes the popup and starts the countdown, as the
                                    // first send does.
                                    popup.dismiss()
                                    this@BindPhoneActivity.toast(tips)
                                    viewModel.startCountdown(countdown)
                                }
                            }
                        }, checkCode, viewModel.token)
                    }
                    else -> {}
                }
            }

        })

        parent.findViewById<ImageView>(R.id.iv_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel.fetchCheckCode { success, code, tips, userid ->
                    runOnUiThread{
                        if (!success) {
                            this@BindPhoneActivity.toast(tips)
                        }
                    }
                }
            }

        })
        parent.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(DismissClickListener(popup))
        parent.findViewById<EditText>(R.id.et_chekcode).setOnEditorActionListener(EditorActionConsumer)
        // Runs before showAtLocation, which the caller performs on the returned popup.
        popup.update()
        return popup
    }

    // Does not call super: back always goes through logout, and either outcome opens LoginActivity
    // and finishes. Only a failure also shows the message.
    override fun onBackPressed() {
        viewModel.logout { success, msg ->
            runOnUiThread {
                if (!success) {
                    this@BindPhoneActivity.toast(msg)
                    startActivity(Intent(this@BindPhoneActivity, LoginActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this@BindPhoneActivity, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }
}
