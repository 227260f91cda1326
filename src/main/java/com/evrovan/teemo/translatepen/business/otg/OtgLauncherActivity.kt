/*
 * Handles USB device-attached intents, both on first creation and when an intent is delivered
 * again through onNewIntent, and then closes itself. On attach it calls OtgManager.disconnect and
 * searches App's activity list for a running HomeActivity or LoginActivity. If neither one is
 * found, it restores the saved login user id from the database on a background thread. If a login
 * id is present, it either starts HomeActivity with the attach action or asks the running
 * HomeActivity to show its OTG dialog.
 */
package com.evrovan.teemo.translatepen.business.otg

import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.text.TextUtils
import com.evrovan.teemo.log.util.*
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.ThreadUtil

class OtgLauncherActivity : BaseActivity() {

    /**
     * Created lazily, so the database is opened only when neither HomeActivity nor LoginActivity
     * is running.
     */
    private val userDao: UserDao by lazy {
        MyDatabase.getDatabase(App.application!!).userDao()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        handleIntent(intent)
        super.onNewIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        logDebug(this@OtgLauncherActivity, "OtgLauncher: ${intent.action}")
        when (intent.action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                OtgManager.INSTANCE.disconnect()
                val activityList = App.instance!!.activityList
                val homeActivity = activityList.firstOrNull {
                    val name = it.get()!!.localClassName
                    name.contains("HomeActivity")
                }
                val loginActivity = activityList.firstOrNull {
                    val name = it.get()!!.localClassName
                    name.contains("LoginActivity")
                }
                logDebug(this@OtgLauncherActivity, "OtgLauncher: home ${homeActivity?.get()} login ${loginActivity?.get()}")
                if (loginActivity == null && homeActivity == null) {
                    logDebug(this@OtgLauncherActivity, "app is dead init something")
                    // Runs asynchronously. The login check below reads UserManager straight away
                    // and does not wait for this job to finish.
                    ThreadUtil.runInBackground {
                        val loginUser = userDao.getLoginUser()
                        val userId = loginUser?.userId
                        if (!userId.isNullOrEmpty()) {
                            App.instance?.setUserId(userId)
                        }
                    }
                }
                val isLogin = !TextUtils.isEmpty(UserManager.getInstance().loginId)
                logDebug(this@OtgLauncherActivity, "isLogin: $isLogin")
                if (isLogin) {
                    if (homeActivity == null) {
                        // The attach action is copied onto the intent so that the new HomeActivity
                        // receives it.
                        val intent = HomeActivity.createIntent(this@OtgLauncherActivity)
                        intent.action = UsbManager.ACTION_USB_DEVICE_ATTACHED
                        startActivity(intent)
                    } else {
                        (homeActivity.get() as HomeActivity).showOtgConnectedDialog()
                    }
                }
            }
        }
        // Runs for every action, including ones that are not handled. Only a null intent returns
        // early, before this line.
        finish()
    }
}
