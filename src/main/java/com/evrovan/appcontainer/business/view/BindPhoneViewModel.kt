/*
 * Drives phone binding: it fetches an image captcha, sends a binding SMS, binds the phone number,
 * and can log in through the passport service or log out. Results reach the UI in two ways:
 * through callbacks passed by the caller, and through LiveData for countdown ticks, login outcome
 * and captcha bitmaps. The token property links the steps: fetchCheckCode sets it before
 * requesting the captcha image, and a successful sendSms clears it. Server status codes are mapped
 * to localized messages, so callers can usually show the returned text directly.
 */
package com.evrovan.appcontainer.business.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.graphics.Bitmap
import com.evrovan.appcontainer.AppNavigator
import com.evrovan.appcontainer.R
import com.evrovan.passportsdk.PassportLoginManager
import com.evrovan.passportsdk.http.ImageDownloaderListener
import com.evrovan.passportsdk.util.MD5
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.PassportLoginData
import com.evrovan.teemo.translatepen.business.login.viewmodel.CodeBitmap
import com.evrovan.teemo.translatepen.common.CountdownTimer
import com.evrovan.teemo.translatepen.manager.LoginService
import com.evrovan.teemo.translatepen.manager.UserListener
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils

class BindPhoneViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Passport client shared by captcha fetching and logout.
     */
    private val loginManager: PassportLoginManager = PassportLoginManager.getInstance(application, "YOUR_PASSPORT_CLIENT_ID", "YOUR_PASSPORT_CLIENT_SECRET")

    val loginResult = MutableLiveData<Boolean>()
    val countdown = MutableLiveData<Int>()
    var token = ""

    /**
     * Created on first access, so the database is only opened once a union id update or logout
     * touches user rows.
     */
    val userDao: UserDao by lazy { MyDatabase.getInstance(application).userDao() }



    /**
     * Each call starts a separate timer and they are not cancelled here. Ticks go through
     * postValue, so they may arrive from a non-main thread, and observers of countdown see values
     * from every running timer.
     */
    fun startCountdown(time: Int) {
        CountdownTimer.create(time).start {
            countdown.postValue(it)
        }
    }

    /**
     * checkCode and token default to empty for sends made without a captcha. The callback gets
     * success, the server status (0 on success, -1 when the request itself failed) and a message
     * to show.
     */
    fun sendSms(phoneNum: String, sgId: String, callback: (Boolean, Int, String) -> Unit, checkCode: String = "", token: String = "") {
        APIManager.getInstance().sendBindSms(phoneNum, sgId, checkCode, token, {
            logDebug("BindSendSmsResult : $it")
            when (it.status) {
                0 -> {
                    // Inside the lambda, this.token means the property rather than the token
                    // parameter, so the stored captcha token is cleared.
                    BindPhoneViewModel@this.token = ""
                    callback(true,0, TimeUtils.getString(R.string.bind_code_send_sms_sucess))
                }
                // reported as a phone number failure when the server message refers to the phone number
                10002 -> {
                    val msg = it.statusText
                    if (!msg.isNullOrEmpty() && msg.contains("手机号")) {
                        callback(false, 10002, TimeUtils.getString(R.string.bind_code_send_sms_fail_phone))
                    } else {
                        callback(false, 10002, TimeUtils.getString(R.string.bind_code_send_sms_fail))
                    }
                }
                20202 -> callback(false ,20202, TimeUtils.getString(R.string.bind_code_send_sms_fail_limit))
                20203 ->  callback(false,20203, TimeUtils.getString(R.string.bind_code_send_sms_fail_phone))
                // No message for this status; the caller gets only the code and decides what to
                // show.
                20257 -> callback(false ,20257,"")
                20221 -> callback(false ,20221, TimeUtils.getString(R.string.bind_code_send_sms_fail_checkcode))
                20204, 20215 -> callback(false ,it.status, TimeUtils.getString(R.string.bind_code_send_sms_fail_frequently))
                else -> callback(false ,it.status, TimeUtils.getString(R.string.bind_code_send_sms_fail))
            }
        }, {
            // Request-level failure: the error text is passed through unchanged with code -1.
            callback(false, -1, it)
        })
    }

    companion object {
        /**
         * Sequence number attached to every captcha bitmap posted by fetchCheckCode.
         */
        private var sequence = 1
        fun getSequence() = sequence
    }

    fun fetchCheckCode(callback: (Boolean, Int, String, String) -> Unit) {

        // A fresh token per request, the MD5 hex of the current time in milliseconds; the same
        // value is passed to getCheckCode and kept for the later SMS send.
        token = MD5.hexdigest(System.currentTimeMillis().toString())

        loginManager.getCheckCode(token, object : ImageDownloaderListener {

            override fun onSucc(o: Any) {
                // The callback fires before the bitmap is posted, so the caller learns of success
                // before observers of codeBitmapLiveData see the image.
                callback(true,1,"", "")
                codeBitmapLiveData.postValue(CodeBitmap(getSequence(), o as Bitmap))
            }

            override fun onFail(code: Int, error: String) {
                callback(false,code,error, "")
            }

        })
    }

    /**
     * Success is signalled by onUserChanged; onSettingChanged counts as failure and its code is
     * dropped. Both paths update loginResult first and then call the callback.
     */
    fun loginWithPassport(passportLoginData: PassportLoginData, callback: (Boolean, String) -> Unit) {

        LoginService.INSTANCE.loginWithPassport(getApplication<Application>(), passportLoginData, object : UserListener {
            override fun onUserChanged(user: User) {
                loginResult.postValue(true)
                callback(true,"")
            }

            override fun onSettingChanged(msg: String, code: String) {
                loginResult.postValue(false)
                callback(false, msg)
            }
        })

    }

    fun bindPhone(phoneNum: String, smsCode: String, sgid: String, callback: (Boolean, String, String) -> Unit) {
        APIManager.getInstance().bindPhone(phoneNum, smsCode, sgid, {
            logDebug("BindPhoneResult : $it")
            // The union id is written locally whenever the response carries a non-empty one,
            // before the status is checked, so it is stored even when the status is not 0; the
            // callback only receives it on status 0.
            var sgunionid = ""
            it.data.sgunionid?.let {
                if (it.isNotEmpty()) {
                    sgunionid = it
                    updateSgUnionIdAsync(UserManager.getInstance().getUserId2(), sgunionid)
                }
            }
            when (it.status) {
                0 ->  callback(true, TimeUtils.getString(R.string.bind_phone_sucess), sgunionid)
                20203 -> callback(false, TimeUtils.getString(R.string.bind_phone_fail_phone), "")
                20216 -> callback(false, TimeUtils.getString(R.string.bind_phone_fail_code), "")
                20209 -> callback(false, TimeUtils.getString(R.string.bind_phone_fail_limit), "")
                70002,70003,70006 -> callback(false, TimeUtils.getString(R.string.bind_phone_fail_repeat), "")
                else -> callback(false, TimeUtils.getString(R.string.bind_phone_fail), "")
            }

        }, {
            callback(false, it, "")
        })
    }


    /**
     * Declared below fetchCheckCode but initialized with the other properties at construction, so
     * it exists before any captcha callback posts to it.
     */
    val codeBitmapLiveData = MutableLiveData<CodeBitmap>()

    /**
     * Runs the DAO update off the calling thread; nothing reports when or whether it finishes.
     */
    fun updateSgUnionIdAsync(userid: String, sgunionid: String) {
        ThreadUtil.runInBackground {
            userDao.updateSgUnionId(userid, sgunionid)
        }
    }

    /**
     * Local state is cleared only after the server confirms logout; on failure nothing local
     * changes and the error text goes to the callback.
     */
    fun logout( callback: (Boolean, String) -> Unit) {
        APIManager.getInstance().logout(getApplication<Application>(), UserManager.getInstance().getToken(), {
            loginManager.logout()
            // Clearing runs in this order: passport session, stored users, Bluetooth link,
            // in-memory user id, then the saved name, login, bind id and passport settings.
            userDao.clearUsers()
            AppNavigator.disconnectBluetooth()
            App.getInstance()?.userId = null
            UserManager.getInstance().setUsername("", UserManager.getInstance().getUserId2())
            UserManager.getInstance().saveLogin("", "")
            UserManager.getInstance().setBindId("")
            UserManager.getInstance().savePassport("", "","","")
            callback(true, "")
        }, {
            callback(false, it)
        })
    }
}
