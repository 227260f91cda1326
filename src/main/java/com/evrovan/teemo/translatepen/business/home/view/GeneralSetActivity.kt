/*
 * Shows the general settings screen and turns each switch or row into a call on GeneralSetModel,
 * UserManager or APIManager, or into a dialog. onCreate builds the header and gets the
 * activity-scoped view model. It then seeds each switch from UserManager before attaching its
 * listener, and observes the model's LiveData to refresh switches, show the cache text, show
 * toasts and open logout dialogs. The input-method authorization switch works in two steps: a tap
 * is first reverted, then cached user info (phoneNumber, pendingNumber) picks a dialog, and that
 * dialog's outcome sets the final state. Logout is blocked while the pen service is recording or
 * translating; a successful logout calls the shared logoutListener, clears TransferCenter, starts
 * login and finishes.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.helper.TransferCenter
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * 通用设置-TransPen
 */
class GeneralSetActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before any observer or listener is attached; reading it earlier throws
     * UninitializedPropertyAccessException. ViewModelProviders returns the same instance to this
     * activity across configuration changes.
     */
    lateinit var viewModel: GeneralSetModel

    /**
     * Phone number from the last successful fetchUserInfo. Empty means no info has loaded yet,
     * which makes togglePltSwitch fetch before choosing a dialog. It is also formatted into the
     * authorization and not-found dialog texts.
     */
    private var phoneNumber = ""
    /**
     * Copy of info.is_input, -1 until user info arrives. dispatchAuthorization opens the grant or
     * revoke dialog only when this is 1, so -1 or any other value leads to the not-found dialog.
     */
    private var pendingNumber = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_set)
        setStatusBar(this, Color.WHITE, "light")
        /*title*/
        val tvHeaderTitle = findViewById<TextView>(R.id.header_tv_title)
        tvHeaderTitle.text = getString(R.string.general_set_title)
        val ivHeaderRight = findViewById<ImageView>(R.id.iv_header_right)
        ivHeaderRight.hide()
        val lineBottom = findViewById<View>(R.id.header_bottom_line)
        lineBottom.hide()
        findViewById<ImageView>(R.id.iv_header_left).setOnClickListener {
            finish()
        }
        viewModel = ViewModelProviders.of(this).get(GeneralSetModel::class.java)
        // The fileContent observer below is attached after this call, but LiveData still hands it
        // the latest value once the lifecycle is active.
        viewModel.loadTtsContent()
        //禁忌城
        if (UserManager.getInstance().forbiddenCityVersion == "0") {
            val homeFbcView = findViewById<ConstraintLayout>(R.id.cl_home_fbc)
            homeFbcView.hide()
        } else {
            val homeFbcView = findViewById<ConstraintLayout>(R.id.cl_home_fbc)
            homeFbcView.show()
        }
        viewModel.fileContent.observe(this, Observer {
            findViewById<TextView>(R.id.tv_my_cache).text = it
        })
        // Null values are ignored; each non-null value shows the success toast and logs the
        // reported size.
        viewModel.clearResult.observe(this, Observer {
            it?.let {
                toast(getString(R.string.clear_chache_sucessfully))
                logInfo("clear cache size=======" + it)
            }
        })
        viewModel.downloadResources()
        /*wifi sync set*/
        findViewById<Switch>(R.id.switch_wifi).isChecked = UserManager.getInstance().wifiDecode == 1
        // Re-reads the stored flag rather than the emitted value. Because the checked-change
        // listener is attached, this assignment fires syncWifiSetting again only when the stored
        // value differs from the switch.
        viewModel.operationResult.observe(this, Observer {
            findViewById<Switch>(R.id.switch_wifi).isChecked = UserManager.getInstance().wifiDecode == 1
        })
        //switch的点击
        findViewById<Switch>(R.id.switch_wifi).setOnCheckedChangeListener { _, isChecked -> syncWifiSetting(isChecked) }

        /*自动保存设置*/
        findViewById<Switch>(R.id.switch_auto_save).isChecked = UserManager.getInstance().autoSave == 1
        // Each channelIndex emission refreshes the auto-save switch from UserManager.autoSave; the
        // emitted value itself is not read.
        viewModel.channelIndex.observe(this, Observer {
            findViewById<Switch>(R.id.switch_auto_save).isChecked = UserManager.getInstance().autoSave == 1
        })
        findViewById<Switch>(R.id.switch_auto_save).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAutoSave(isChecked)
        }

        //禁忌城
        findViewById<Switch>(R.id.switch_home_fbc).isChecked = UserManager.getInstance().forbiddenCityVersion == "1"
        // Attached after seeding from forbiddenCityVersion, so only later changes reach
        // setBindStatus.
        findViewById<Switch>(R.id.switch_home_fbc).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setBindStatus(isChecked)
        }

        /*输入法授权*/
        findViewById<Switch>(R.id.switch_plt).isChecked = UserManager.getInstance().pltSwitch == 1
        // Uses a click listener instead of a checked-change listener. The programmatic isChecked
        // assignments in onCreate, togglePltSwitch and the authorization callbacks therefore never
        // re-enter togglePltSwitch; only a click does.
        findViewById<Switch>(R.id.switch_plt).setOnClickListener {
            togglePltSwitch()
        }

        /* 开启/关闭声音检测 */
        findViewById<Switch>(R.id.switch_sound_detect).isChecked = UserManager.getInstance().isLaughApplauseRecognize
        findViewById<Switch>(R.id.switch_sound_detect).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setLaughApplauseRecognize(isChecked)
        }

        /*logout*/
        viewModel.connectedState.observe(this, Observer {
            // true shows a recording warning with a single acknowledge button; false opens the
            // logout confirmation.
            if (it!!) {
                CommonDialog.Builder(this)
                        .setTitle(getString(R.string.logout_recording_warning))
                        .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        }).create().show()
            } else {
                CommonDialog.Builder(this)
                        .setTitle(getString(R.string.logout_tip_title))
                        .setEditable("", false)
                        .setPositiveButton(getString(R.string.sure), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                                viewModel.logoutWithCallback { isSuccess, message ->
                                    Handler(Looper.getMainLooper()).post {
                                        if (!isSuccess) {
                                            // On failure the message is handed back to the view
                                            // model and this screen stays open.
                                            viewModel.postMessage(message)
                                        } else {
                                            // The order is: notify the listener (Home, while it
                                            // is alive), clear TransferCenter, start login, then
                                            // close this screen.
                                            logoutListener?.onTriggered()
                                            // logoutListener is nullable and shared through the
                                            // companion. When no Home has assigned it, the call is
                                            // skipped and the rest of the sequence still runs.
                                            TransferCenter.getInstance(this@GeneralSetActivity).clear()

                                            // If App.getInstance() returns null, no login screen
                                            // starts, but finish still closes this screen.
                                            App.getInstance()?.login2()
                                            finish()
                                        }
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        }).create().show()
            }
        })

        // Null emissions are ignored. false opens a confirmation that calls clearUserSession; true
        // shows the same recording warning as connectedState.
        viewModel.disconnectedState.observe(this, Observer {
            if (it != null) {
                if (it == false) {
                    CommonDialog.Builder(this)
                            .setTitle(getString(R.string.logout_tip_title))
                            .setEditable("", false)
                            .setPositiveButton(getString(R.string.sure), object : CommonDialog.ButtonClickListener {
                                override fun onClick(dialog: CommonDialog, inputText: String) {
                                    dialog.dismiss()
                                    // login2 and finish run inside the clearUserSession callback,
                                    // so this screen closes only when the model invokes it.
                                    viewModel.clearUserSession { isSuccess ->
                                        App.getInstance()?.login2()
                                        finish()
                                    }
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                                override fun onClick(dialog: CommonDialog, inputText: String) {
                                    dialog.dismiss()
                                }
                            }).create().show()
                } else {
                    CommonDialog.Builder(this)
                            .setTitle(getString(R.string.logout_recording_warning))
                            .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                override fun onClick(dialog: CommonDialog, inputText: String) {
                                    dialog.dismiss()
                                }
                            }).create().show()
                }

            }
        })

        viewModel.message.observe(this, Observer {
            // Each message is prefixed with the logout-failure string and a full-width comma, e.g.
            // the message "timeout" becomes the logout_fail text, then "，timeout".
            toast(TimeUtils.getString(R.string.logout_fail) + "，" + it)
        })

        // first fetch user info
        viewModel.fetchUserInfo(success =
        { info ->
            findViewById<Switch>(R.id.switch_plt).isChecked = UserManager.getInstance().pltSwitch == 1
            phoneNumber = info.number
            pendingNumber = info.is_input
        }, fail = { })
    }

    /**
     * A Switch toggles itself before its click listener runs, so currentState is the state the
     * user asked for. Example: the switch was off; a tap makes isChecked true, so currentState is
     * true and the switch is put back to off. With pendingNumber 1 the grant dialog then opens,
     * and only the authenticate callback can turn the switch on.
     */
    private fun togglePltSwitch() {
        val currentState = findViewById<Switch>(R.id.switch_plt).isChecked
        // 先恢复开关状态，由授权结果决定最终状态
        findViewById<Switch>(R.id.switch_plt).isChecked = !currentState
        if (phoneNumber.isNotEmpty()) {
            dispatchAuthorization(pendingNumber, currentState)
        } else {
            // With no cached phone number, user info is fetched first and the dialog is chosen in
            // the success callback. On failure a toast shows the message and the switch keeps its
            // reverted state.
            viewModel.fetchUserInfo(success =
            { info ->
                phoneNumber = info.number
                pendingNumber = info.is_input
                dispatchAuthorization(pendingNumber, currentState)
            }, fail = { msg -> Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show() })
        }
    }

    /**
     * number is is_input from user info and currentState is the requested switch state. 1 with
     * true asks to grant, 1 with false asks to revoke, and any other number shows the not-found
     * dialog whatever state was requested.
     */
    private fun dispatchAuthorization(number: Int, currentState: Boolean) {
        if (number == 1) {
            if (currentState) {
                showAuthorizationDialog()
            } else {
                showCancelAuthDialog()
            }

        }
        else {
            showNotFoundThesaurusDialog()
        }
    }

    /**
     * 将wifi同步选项设置到服务端
     */
    private fun syncWifiSetting(checked: Boolean) {
        // The local flag is written before the request, so the operationResult observer reads the
        // new value. The failure callback only logs and leaves the stored value as set.
        UserManager.getInstance().wifiDecode = if (checked) 1 else 0
        // The pingback carries "switch" as "1" or "0", matching the value posted under
        // "wifi_decode".
        APIManager.getInstance().sendPingback(Page.tr_me_center.name, Tag.common_setting_open_wifi_sync.name, Op.click.name, hashMapOf("switch" to if (checked) "1" else "0"))
        APIManager.getInstance().postUserSetting(this, "wifi_decode", if (checked) 1 else 0, {
            logInfo("postuserset wifi_decode success")
        }, {
            logInfo("postuserset wifi_decode fail")
        })
    }

    /**
     * Dispatches on the view id; a null view or an id not listed here does nothing.
     */
    override fun onClick(v: View?) {
        v?.apply {
            when (this.id) {
                R.id.cl_my_clear -> {
                    showCleanCacheDialog()
                    // The pingback is sent when the dialog opens, whether or not the user goes on
                    // to clear the cache.
                    PingbackManager.getInstance(this@GeneralSetActivity).pingPage(Page.tr_me_center, Tag.M_DJQCHC)
                }
                R.id.cl_my_language -> {
                    startActivity(Intent(this@GeneralSetActivity, LanguageSetActivity::class.java))
                }
                R.id.cl_my_about -> {
                    // Sends the same tag twice, once under tr_me_center and once under
                    // tr_other_page, before opening AboutActivity.
                    APIManager.getInstance().sendPingback(Page.tr_me_center.name, Tag.click_app_setting.name, Op.click.name)
                    APIManager.getInstance().sendPingback(Page.tr_other_page.name, Tag.click_app_setting.name, Op.click.name)
                    startActivity(Intent(this@GeneralSetActivity, AboutActivity::class.java))
                }
                R.id.cl_adjust_font -> {
                    FontAdjustActivity.start(this@GeneralSetActivity)
                }
                R.id.cl_phone_mic_params -> {
                    startActivity(Intent(this@GeneralSetActivity, RecParamsSetActivity::class.java))
                }
                R.id.cl_my_logout -> {
                    PingbackManager.getInstance(this@GeneralSetActivity).pingPage(Page.tr_me_center, Tag.M_DJTCDL)
                    val penState = TeemoService.getInstance().state
                    this@GeneralSetActivity.logDebug("penState = " + penState)
                    // While TeemoService reports RECORD or TRANSLATION, logout is refused with an
                    // acknowledge-only warning. Any other state calls refreshLoginState, and this
                    // branch opens no confirmation itself.
                    if (penState == TeemoService.RECORD || penState == TeemoService.TRANSLATION) {
                        CommonDialog.Builder(this@GeneralSetActivity)
                                .setTitle(getString(R.string.logout_recording_warning))
                                .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                                    override fun onClick(dialog: CommonDialog, inputText: String) {
                                        dialog.dismiss()
                                    }
                                }).create().show()
                    } else {
                        viewModel.refreshLoginState()
                    }
                }
            }
        }
    }

    private fun showCleanCacheDialog() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.clean_cache_tip))
                .setEditable("", false)
                .setPositiveButton(getString(R.string.now_clean), object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
                // Success feedback appears only when clearResult emits a non-null value to the
                // observer in onCreate.
                viewModel.clearTtsCache()
                dialog.dismiss()
            }
        })
                .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                }).create().show()
    }

    private fun showAuthorizationDialog() {
        val authListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                // Without a network, the dialog closes with an error toast and authenticate is not
                // called, so the switch keeps its reverted state.
                if (!NetworkUtils.isNetworkAvailable()) {
                    val msg = App.getApplication()?.getString(R.string.toast_ime_network_error)
                    Toast.makeText(App.getApplication(), msg, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()

                    return
                }
                // In the callback the switch takes the returned boolean, the stored pltSwitch
                // becomes 1 and a success toast appears. The dialog is dismissed right after this
                // call, without waiting for the callback.
                viewModel.authenticate(true) {
                    findViewById<Switch>(R.id.switch_plt).isChecked = it
                    UserManager.getInstance().pltSwitch = 1
                    Toast.makeText(applicationContext, getString(R.string.toast_ime_success), Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
        }
        val cancelListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                // Declining leaves the switch in its reverted off state and only shows the failure
                // toast.
                Toast.makeText(applicationContext, getString(R.string.toast_ime_fail), Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
        }
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.authorization_confirmation))
                .setContent(getString(R.string.authorization_confirmation_hint, phoneNumber))
                .setPositiveButton(getString(R.string.button_confirm_authorization), authListener)
                .setNegativeButton(getString(R.string.button_not_authorized), cancelListener)
                .create().show()
    }

    private fun showCancelAuthDialog() {
        val cancelAuthListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    val msg = App.getApplication()?.getString(R.string.toast_ime_cancel_network_error)
                    Toast.makeText(App.getApplication(), msg, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()

                    return
                }
                // Mirrors the grant flow: the switch is set to the negation of the returned
                // boolean, and pltSwitch is stored as 0.
                viewModel.authenticate(false) {
                    findViewById<Switch>(R.id.switch_plt).isChecked = !it
                    UserManager.getInstance().pltSwitch = 0
                    Toast.makeText(applicationContext, getString(R.string.toast_ime_cancel), Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
            }
        }
        val notCancelAuthListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                // Keeping authorization only closes the dialog; the revert in togglePltSwitch has
                // already put the switch back on.
                dialog.dismiss()
            }
        }
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.is_cancel_auth))
                .setContent(getString(R.string.is_cancel_auth_hint))
                .setPositiveButton(getString(R.string.button_cancel_auth), cancelAuthListener)
                .setNegativeButton(getString(R.string.button_not_cancel_auth), notCancelAuthListener)
                .create().show()
    }

    private fun showNotFoundThesaurusDialog() {
        val knowListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
            }
        }
        // Reached whenever is_input is not 1, whichever way the user tried to flip the switch; the
        // cached phone number is formatted into the hint.
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.not_found_thesaurus))
                .setContent(getString(R.string.not_found_thesaurus_hint, phoneNumber))
                .setKnowButton(getString(R.string.button_know), knowListener)
                .create().show()
    }

    companion object {
        /**
         * This is shared by every instance and is read when logout succeeds. It is null until Home
         * assigns it, and again once that Home is destroyed.
         */
        var logoutListener : VoidCallback? = null
        /**
         * Builds an explicit Intent for this screen with no extras; callers start it themselves.
         */
        fun createIntent(context: Context) = Intent(context, GeneralSetActivity::class.java)
    }
}
