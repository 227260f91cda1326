package com.evrovan.teemo.translatepen.business.login.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.passportsdk.ILoginManager
import com.evrovan.passportsdk.LoginManagerFactory
import com.evrovan.passportsdk.entity.UserEntity
import android.graphics.Bitmap
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.PassportInternalConstant
import com.evrovan.passportsdk.PassportLoginManager
import com.evrovan.passportsdk.http.ImageDownloaderListener
import com.evrovan.passportsdk.http.PassportHttpRequest
import com.evrovan.teemo.translatepen.business.login.viewmodel.CodeBitmap
import java.util.UUID
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.LoginService
import com.evrovan.teemo.translatepen.manager.UserListener
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.User
import org.json.JSONObject

class LoginViewModel(application: Application): AndroidViewModel(application) {
    val mLoginFactory = LoginManagerFactory.getInstance(application)

    val toast = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    /**
     * Only response code 1 counts as having a password. On error a toast is posted, success never
     * runs, and loading is cleared on both paths.
     */
    fun check(phone: String, success: (hasPwd: Boolean) -> Unit) {
        loading.postValue(true)
        APIManager.getInstance().checkPhone(getApplication(), phone, { code, msg ->
            loading.postValue(false)
            success(code == 1)
        }, { errMsg ->
            toast.postValue("登录失败：$errMsg")
            loading.postValue(false)
        })
    }

    fun weixin(): ILoginManager?{
        // Each provider call builds a new entity, and that step sets loading to true. Call
        // loginFail to clear it if the provider login does not complete.
        return LoginManagerFactory.getInstance(getApplication()).createLoginManager(getApplication(), getUserEntity(), LoginManagerFactory.ProviderType.WECHAT)
    }

    fun weibo(): ILoginManager?{
        return LoginManagerFactory.getInstance(getApplication()).createLoginManager(getApplication(), getUserEntity(), LoginManagerFactory.ProviderType.WEIBO)
    }

    fun qq(): ILoginManager?{
        return LoginManagerFactory.getInstance(getApplication()).createLoginManager(getApplication(), getUserEntity(), LoginManagerFactory.ProviderType.QQ)
    }

    private fun getUserEntity():UserEntity {
        loading.postValue(true)
        val userEntity = UserEntity()
        userEntity.weChatMobileAppId = "YOUR_WECHAT_APP_ID"
        userEntity.qqMobileAppId = "YOUR_QQ_APP_ID"
        userEntity.qqWapAppId = "YOUR_QQ_APP_ID"
        userEntity.weiboMobileAppId = "YOUR_WEIBO_APP_ID"
        userEntity.weiboWapAppId = "YOUR_WEIBO_APP_ID"
        userEntity.clientId = "YOUR_CLIENT_ID"
        userEntity.clientSecret = "YOUR_CLIENT_SECRET"
        userEntity.findPasswordReturnUrl = "https://www.evrovan.com"
        userEntity.findPasswordDestroyFlag = true//登录页面销毁
        return userEntity
    }

    /**
     * Exchanges the passport result's sgid, userid and uniqname for an app token. phone is the phone number of an SMS login,
     * or "weixin" for any third-party login (the API then names the user by uniqname). The API saves the user before
     * callback(success, error code, message, app user id) runs; on failure a toast is posted too.
     */
    fun passportLoginSelf(phone: String, result: JSONObject, callback: (Boolean, String, String, String) -> Unit) {
        loading.postValue(true)
        LoginService.INSTANCE.loginWithJson(getApplication(), phone, result, object : UserListener {
            override fun onUserChanged(user: User) {
                loading.postValue(false)
                callback(true, "", "", user.userId)
            }

            override fun onSettingChanged(errMsg: String, code: String) {
                toast.postValue("登录失败：$errMsg")
                loading.postValue(false)
                callback(false, code, errMsg, "")
            }
        })
    }

    fun loginFail() {
        loading.postValue(false)
    }

    val codeBitmapLiveData = MutableLiveData<CodeBitmap>()
    val loadingLiveData get() = loading
    /** Token of the image check code: made on first read, sent with the next SMS request, cleared after it. */
    var mToken: String? = null
    val token: String get() = mToken ?: UUID.randomUUID().toString().also { mToken = it }

    /** Downloads the image check code of token and posts it with type for the popup; a failure reaches callback. */
    fun getCheckCode(type: Int, token: String?, callback: (Boolean, Int, String, String) -> Unit) {
        PassportLoginManager.getInstance(getApplication(), "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET").getCheckCode(token ?: this.token, object : ImageDownloaderListener {
            override fun onSucc(result: Any?) { codeBitmapLiveData.postValue(CodeBitmap(type, result as Bitmap)); callback(true, 0, "", "") }
            override fun onFail(code: Int, error: String?) = callback(false, code, error ?: "", "")
        })
    }

    /** Sends an SMS code through the passport (GetSmsCodeViewModel maps its error codes to messages). */
    fun sendSmsCode(phone: String, checkCode: String, callback: (Boolean, Int, String, String) -> Unit) {
        GetSmsCodeViewModel(getApplication()).also { it.mToken = mToken; mToken = null }.sendSmsCode(phone, checkCode) { ok, code, msg -> callback(ok, code, msg, "") }
    }

    /**
     * SMS sign-in: the passport checks phone + SMS code (/sapi/login/mobile) and opens a session, which passportLoginSelf
     * turns into the app login. A refused code reaches callback(false, status, message, "").
     */
    fun passportLogin(phone: String, smsCode: String, checkCode: String, callback: (Boolean, Int, String, String) -> Unit) {
        loading.postValue(true)
        val request = PassportHttpRequest(getApplication(), PassportInternalConstant.PASSPORT_HOST + "/sapi/login/mobile", 11, 0, object : IResponseUIListener {
            override fun onSuccess(result: JSONObject) = passportLoginSelf(phone, result) { ok, code, msg, userId -> callback(ok, code.toIntOrNull() ?: 0, msg, userId) }
            override fun onFail(code: Int, msg: String?) { loading.postValue(false); callback(false, code, msg ?: "", "") }
        })
        request.setParams(linkedMapOf("mobile" to phone, "smscode" to smsCode, "client_id" to "YOUR_CLIENT_ID", "captcha" to checkCode))
        request.execute()
    }

    companion object {
        const val TYPE_SMS = 1
    }
}
