/*
 * Runs the password sign-in and password recovery for PasswordActivity. login posts loading, asks
 * APIManager for a token and user id, saves them through UserManager, then fetches user info and
 * stores it as a User row before posting loading false and calling success. Any failure posts
 * loading false and the error text to toast.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.passportsdk.FindPasswordManager
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import org.json.JSONObject

class PasswordViewModel(application: Application): AndroidViewModel(application) {

    val toast = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    /**
     * checkCodeValue is not passed on, and success runs only after both the login and the user
     * info requests succeed.
     */
    fun login(account: String, password: String, checkCodeValue: String? = null, success: () -> Unit) {
        loading.postValue(true)
        APIManager.getInstance().login(getApplication(), account, password, { token, userId ->
            UserManager.getInstance().saveUser(token, userId)
            // the account's user info is kept as the signed-in user, as Home reads it
            APIManager.getInstance().getUserInfo(getApplication(), { info ->
                MyDatabase.getDatabase(getApplication()).getUserDao().insertUser(User(userId, userId, token, account,
                        info.optString("nickname", account), info.optString("gender"), info.optInt("professionId"), info.optString("profession"),
                        info.optString("portrait"), "", "", "", 1, "phone", 0L, info.optInt("active")))
                loading.postValue(false)
                success()
            }, { errMsg, _ ->
                loading.postValue(false)
                toast.postValue(errMsg)
            })
        }, { errMsg ->
            loading.postValue(false)
            toast.postValue(errMsg)
        })
    }

    /**
     * Hands activity to the passport's password recovery flow; this view model posts no loading or
     * toast for its result.
     */
    fun findPassword(activity: Activity) {
        FindPasswordManager.getInstance("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")
                .findPswOnUI(activity, object : IResponseUIListener {

                    override fun onSuccess(result: JSONObject?) {

                    }

                    override fun onFail(code: Int, msg: String?) {

                    }
                })

    }
}
