/*
 * Bound service that sets up speech tokens on creation. It initialises TokenHandler and reads the
 * SDK app ID and key from the app's manifest meta-data. It hands them to the token fetch task and
 * starts one asynchronous fetch. Binding returns a single lazily built LarvaBinder that exposes
 * the shared Core. onDestroy stops TokenHandler.
 */
package com.evrovan.teemo.translatepen.larva

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Binder
import android.os.IBinder
import com.evrovan.speech.net.TokenFetchTask as FetchTokenTask
import com.evrovan.speech.longasr.util.LogUtil
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.engine.TokenHandler

class LarvaService: Service() {
    private val binder by lazy {LarvaBinder()}
    override fun onBind(intent: Intent): IBinder?  {
        e("${this.hashCode()}@LarvaService.onBind")
        return binder
    }

    class LarvaBinder: Binder() {
        val core = Core.getInstance()

        fun test(): String {
            return "AAA"
        }
    }

    override fun onCreate() {
        e("${this.hashCode()}@LarvaService.onCreate")
        TokenHandler.getInstance().init(this)
        val appid = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(
            "com.evrovan.speech.trsdk-appID")
        val appkey = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getString(
            "com.evrovan.speech.trsdk-appkey")

        // The ID and key are set on the task class before fetchToken() creates the task that uses
        // them.
        FetchTokenTask.setAppid(appid)
        FetchTokenTask.setAppkey(appkey)

        fetchToken()

        super.onCreate()
    }

    private fun fetchToken() {
        val listener: FetchTokenTask.TokenFetchListener = object : FetchTokenTask.TokenFetchListener {
            // On success the token replaces UserManager's token. On failure only a log line is
            // written, and any earlier token stays.
            override fun onTokenFetchSucc(result: String) {
                UserManager.getInstance().token = result
                LogUtil.log("xq", "onTokenFetchSucc")
            }

            override fun onTokenFetchFailed(errMsg: String) {

                LogUtil.log("xq", "onTokenFetchFailed $errMsg")
            }
        }
        // One fetch runs per service creation. No retry follows a failure.
        FetchTokenTask(this, listener).execute(Any())
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        e("${this.hashCode()}@LarvaService.onStartCommand; flag=$flags; startId=$startId")
        // The superclass decides the restart behaviour if the system kills the service.
        return super.onStartCommand(intent, flags, startId)

    }

    override fun onDestroy() {
        TokenHandler.getInstance().stop(this)
        e("${this.hashCode()}@LarvaService.onDestroy")
        super.onDestroy()
    }


}
