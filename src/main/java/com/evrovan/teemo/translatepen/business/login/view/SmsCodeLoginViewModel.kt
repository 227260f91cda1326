/*
 * Holds countdown, toast and loading LiveData for a login screen; sendCountdown feeds each
 * Countdown tick into codeCountdown, and the DAO opens on first access.
 */
package com.evrovan.teemo.translatepen.business.login.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.common.Countdown
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.UserDao

class SmsCodeLoginViewModel(application: Application) : AndroidViewModel(application) {

    val userDao: UserDao by lazy { MyDatabase.getInstance(application).userDao() }
    val codeCountdown = MutableLiveData<Int>()
    val toast = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()


    fun sendCountdown(second: Int) {
        // postValue accepts ticks from any thread and delivers them to observers on the main
        // thread.
        Countdown.create(second).start { data ->
            this.codeCountdown.postValue(data)
        }
    }
}
