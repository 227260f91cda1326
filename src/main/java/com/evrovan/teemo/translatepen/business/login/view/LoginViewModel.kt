package com.evrovan.teemo.translatepen.business.login.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.passportsdk.ILoginManager
import com.evrovan.passportsdk.LoginManagerFactory
import com.evrovan.passportsdk.entity.UserEntity
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.UserManager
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
     * Exchanges the passport result's sgid, userid and uniqname for an app token.
     */
    fun passportLogin(result: JSONObject, success: () -> Unit) {
        loading.postValue(true)
        val sgid = result.optString("sgid")
        val userid = result.optString("userid")
        val uniqname = result.optString("uniqname")
        APIManager.getInstance().passportLogin(getApplication(), sgid, userid, uniqname, { token, uid ->
            loading.postValue(false)
            // The user is saved before success runs, so the next screen can already read it. On
            // failure a toast is posted and success is never called.
            UserManager.getInstance().saveUser(token, uid)
            success()
        }, { errMsg ->
            toast.postValue("登录失败：$errMsg")
            loading.postValue(false)
        })
    }

    fun loginFail() {
        loading.postValue(false)
    }
}
