/*
 * Keeps a process-wide registry of engine listeners and refreshes the speech server address and
 * access token when connectivity changes. Each connectivity broadcast first tells all listeners
 * about the change. Then, if a network is up, a stored server for the same Wi-Fi BSSID is reused,
 * or the server is resolved again and saved before a token fetch. A successful fetch notifies
 * listeners, schedules a refresh alarm from the stored expiry and hands the token to UserManager.
 * init must run for broadcasts to arrive, and stop undoes it.
 */
package com.evrovan.teemo.translatepen.manager.engine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.evrovan.speech.net.ServerResolveTask
import com.evrovan.speech.net.TokenFetchTask
import com.evrovan.speech.utils.AlarmUtil
import com.evrovan.speech.longasr.util.CommonSharedPreference
import com.evrovan.speech.longasr.util.CommonUtils
import com.evrovan.speech.longasr.util.LogUtil
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.NetworkTool
import org.json.JSONArray
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class TokenHandler {
    interface TokenListener {
        fun onTokenGet() {}
        fun onNetworkChanged() {}
    }

    /**
     * Inner so it can reach lock, listeners and fetchToken of the owning instance.
     */
    private inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Listeners are told before the availability check, so they hear about lost
            // connections as well.
            lock.withLock({
                listeners.forEach {
                    it.onNetworkChanged()
                }
            })

            if (NetworkTool.isNetworkAvaliable(context)) {
                val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                LogUtil.log("xq", "wifi info is " + wifiInfo.toString())

                val bssid = wifiInfo.bssid
                // Reuse the resolved server while still on the same access point
                if (TextUtils.equals(bssid,
                                CommonSharedPreference.getInstance(context).getString("LAST_BSSID", ""))  &&
                        !TextUtils.isEmpty(CommonSharedPreference.getInstance(context).getString("SERVER_DNS", ""))) {
                    // The fetch here is gated with false, while the resolve-failure path below
                    // passes true.
                    if (CommonUtils.ifFetchToken(context, false)) {
                        fetchToken(context)
                    }
                } else {
                    // Runs asynchronously. Only on success are BSSID and server saved together, so
                    // a later broadcast on the same access point skips resolution.
                    ServerResolveTask(context, object : ServerResolveTask.ServerResolveListener {
                        override fun onServerResolveSucc(result: String) {
                            LogUtil.log("xq", "server is $result")
                            CommonSharedPreference.getInstance(context).setString("LAST_BSSID", bssid)
                            CommonSharedPreference.getInstance(context)
                                    .setString("SERVER_DNS", result)
                            fetchToken(context)
                        }

                        // Nothing is saved here, so the next broadcast tries to resolve the server
                        // again.
                        override fun onServerResolveFailed(errMsg: String) {
                            LogUtil.log("xq", "server resolving failed: $errMsg")
                            if (CommonUtils.ifFetchToken(context, true)) {
                                fetchToken(context)
                            }
                        }
                    }).execute()
                }
            }
        }
    }

    /**
     * Guards listeners during registration, removal and broadcast fan-out.
     */
    val lock = ReentrantLock()
    /**
     * A set, so registering the same listener twice keeps one entry.
     */
    val listeners = HashSet<TokenListener>()
    private val networkReceiver = NetworkReceiver()



    /**
     * Registers for connectivity broadcasts. Until this runs, no token refresh is triggered by
     * network changes.
     */
    fun init(context: Context) {
        context.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Android throws IllegalArgumentException if the receiver is not currently registered.
     */
    fun stop(context: Context) {
        context.unregisterReceiver(networkReceiver)
    }

    companion object {
        @Volatile private var instance: TokenHandler? = null
        /**
         * Creates the instance on the first call and returns it on every later call.
         */
        fun getInstance(): TokenHandler =
            instance ?: TokenHandler().also { instance = it }
    }

    fun regEngine(listener: TokenListener) {
        lock.withLock({
            listeners.add(listener)
        })
    }

    fun unregEngine(listener: TokenListener) {
        lock.withLock {
            listeners.remove(listener)
        }
    }

    /**
     * Starts an asynchronous fetch with an empty JSON array. All follow-up work happens in the
     * listener callbacks.
     */
    internal fun fetchToken(context: Context) {
        val getTokenTask = TokenFetchTask(context, object : TokenFetchTask.TokenFetchListener {
            override fun onTokenFetchSucc(result: String) {
                // Listeners are notified before the token is passed to UserManager at the end of
                // this callback.
                listeners.forEach {
                    it.onTokenGet()
                }
                // TIMEOUT_STAMP is handled as seconds: 1800 s is subtracted and the result turned
                // into milliseconds. For example, 1,000,000 gives 998,200,000 ms. A missing stamp
                // reads as 0, so no alarm is set.
                val exf = CommonSharedPreference.getInstance(context).getLong("TIMEOUT_STAMP", 0)!!
                // 结束前半小时
                var triggerAtMills = (exf - 1800) * 1000;
                // If the half-hour mark has already passed, the refresh is set for the expiry
                // itself; if that has passed too, no alarm is set in the past. Otherwise any
                // pending alarm is replaced with one at triggerAtMills.
                if (triggerAtMills - System.currentTimeMillis() < 0) {
                    triggerAtMills += 1800 * 1000
                }
                if (triggerAtMills - System.currentTimeMillis() < 0) {
                    LogUtil.log("xq", "token expiry already passed, no refresh alarm set")
                } else {
                    val intent2 = Intent("com.evrovan.speech.trsdk.FETCH_TOKEN");
                    try {
                        // Any pending refresh alarm is cancelled first, so only the newly computed
                        // one remains. A failed cancel is printed and scheduling still goes ahead.
                        AlarmUtil.cancelAlarm(context, "com.evrovan.speech.trsdk.FETCH_TOKEN")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    AlarmUtil.controlAlarm(context, triggerAtMills, intent2)
                }
                UserManager.getInstance().setToken(result)
                LogUtil.log("xq", "onTokenFetchSucc $result")
            }

            override fun onTokenFetchFailed(errMsg: String) {
                // A failure is only logged. No retry or alarm is set from here.
                LogUtil.log("xq", "onTokenFetchFailed $errMsg")
            }
        })
        getTokenTask.execute(JSONArray());
    }

}
