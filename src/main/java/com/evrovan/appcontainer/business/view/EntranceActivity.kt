/*
 * Runs the launch screen: it copies the stored user id to crash reporting, asks for location,
 * storage and audio permissions, waits two seconds, shows the user agreement if it has not been
 * accepted, and then opens login, phone binding or the home screen. Control runs onCreate →
 * requestStartupPermissions → scheduleSplashNavigation → showAgreementDialog or routeByLoginState
 * → observeLoginResult. observeLoginResult asks EntranceViewModel for the passport binding state
 * on a background thread and switches back to the UI thread to navigate. The optional
 * redirectIntent read in onResume travels as an extra to whichever screen comes next, and the
 * navigation paths end in reportStartupAndFinish.
 */
package com.evrovan.appcontainer.business.view

import android.Manifest
import android.app.Dialog
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.ViewModelProviders
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.ViewGroup
import com.evrovan.appcontainer.AppNavigator
import com.evrovan.appcontainer.R
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.PassportInternalUtils
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.serverSetting
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.PassportLoginData
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.FileReceiverActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionMigration
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.SessionUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_entrance.*
import org.json.JSONObject
import java.util.Locale

class EntranceActivity : AppCompatActivity() {
    companion object {}
    /**
     * Created in onCreate after the early-exit check; observeLoginResult and the bind-phone branch
     * call into it.
     */
    lateinit var viewModel: EntranceViewModel
    /**
     * Holds the permission stream so the denial handlers can stop it early; lateinit because
     * onCreate may return before it is assigned.
     */
    private lateinit var permissionSubscription: Disposable
    /**
     * Intent forwarded by whoever launched this screen; null means a plain launch. It is read in
     * onResume, which runs well before the two-second delayed navigation reads it.
     */
    private var redirectIntent: Intent? = null

    /**
     * One handler for the splash delay, so removeCallbacksAndMessages(null) can cancel the pending
     * navigation in one call.
     */
    private val handler = Handler()

    /**
     * Room DAO opened on first use; it is only used inside ThreadUtil.runInBackground blocks here.
     */
    private val userDaoLazy by lazy {
        MyDatabase.getDatabase(applicationContext).getUserDao()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A launcher tap (MAIN plus LAUNCHER) on an app whose task already exists would otherwise
        // stack a second splash on top, so the screen closes and the existing task shows instead.
        if (!isTaskRoot) {
            val intent = getIntent()
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.getAction()) {
                finish()
                return
            }
        }

        setContentView(R.layout.activity_entrance)
        setStatusBar(this, Color.WHITE, "light")
        viewModel = ViewModelProviders.of(this).get(EntranceViewModel::class.java)

        // Chinese locale gets the Chinese app name; any other locale gets the English name and a
        // larger start image.
        tv_app_name.text = getString(if (LocaleUtil.currentLocale() == Locale.CHINA) R.string.app_name else R.string.app_en_name)
        if (LocaleUtil.currentLocale() != Locale.CHINA) {
            (gi_home_start.layoutParams as ConstraintLayout.LayoutParams).width = dip2px(200f)
            (gi_home_start.layoutParams as ConstraintLayout.LayoutParams).height = dip2px(200f)
            (gi_home_start.layoutParams as ConstraintLayout.LayoutParams).topMargin = dip2px(90f)
        }

        // The identity sync runs in the background and is not awaited; the permission request
        // starts right away.
        syncUserIdentity()
        requestStartupPermissions()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a redirect in the launching intent overrides any value from
        // an earlier resume.
        redirectIntent = intent.getParcelableExtra<Intent>("intent_key_redirect_intent")
    }

    private fun syncUserIdentity() {
        ThreadUtil.runInBackground {
            val user = userDaoLazy.getLoginUser()
            //如果userId为空的情况，不应该将这个值赋给CrashReport
            if (!user?.userId.isNullOrEmpty()) {
                // Only a non-empty id reaches the app object and crash reporting; a missing user
                // or an empty id leaves both untouched.
                App.getInstance()?.userId = user?.userId
                user?.userId?.let { CrashReport.setUserId(it) }
            }
        }
    }

    private fun requestStartupPermissions() {
        // requestEach emits one result per permission. onComplete, which schedules navigation,
        // fires only if the stream was never disposed.
        permissionSubscription = RxPermissions(this)
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .subscribe({ permission ->
                    logDebug(this@EntranceActivity, "permission $permission")
                    // Denials are handled per permission. Storage and location denials dispose the
                    // stream and show a dialog that closes the activity. Audio denial is handled
                    // only when a rationale may still be shown.
                    if (!permission.granted) {
                        if (permission.name == Manifest.permission.RECORD_AUDIO) {
                            if (permission.shouldShowRequestPermissionRationale) {
                                showPermissionDialog(1, false, !permission.shouldShowRequestPermissionRationale)
                                // Disposing stops onComplete from firing, so the dialog's button,
                                // with finishActivity false, schedules the navigation itself.
                                permissionSubscription.dispose()
                            }
                        } else if (permission.name == Manifest.permission.WRITE_EXTERNAL_STORAGE || permission.name == Manifest.permission.READ_EXTERNAL_STORAGE) {
                            permissionSubscription.dispose()
                            // The third argument is true when the system will no longer show a
                            // rationale (for example "don't ask again"), which appends the advice
                            // to open settings.
                            showPermissionDialog(2, true, !permission.shouldShowRequestPermissionRationale)
                        } else if (permission.name == Manifest.permission.ACCESS_COARSE_LOCATION || permission.name == Manifest.permission.ACCESS_FINE_LOCATION) {
                            permissionSubscription.dispose()
                            showPermissionDialog(3, true, !permission.shouldShowRequestPermissionRationale)
                        }

                    }
                }, {}, {
                    logDebug(this@EntranceActivity, "onComplete")
                    scheduleSplashNavigation()
                })
    }

    /**
     * kind picks the message (1 audio, 2 storage, 3 location, anything else an empty base text).
     * finishActivity decides whether the button closes the screen or continues to navigation.
     */
    private fun showPermissionDialog(kind: Int, finishActivity: Boolean, showOpenSettingsAdvice: Boolean) {
        var content = when (kind) {
            1 -> getString(R.string.record_permission_advice)
            2 -> getString(R.string.storage_permission_advice)
            3 -> getString(R.string.location_permission_advice)
            else -> ""
        }

        // For example, kind 3 with showOpenSettingsAdvice true shows the location advice followed
        // by the open-settings advice in one title.
        if (showOpenSettingsAdvice) {
            content += getString(R.string.open_permission_advice)
        }

        val button = getString(R.string.know)
        // The dialog cannot be cancelled, so the only way out is the button. That guarantees
        // either finish() or scheduleSplashNavigation() runs.
        CommonDialog.Builder(this)
                .setTitle(content)
                .setKnowButton(button, object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        if (finishActivity) {
                            finish()
                        } else {
                            scheduleSplashNavigation()
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Reached from onComplete of the permission stream or from the audio dialog's button, then
     * waits two seconds as the splash time.
     */
    private fun scheduleSplashNavigation() {
        handler.postDelayed({
            // A value of 0 means the agreement was never accepted. Accepting in
            // showAgreementDialog stores it and calls routeByLoginState directly, without another
            // delay.
            if (UserManager.getInstance().getUserAgreeProtocol() == 0) {
                showAgreementDialog()
            } else {
                routeByLoginState()
            }
        }, 2000L)
    }

    /**
     * Token empty means no session, so the user goes to login at once. Otherwise the stored user
     * is read off the main thread to decide whether a migration check-in is needed first.
     */
    private fun routeByLoginState() {
        logVerbose(this@EntranceActivity, "token==========" + !TextUtils.isEmpty(UserManager.getInstance().getToken()))
        logVerbose(this@EntranceActivity, "userid===" + UserManager.getInstance().getUserId2())
        logVerbose(this@EntranceActivity, "username===" + UserManager.getInstance().getUsername())
        logVerbose(this@EntranceActivity, "user_active=====" + UserManager.getInstance().getActive())

        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            redirectIntent?.let {
                // With a redirect, login receives the redirect extras so it can continue to the
                // original target after sign-in.
                switchToTarget(LoginActivity::class.java, it)
            } ?: startActivity(Intent(this, LoginActivity::class.java))

            reportStartupAndFinish()
        } else {
            logDebug(this@EntranceActivity, "jumpToActivity is login")
            ThreadUtil.runInBackground {
                val loginUser = userDaoLazy.getLoginUser()
                logDebug(this@EntranceActivity, "jumpToActivity user ${loginUser?.sgunionid}")
                // No sgunionid means the phone binding is unknown, so the view model checks it
                // with the passport service.
                if (TextUtils.isEmpty(loginUser?.sgunionid)) {
                    observeLoginResult()
                } else {
                    // When the migration has not finished, the user first goes through checkIn. On
                    // failure the message is logged and the user is sent to login.
                    val isMigrateFinish = SessionMigration.isUpdate30To31()
                    if (!isMigrateFinish) {
                        logDebug(this@EntranceActivity, "jumpToActivity isMigrateFinish false")
                        val recordManager = RecordManager.getInstance()
                        // loginUser cannot be null here, because an empty or null sgunionid took the
                        // branch above.
                        recordManager.checkIn(loginUser!!.pstSgid,
                                { userInfo, s ->
                                    val userId = loginUser.userId
                                    logDebug(this@EntranceActivity, "migrateIdMatch sucess : $userInfo")
                                    App.getInstance()?.userId = userInfo.userSpeechId
                                    val head = if (userInfo.avatar_url.isNullOrEmpty()) loginUser.head else userInfo.avatar_url
                                    // The rebuilt user takes the speech id from check-in, the
                                    // check-in avatar unless it is empty, and the callback's
                                    // second value s, while every other field is copied from the
                                    // stored user.
                                    val user = User(userInfo.userSpeechId, loginUser.userId, loginUser.token,
                                            loginUser.phone, loginUser.nickName, loginUser.gender, loginUser.careerId, loginUser.career,
                                            head, loginUser.pstSgid, loginUser.pstUserId, loginUser.pstUniqName, loginUser.isLogin,
                                            s, loginUser.version, loginUser.active, loginUser.sgunionid
                                    )
                                    userDaoLazy.insertUser(user)
                                    // Any non-zero flag from the server marks the user as a C1
                                    // user; 0 clears it.
                                    UserManager.getInstance().setIsC1User(userInfo.is_2019_c1_user != 0)
                                    UserManager.getInstance().saveLogin(loginUser.token, userInfo.userSpeechId)
                                    UserManager.getInstance().setBindId(userId)
                                    UserManager.getInstance().setActive(loginUser.active)
                                    RecordManager.getInstance().initPayment()
                                    // Runs after insertUser, so the stored login user is written
                                    // again once the rebuilt user is in place.
                                    userDaoLazy.updateUser(loginUser)

                                    // Runs after the session and payment state are set, so the
                                    // migration sees the new speech id.
                                    SessionMigration.migrateUser(userInfo.userSpeechId)

                                    observeLoginResult()
                                },
                                { errMsg ->
                                    logDebug(this@EntranceActivity, "checkIn fail : $errMsg")
                                    // The failure callback is moved to the UI thread before
                                    // starting activities and finishing.
                                    runOnUiThread {
                                        redirectIntent?.let {
                                            switchToTarget(LoginActivity::class.java, it)
                                        } ?: startActivity(Intent(this@EntranceActivity, LoginActivity::class.java))
                                        reportStartupAndFinish()
                                    }
                                }
                        )
                    } else {
                        logDebug(this@EntranceActivity, "jumpToActivity isMigrateFinish true")
                        RecordManager.getInstance().initPayment()
                        // Migration already done: only payment setup and a reset of the sync
                        // status for the current user id are needed before the binding check.
                        SessionUtil.resetSyncStatus(UserManager.getInstance().getUserId2())

                        observeLoginResult()
                    }
                }
            }
        }
    }

    /**
     * The view model's callback runs on a background or network thread, so every branch runs
     * inside runOnUiThread.
     */
    private fun observeLoginResult() {
        viewModel.observePassportLogin(
                { success, sgId, passportData, code, message ->
                    logDebug(this@EntranceActivity, "PassportLoginData = $passportData")
                    runOnUiThread {
                        // success is true when a non-empty sgunionid is known locally or returned
                        // by the passport service. The user then goes home, through HomeActivity
                        // with redirect extras when a redirect is pending.
                        if (success) {
                            redirectIntent?.let {
                                val jumpIntent = Intent(this@EntranceActivity, HomeActivity::class.java)
                                jumpIntent.putExtra(FileReceiverActivity.getRedirectKey(), true)
                                jumpIntent.putExtra(FileReceiverActivity.getRedirectIntentKey(), it)
                                startActivity(jumpIntent)
                                logDebug(this@EntranceActivity, "bindphone", "switchToTarget: redirectIntent : $it")
                            } ?: AppNavigator.openMainScreen(this)

                            reportStartupAndFinish()
                        } else {
                            // 70001 is the code the view model sends when the passport lookup
                            // succeeded but returned no sgunionid. In that case passportData is
                            // set, and the user is sent to phone binding.
                            if (code == 70001){
                                // Both branches inside end in startActivity, which returns Unit,
                                // so forceLogout runs only when passportData is null.
                                passportData?.let {
                                    redirectIntent?.let {
                                        val bindPhoneIntent = Intent(this@EntranceActivity, BindPhoneActivity::class.java)
                                        bindPhoneIntent.putExtra(FileReceiverActivity.getRedirectKey(), true)
                                        bindPhoneIntent.putExtra(FileReceiverActivity.getRedirectIntentKey(), it)
                                        bindPhoneIntent.putExtra("INTENT_SGID", sgId)
                                        bindPhoneIntent.putExtra("INTENT_PASSPORT", passportData)
                                        startActivity(bindPhoneIntent)
                                    } ?: startActivity(BindPhoneActivity.createIntent(this@EntranceActivity, sgId, passportData))
                                } ?: viewModel.forceLogout()
                                reportStartupAndFinish()
                            } else{
                                // Other codes include 0 when no login user is stored (message
                                // null, no toast) and a passport failure status with its message,
                                // which is toasted.
                                message?.let {
                                    toast(it)
                                }
                                redirectIntent?.let {
                                    switchToTarget(LoginActivity::class.java, it)
                                } ?: startActivity(Intent(this@EntranceActivity, LoginActivity::class.java))
                                //切换到登录界面后，finish掉自己
                                reportStartupAndFinish()
                            }
                        }
                    }
                })
    }

    /**
     * Called on every navigation path in this file, so both startup pingbacks are sent once per
     * exit; the transition animation is disabled before finishing.
     */
    private fun reportStartupAndFinish() {
        APIManager.getInstance().sendPingback(Page.tr_init.name, Tag.app_startup.name, Op.auto.name)
        APIManager.getInstance().sendPingback(Page.tr_device_init.name, Tag.app_startup_new.name, Op.auto.name)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending two-second navigation so it cannot start activities from a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null)
        // The isInitialized check covers the early return in onCreate, where the stream is never
        // created.
        if (::permissionSubscription.isInitialized && !permissionSubscription.isDisposed) {
            permissionSubscription.dispose()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed() finishes the screen, and clearing the handler stops the delayed
        // navigation from reopening the flow.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Opens target with a boolean redirect flag and the original intent as extras, using the keys
     * FileReceiverActivity defines, so target can pass the intent on later.
     */
    fun switchToTarget(target: Class<*>, redirectIntent: Intent) {
        val jumpIntent = Intent(this@EntranceActivity, target)
        jumpIntent.putExtra(FileReceiverActivity.getRedirectKey(), true)
        jumpIntent.putExtra(FileReceiverActivity.getRedirectIntentKey(), redirectIntent)
        startActivity(jumpIntent)
        logDebug(this@EntranceActivity, "login", "switchToTarget: target: ${target.getName()}, redirectIntent : $redirectIntent")
    }

    private fun showAgreementDialog() {
        // A plain Dialog with a custom layout. It is not cancellable, so the user must pick agree
        // or disagree.
        val dlg = Dialog(this@EntranceActivity, R.style.CommonDialog)
        val inflate = layoutInflater.inflate(R.layout.dialog_user_notification, null)
        dlg.addContentView(inflate, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        inflate.findViewById<AppCompatTextView>(R.id.tv_dialog_protocol).setOnClickListener { _ ->
            AppNavigator.openHelp(this@EntranceActivity, serverSetting("http://iot.company.example") + "/web/tr2_user_agreement.html", false)
        }
        inflate.findViewById<AppCompatTextView>(R.id.tv_dialog_privacy).setOnClickListener { _ ->
            AppNavigator.openHelp(this@EntranceActivity, serverSetting("http://corp.company.example") + "/private.html", false)
        }
        // Disagreeing closes every activity in the app instead of continuing.
        inflate.findViewById<AppCompatTextView>(R.id.tv_dialog_unagree).setOnClickListener { _ ->
            App.getInstance()?.finishAllActivities()
        }
        inflate.findViewById<AppCompatTextView>(R.id.tv_dialog_agree).setOnClickListener { _ ->
            UserManager.getInstance().setUserAgreeProtocol()
            dlg.dismiss()
            routeByLoginState()
        }
        dlg.setCancelable(false)
        dlg.show()
    }

    /**
     * AndroidViewModel provides the application context needed for the DAO and the passport call
     * without holding the activity.
     */
    class EntranceViewModel(application: Application) : AndroidViewModel(application) {
        private val userDaoLazy by lazy {
            MyDatabase.getDatabase(application).getUserDao()
        }

        //用于登录成功后查询绑定手机状态
        fun observePassportLogin(callback: (Boolean, String, PassportLoginData?, code: Int, message: String?) -> Unit) {
            // The whole lookup runs in the background. The callback can therefore arrive on this
            // worker thread or on whatever thread the passport listener uses.
            ThreadUtil.runInBackground {
                val loginUser = userDaoLazy.getLoginUser()
                loginUser?.let {
                    logDebug(this@EntranceViewModel, "isBind ? = $loginUser")
                    // A stored sgunionid ends the check with success and code 1, with no network
                    // call.
                    if (loginUser.sgunionid != null && !TextUtils.isEmpty(loginUser.sgunionid)) {
                        callback(true, loginUser.pstSgid, null, 1, "")
                    } else {
                        // Built before the network call so both outcomes can hand the same data to
                        // the bind-phone screen.
                        val data = PassportLoginData(loginUser.phone, loginUser.pstSgid, loginUser.pstSgid, loginUser.pstUniqName, loginUser.sgunionid, loginUser.head)

                        PassportInternalUtils.getUserInfoBySgidNew(this@EntranceViewModel.getApplication(), "YOUR_PASSPORT_CLIENT_ID", "YOUR_PASSPORT_CLIENT_ID",
                                loginUser.pstSgid, object : IResponseUIListener {
                            override fun onSuccess(jsonObject: JSONObject?) {
                                val sgunionid = jsonObject?.optString("sgunionid")
                                // optString yields an empty string for a missing key, so an absent
                                // sgunionid takes the not-bound branch with code 70001.
                                if (sgunionid != null && !TextUtils.isEmpty(sgunionid)) {
                                    //更新数据库中的sgunionid字段
                                    updateSgUnionId(loginUser.userId, sgunionid)
                                    logDebug(this, "Phone number is bound - $sgunionid")
                                    callback(true, loginUser.pstSgid, null, 1, "")
                                } else {
                                    logDebug(this, "Phone number is not bound")
                                    callback(false, loginUser.pstSgid, data, 70001, "")
                                }
                            }

                            override fun onFail(status: Int, message: String?) {
                                logDebug(this, "Phone number is not bound $status - $message")
                                // The passport status is passed through as the code. Any status
                                // other than 70001 therefore sends the user to login with the
                                // message as a toast.
                                callback(false, loginUser.pstSgid, data, status, message)
                            }
                        })
                    }
                } ?: callback(false, "", null, 0, null)
            }
        }

        /**
         * Fire-and-forget write. Callers get no signal when it completes or fails.
         */
        fun updateSgUnionId(userId: String, sgUnionId: String) {
            ThreadUtil.runInBackground {
                userDaoLazy.updateSgUnionId(userId, sgUnionId)
            }
        }

        /**
         * Clears the session in order: app logout, stored users, app user id, username, token,
         * bind id, passport fields and device info.
         */
        fun forceLogout() {
            App.getInstance()?.logout2()
            userDaoLazy.clearUsers()
            App.getInstance()?.userId = null
            UserManager.getInstance().setUsername("", UserManager.getInstance().getUserId2())
            UserManager.getInstance().saveLogin("", "")
            UserManager.getInstance().setBindId("")
            UserManager.getInstance().savePassport("", "", "", "")
            AppNavigator.clearDeviceInfo()
            // login2 is triggered only when the current activity is not already a login screen,
            // judged by its class name.
            App.getInstance()?.getCurrentActivity()?.let { act ->
                if (!act.componentName.className.contains("LoginActivity")){
                    App.getInstance()?.login2()
                }
            }
            logVerbose(this@EntranceViewModel, "forcelogout------============")

        }
    }
}
