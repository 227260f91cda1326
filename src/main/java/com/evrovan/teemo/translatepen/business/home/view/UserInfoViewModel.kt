/*
 * Holds the profile screen's state in LiveData and sends avatar and profile changes to two
 * backends. Each change goes to APIManager, whose callbacks set loading, errorMessage and
 * uploadSuccess and call the caller's callback. The same change also goes to MiddleAPIManager on a
 * background thread, and that result is only logged. refreshUserInfo reads the logged-in user from
 * Room off the main thread. Every update uses postValue, so callbacks may run on any thread.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.User
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File

class UserInfoViewModel(application: Application) : AndroidViewModel(application) {

    val errorMessage = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
    val userInfo = MutableLiveData<User>()
    val uploadSuccess = MutableLiveData<Boolean>()
    val avatarPathData = MutableLiveData<String>()
    /**
     * Posted to avatarPathData when the avatar upload succeeds. This class never assigns it, so it
     * holds whatever was set from outside, starting empty.
     */
    var avatarPath = ""

    /**
     * Created lazily, so the database instance is fetched only when user data is first read.
     */
    val userDao: UserDao by lazy {
        MyDatabase.getInstance(application).userDao()
    }

    fun uploadAvatar(path: String, success: (String) -> Unit) {
        loading.postValue(true)
        val file = File(path)
        // Only this request's outcome sets loading and uploadSuccess and calls success, which
        // receives the string the API returns.
        APIManager.getInstance().uploadPortrait(getApplication(), UserManager.getInstance().token, file,
                {
                    loading.postValue(false)
                    avatarPathData.postValue(avatarPath)
                    uploadSuccess.postValue(true)
                    success(it)
                },
                {
                    errorMessage.postValue(TimeUtils.getString(R.string.avatar_upload_fail))
                    loading.postValue(false)
                    uploadSuccess.postValue(false)
                })

        // The same file, Base64 encoded, goes to the second backend at the same time. Its outcome
        // never touches the LiveData.
        ThreadUtil.runInBackground {
            MiddleAPIManager.getInstance().uploadAvatar(FileUtils2.encodeFileBase64(file),
                    { status, url ->
                        logDebug(this,"uploadAvatar sucess $status - $url")

                    },
                    {
                        logDebug(this,"uploadAvatar fail $it")
                    })
        }

    }

    fun updateUserInfo(user: User, success: (Boolean) -> Unit) {
        APIManager.getInstance().updateUserInfo(getApplication(), UserManager.getInstance().token, user,
                {
                    loading.postValue(false)
                    success(true)
                },
                {
                    errorMessage.postValue(it)
                    loading.postValue(false)
                    success(false)
                })
        // Mirrors the update to the second backend in the background, regardless of the first
        // call's result.
        ThreadUtil.runInBackground {
            MiddleAPIManager.getInstance().updateUserInfo(user,
                    { status ->
                        logDebug(this,"updateUserInfo sucess $status")

                    },
                    {
                        logDebug(this,"updateUserInfo fail $it")
                    })
        }
    }

    fun refreshUserInfo() {
        // The Room query runs off the main thread. Nothing is posted when getLoginUser returns
        // null.
        ThreadUtil.runInBackground {
            userDao?.getLoginUser()?.let { user ->
                userInfo?.postValue(user)
            }
        }
    }
}
