package com.evrovan.teemo.translatepen.business.login.view

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.passportsdk.FindPasswordManager
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.manager.UserManager
import org.json.JSONObject

class PasswordViewModel(application: Application): AndroidViewModel(application) {

    val toast = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    /**
     * loading is cleared on both outcomes. On success the user is saved before success runs. On
     * failure the error text is toasted as is and success never runs.
     */
    fun login(account: String, password: String, checkCodeValue: String? = null, success: () -> Unit) {
        loading.postValue(true)
        APIManager.getInstance().login(getApplication(), account, password, { token, userId ->
            loading.postValue(false)
            UserManager.getInstance().saveUser(token, userId)
            success()
        }, { errMsg ->
            loading.postValue(false)
            toast.postValue(errMsg)
        })
    }

    /**
     * Opens the passport find-password UI over the given activity.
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
