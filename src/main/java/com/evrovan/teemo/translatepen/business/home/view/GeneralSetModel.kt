/*
 * Backs a general settings screen: it measures and clears a "tts" folder under the FileUtils2
 * root, pushes single user settings to both UserManager and the remote config service, and runs
 * logout or a local-only session reset. Screen-facing results go out through MutableLiveData
 * fields written with postValue, so background threads may set them. fetchUserInfo and
 * authenticate instead report to caller callbacks, re-posted to the main looper. Each setting
 * method stores the value locally first, then sends one Config key and value pair from a
 * background thread. The empty callback objects at the end discard the remote outcome.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.Config
import com.evrovan.teemo.translatepen.bean.ImeUserInfoResponse
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File

class GeneralSetModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written only by postMessage, which any thread may call.
     */
    val message = MutableLiveData<String>()
    /**
     * Holds the formatted size of the tts folder from loadTtsContent, or an empty string when
     * measuring throws.
     */
    var fileContent = MutableLiveData<String>()

    /**
     * Gets the folder size measured again after clearTtsCache, so the screen can show the reduced
     * figure.
     */
    var clearResult = MutableLiveData<String>()
    /**
     * Receives "success" from downloadResources. A failure posts nothing here.
     */
    val operationResult = MutableLiveData<String>()
    val channelIndex = MutableLiveData<Int>()

    /**
     * Each refreshLoginState call posts to exactly one of these two, so an observer must watch
     * both to learn the recording flag.
     */
    val connectedState = MutableLiveData<Boolean>()
    val disconnectedState = MutableLiveData<Boolean>()

    /**
     * Both DAOs open the database on first access, not when the view model is built.
     */
    private val sessionDao: SessionDao by lazy {
        MyDatabase.getInstance(application).getSessionDao()
    }

    val userDao: UserDao by lazy {
        MyDatabase.getInstance(application).userDao()
    }

    fun loadTtsContent() {
        ThreadUtil.runInBackground {
            fileContent.postValue(readTtsFile())
        }
    }

    fun clearTtsCache() {
        ThreadUtil.runInBackground {
            // Empties the tts folder, then deletes the log pack archive in the root if present,
            // before measuring again.
            val path = File(FileUtils2.getFileRoot(), "tts")
            FileUtils2.clearFolder(path)
            val fileName = File(FileUtils2.getFileRoot(), "tmlog_pack.tar.gz")
            if (fileName.exists()) {
                fileName.delete()
            }
            clearResult.postValue(readTtsFile())
        }
    }

    /**
     * Sums the folder size and formats it in megabytes. Any exception is swallowed and yields "".
     */
    private fun readTtsFile(): String {
        val path = File(FileUtils2.getFileRoot(), "tts")
        var fileText = ""
        try {
            fileText = FileUtils2.formatMegabytes(FileUtils2.getFolderSize(path))
        } catch (e: Exception) {
        }
        return fileText
    }

    fun downloadResources() {
        // The failure path goes to NoOpCallback, so an observer of operationResult gets no signal
        // when the request fails.
        APIManager.getInstance().getUserSettings(getApplication(), {
            operationResult.postValue("success")
        }, NoOpCallback)
    }

    fun setAutoSave(autoSave: Boolean) {
        ThreadUtil.runInBackground {
            // The flag becomes 1 or 0. It is stored locally as an int and sent as the string "1"
            // or "0" under transfer_auto_save. The remote result is only logged.
            val autoSave_int = if (autoSave) 1 else 0
            UserManager.getInstance().setAutoSave(autoSave_int)

            val configs = ArrayList<Config>().apply {
                add(Config("transfer_auto_save", autoSave_int.toString()))
            }
            MiddleAPIManager.getInstance().setUserConfig(configs, {
                logDebug("setAutoSave success $it")
            }, {
                logDebug("setAutoSave fail $it")
            })
        }
    }

    /**
     * Posts whether recording is active, to the live data matching the network availability.
     */
    fun refreshLoginState() {
        // Recording counts as active when the service is recording or paused, or RecordingManager
        // still holds recording info. Example: paused with network available posts true to
        // connectedState.
        if (TeemoService.getInstance().getState() == TeemoService.getStateRecording() || TeemoService.getInstance().getState() == TeemoService.getStatePaused() || RecordingManager.getRecordingInfo() != null) {
            if (NetworkUtils.isNetworkAvailable()) {
                connectedState.postValue(true)
            } else {
                disconnectedState.postValue(true)
            }
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                connectedState.postValue(false)
            } else {
                disconnectedState.postValue(false)
            }
        }
    }

    /**
     * The chain is server logout, then RecordManager.checkOut. Local state is reset and
     * callback(true, "") sent only when checkOut reports finish. A checkOut failure passes its
     * message, and a server failure passes its string. No main-thread switch is made here.
     */
    fun logoutWithCallback(callback: (status: Boolean, errorMessage: String) -> Unit) {
        APIManager.getInstance().logout(getApplication(), UserManager.getInstance().getToken(), {
            RecordManager.getInstance().checkOut { finish, message ->
                if (finish) {
                    // The reset runs in this order: app logout2, user rows cleared, Bluetooth
                    // disconnect, user id nulled, username, login, bind id and passport blanked.
                    App.getInstance()?.logout2()
                    userDao.clearUsers()
                    BlueManager.getInstance().onDisconnected()
                    App.getInstance()?.setUserId(null)
                    UserManager.getInstance().setUsername("", UserManager.getInstance().getUserId2())
                    UserManager.getInstance().saveLogin("", "")
                    UserManager.getInstance().setBindId("")
                    UserManager.getInstance().savePassport("", "", "", "")

                    callback(true, "")
                } else {
                    callback(false, message)
                }
            }


        }, {
            callback(false, it)
        })
    }

    fun postMessage(msg: String) {
        message.postValue(msg)
    }

    /**
     * Performs the same local reset as a finished logout, without the server call, checkOut,
     * logout2 or Bluetooth disconnect. The callback runs on the background thread and only ever
     * receives true. If a step throws, the callback is not reached.
     */
    fun clearUserSession(callback: (status: Boolean) -> Unit) {
        ThreadUtil.runInBackground {
            userDao.clearUsers()
            App.getInstance()?.setUserId(null)
            UserManager.getInstance().setUsername("", UserManager.getInstance().getUserId2())
            UserManager.getInstance().saveLogin("", "")
            UserManager.getInstance().setBindId("")
            UserManager.getInstance().savePassport("", "", "", "")
            callback.invoke(true)
        }
    }

    /**
     * Two-string failure handler for downloadResources that ignores both arguments.
     */
    private object   NoOpCallback : Function2<String, String, kotlin.Unit> {
        override fun invoke(p1: String, p2: String) {
        }
    }

    fun setBindStatus(flag: Boolean) {
        // True maps to "1" and false to "2", not "0" as in the other settings. The local store
        // happens on the caller's thread before the background send.
        val cityVersion: String = if(flag) "1" else "2"
        UserManager.getInstance().setForbiddenCityVersion(cityVersion)

        ThreadUtil.runInBackground {
            val configs = ArrayList<Config>().apply {
                add(Config("forbidden_city_version_config", cityVersion))
            }
            MiddleAPIManager.getInstance().setUserConfig(configs, ForbiddenCityConfigSuccess, ForbiddenCityConfigFail)

        }
    }

    /**
     * The boolean goes to UserManager as is, and to the server as "1" or "0" under
     * laugh_applause_recognize.
     */
    fun setLaughApplauseRecognize(flag: Boolean) {
        UserManager.getInstance().setLaughApplauseRecognize(flag)

        ThreadUtil.runInBackground {
            val configs = ArrayList<Config>().apply {
                add(Config("laugh_applause_recognize", if(flag) "1" else "0"))
            }
            MiddleAPIManager.getInstance().setUserConfig(configs, LaughApplauseSuccess, LaughApplauseFail)
        }
    }

    fun fetchUserInfo(success:((imeUserInfoResponse: ImeUserInfoResponse) -> Unit),
                      fail:((message: String) -> Unit))
    {
        // Both outcomes are re-posted to the main looper. A "SUCCESS" status code stores
        // bind_status through setPltSwitch before calling success. Any other code passes
        // status.message to fail, and a request failure passes its string to fail.
        RecordManager.getInstance().fetchUserInfo({
            Handler(Looper.getMainLooper()).post {
                if (it.status.code == "SUCCESS") {
                    UserManager.getInstance().setPltSwitch(it.bind_status)
                    success.invoke(it)
                } else {
                    fail.invoke(it.status.message)
                }
            }
        }, {
            Handler(Looper.getMainLooper()).post {
                fail.invoke(it)
            }
        })
    }

    /**
     * Collapses the auth response to a boolean on the main thread: true only for status code
     * "SUCCESS", false for other codes and for request failure. The refresh flag is passed through
     * unchanged.
     */
    fun authenticate(refresh: Boolean, finish:((success: Boolean) -> Unit)) {
        RecordManager.getInstance().fetchUserAuth(refresh, {
            Handler(Looper.getMainLooper()).post {
                if (it.status.code == "SUCCESS") {
                    finish.invoke(true)
                } else {
                    finish.invoke(false)
                }
            }
        }, {
            Handler(Looper.getMainLooper()).post {
                finish.invoke(false)
            }
        })
    }

    /**
     * The enum's index is stored locally and sent as its decimal string under phone_rec_format.
     */
    fun setPhoneRecFormat(format: PhoneRecFormat) {
        val index = format.index
        UserManager.getInstance().setPhoneRecFormat(index)
        ThreadUtil.runInBackground {
            val configs = ArrayList<Config>().apply {
                add(Config("phone_rec_format", index.toString()))
            }
            MiddleAPIManager.getInstance().setUserConfig(configs, PhoneRecFormatSuccess, PhoneRecFormatFail)
        }
    }

    /**
     * Same pattern as setPhoneRecFormat, using the channel index under phone_rec_channel.
     */
    fun setPhoneRecChannel(channel: PhoneRecChannel) {
        val index = channel.index
        UserManager.getInstance().setPhoneRecChannel(index)
        ThreadUtil.runInBackground {
            val configs = ArrayList<Config>().apply {
                add(Config("phone_rec_channel", index.toString()))
            }
            MiddleAPIManager.getInstance().setUserConfig(configs, PhoneRecChannelSuccess, PhoneRecChannelFail)
        }
    }

    /**
     * These handlers drop every remote config result. After a failed send, the locally stored
     * value stays as set and nothing reports the failure.
     */
    private object PhoneRecFormatSuccess : Function1<Status, kotlin.Unit> {
        override fun invoke(p1: Status) {
        }
    }

    private object PhoneRecFormatFail : Function1<String, kotlin.Unit> {
        override fun invoke(p1: String) {
        }
    }

    private object PhoneRecChannelSuccess : Function1<Status, kotlin.Unit> {
        override fun invoke(p1: Status) {
        }
    }

    private object PhoneRecChannelFail : Function1<String, kotlin.Unit> {
        override fun invoke(p1: String) {
        }
    }

    private object ForbiddenCityConfigSuccess : Function1<Status, kotlin.Unit> {
        override fun invoke(p1: Status) {
        }
    }

    private object ForbiddenCityConfigFail : Function1<String, kotlin.Unit> {
        override fun invoke(p1: String) {
        }
    }

    private object LaughApplauseSuccess : Function1<Status, kotlin.Unit> {
        override fun invoke(p1: Status) {
        }
    }

    private object LaughApplauseFail : Function1<String, kotlin.Unit> {
        override fun invoke(p1: String) {
        }
    }
}
