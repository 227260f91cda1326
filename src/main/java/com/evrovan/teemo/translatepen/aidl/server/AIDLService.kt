/*
 * A bound and started Android service that lets another process hand over a user through the
 * IUserServer binder and receive results through registered IServiceCallback objects. updateUser
 * passes a non-null User to setUser, which asks LoginService to log in with it; when the
 * UserListener answers, the outcome goes out to every registered callback. Start intents carrying
 * an integer "CMD" extra trigger the other two broadcasts. The callback list sits in the companion
 * object, so all instances of the service share it, and each broadcast brackets its loop with
 * beginBroadcast and finishBroadcast.
 */
package com.evrovan.teemo.translatepen.aidl.server

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.manager.LoginService
import com.evrovan.teemo.translatepen.manager.UserListener

class AIDLService : Service() {

    companion object {

        /**
         * RemoteCallbackList keys entries by the callback's binder and drops them when the remote
         * process dies.
         */
        val callbacks = RemoteCallbackList<IServiceCallback>()
    }

    private val serviceBinder = ServiceBinder()

    /**
     * These methods run on binder threads; a null argument sent by the client is simply ignored.
     */
    private inner class ServiceBinder : IUserServer.Stub() {

        override fun updateUser(user: User?) {
            user?.let {
                setUser(it)
            }
        }

        override fun registerCallback(cb: IServiceCallback?) {
            cb?.let {
                callbacks.register(it)
            }
        }

        override fun unregisterCallback(cb: IServiceCallback?) {
            cb?.let {
                callbacks.unregister(it)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return serviceBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A missing intent or extra gives null or 0, which matches no branch, so nothing is
        // broadcast.
        val cmd = intent?.getIntExtra("CMD", 0)
        when (cmd) {
            1001 -> broadcastLoginState()
            1000 -> broadcastLogout()
        }
        // The system will not recreate the service on its own after killing it.
        return Service.START_NOT_STICKY
    }

    private fun setUser(user: User) {
        logDebug("AIDLService setUser:${user.sgid}, ${user.userId}")
        // The listener's User is the room entity, not the parcelable one passed in; success
        // reports true and onSettingChanged reports false.
        LoginService.INSTANCE.loginWithRemoteUser(applicationContext, "weixin", user, object : UserListener {
            override fun onUserChanged(user: com.evrovan.teemo.translatepen.room.User) {
                logDebug("AIDLService setUser success")
                broadcastLoginResult(true)
            }

            override fun onSettingChanged(msg: String, code: String) {
                logDebug("AIDLService setUser fail $code, $msg")
                broadcastLoginResult(false)
            }
        })
    }

    private fun broadcastLogout() {
        // beginBroadcast snapshots the registered callbacks and returns their count; only one
        // broadcast may be open at a time, so finishBroadcast must follow.
        val num = callbacks.beginBroadcast()
        for (i in 0 until num) {
            try {
                // A RemoteException from one client is printed and the loop moves on to the rest.
                callbacks.getBroadcastItem(i).onFinished()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
    }

    private fun broadcastLoginState() {
        val num = callbacks.beginBroadcast()
        for (i in 0 until num) {
            try {
                // Each callback's isActive is only read for the log; nothing is sent back.
                logDebug("AIDLService isLogin:${callbacks.getBroadcastItem(i).isActive}")
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
    }

    private fun broadcastLoginResult(isSuccess: Boolean) {
        val num = callbacks.beginBroadcast()
        for (i in 0 until num) {
            try {
                // The login outcome is passed to every client through setPaused.
                callbacks.getBroadcastItem(i).setPaused(isSuccess)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        callbacks.finishBroadcast()
    }
}
