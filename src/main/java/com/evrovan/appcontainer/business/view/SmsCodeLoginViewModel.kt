/*
 * Keeps the resend countdown in an AndroidViewModel, so its LiveData survives activity recreation
 * and the activity observes each tick.
 */
package com.evrovan.appcontainer.business.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.common.CountdownTimer
import com.evrovan.teemo.translatepen.room.MyDatabase

class SmsCodeLoginViewModel(application: Application) : AndroidViewModel(application) {
    private val userDao by lazy { MyDatabase.getDatabase(application).userDao() }
    val countdownLiveData = MutableLiveData<Int>()
    private val messageLiveData = MutableLiveData<String>()
    private val loadingLiveData = MutableLiveData<Boolean>()

    fun startCountdown(second: Int) {
        // postValue lets the timer callback run on any thread; observers may skip values posted in
        // quick succession.
        CountdownTimer.create(second).start { countdown ->
            countdownLiveData.postValue(countdown)
        }
    }

}
