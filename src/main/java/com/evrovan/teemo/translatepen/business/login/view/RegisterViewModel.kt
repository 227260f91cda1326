/*
 * Holds the LiveData state for the sign-up screen and calls `APIManager` for SMS codes and
 * registration. Each request sets `loading` to true, then back to false in both callbacks, and
 * posts failure messages to `toast`. `postValue` lets the callbacks update the streams from any
 * thread.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.common.Countdown
import com.evrovan.teemo.translatepen.manager.UserManager

class RegisterViewModel(application: Application) : AndroidViewModel(application) {

    val codeCountdown = MutableLiveData<Int>()
    val toast = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()

    init {
        // Creating the view model starts a countdown, so resend stays disabled at first and the
        // activity's `checkEnable` soon has a value.
        sendCountdown()
    }

    fun sendSmsCode(phone: String, checkCode: String? = null) {
        loading.postValue(true)
        APIManager.getInstance().sendSmsCode(getApplication<Application>(), phone, {
            loading.postValue(false)
            toast.postValue("验证码已发送，请查收")
            // A successful send starts a new 30-step countdown.
            sendCountdown()
        }, {
            loading.postValue(false)
            toast.postValue(it)
        })
    }

    fun register(phone: String, captcha: String, password: String, success: (() -> Unit)) {
        loading.postValue(true)
        APIManager.getInstance().register(getApplication<Application>(), phone, captcha, password, { token, userId ->
            loading.postValue(false)
            success()
            UserManager.getInstance().saveUser(token, userId)
        }, {
            loading.postValue(false)
            toast.postValue(it)
        })
    }

    /**
     * Creates a new `Countdown` on each call and posts every value it emits to `codeCountdown`.
     */
    private fun sendCountdown() {
        Countdown.create(30).start {
            codeCountdown.postValue(it)
        }
    }

    fun showProtocol() {

    }

    fun showPolic() {

    }
}
