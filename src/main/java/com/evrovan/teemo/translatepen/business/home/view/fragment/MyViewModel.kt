/*
 * Gives the profile screen lazily opened session and user DAOs and a LiveData holding the
 * logged-in user, which getUserInfo fills from a background thread.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import kotlin.concurrent.thread

class MyViewModel(application: Application) : AndroidViewModel(application) {
    val sessionDao by lazy {
        MyDatabase.getInstance(getApplication()).sessionDao()
    }

    val userDao by lazy {
        MyDatabase.getInstance(getApplication()).userDao()
    }
    val syncUserinfo = MutableLiveData<User>()

    fun getUserInfo() {
        // The database is queried on a new thread, and postValue hands the result to the main
        // thread. When there is no logged-in user, nothing is posted.
        thread {
            userDao?.let {
                val user = it.getLoginUser()
                user?.let {
                    syncUserinfo?.postValue(user)
                }
            }
        }
    }
}
