/*
 * Keeps a foreground notification showing the elapsed time of one recording session.
 * startRecording posts false to a shared stop signal and starts the service with the session id;
 * onStartCommand stores that id and calls startForeground with it. While that session is
 * recording, an observer on RecordingManager's duration rewrites the notification text on each
 * update. stopRecording posts true, whose observer calls stopSelf, and onDestroy then cancels the
 * notification. Both LiveData observers are bound to the service's own lifecycle, so they are
 * removed when it is destroyed.
 */
package com.evrovan.teemo.translatepen

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleService
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.log.util.formatTimeMmSs
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.util.TimeUtils

class NotificationService : LifecycleService(), LifecycleOwner {

    /**
     * Carries no methods; binding clients only get this object back from onBind.
     */
    inner class LocalBinder : Binder()

    private val localBinder = LocalBinder()

    private lateinit var notificationManager: NotificationManager
    private lateinit var notificationBuilder: NotificationCompat.Builder
    private lateinit var notification: Notification
    /**
     * Guards updateContentText so duration updates arriving after cancelNotification do not post
     * the notification again.
     */
    private var isForeground = false

    /**
     * Notification id and session being shown; 0 means none, and onDestroy resets it to 0.
     */
    var sessionId = 0
        private set

    companion object {
        /**
         * The LiveData is created on first access and starts as false, so an observer attached
         * before any stop request does not stop the service.
         */
        private val stopSignalDelegate = lazy {
            MutableLiveData<Boolean>().apply {
                postValue(false)
            }
        }
        private val stopSignal: MutableLiveData<Boolean> by stopSignalDelegate

        fun startRecording(sessionId: Int) {
            // 0 is rejected here, and startForeground does not accept 0 as a notification id.
            if (sessionId == 0) return
            // Clears a leftover true from an earlier stop, so the service being started here is
            // not stopped by it once it observes the signal.
            stopSignal.postValue(false)

            val context = App.getApplication()?.applicationContext
            val intent = Intent(context, NotificationService::class.java).apply {
                action = "com.evrovan.record.start"
                putExtra("sessionId", sessionId)
            }

            // From API 26 on, a background start must go through startForegroundService, and the
            // service must then call startForeground, which showNotification does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context?.startForegroundService(intent)
            } else {
                context?.startService(intent)
            }
        }

        fun stopRecording(sessionId: Int) {
            // Stops the service whatever id is passed, since the signal carries no session.
            stopSignal.postValue(true)
        }
    }

    override fun onCreate() {
        super.onCreate()
        logDebug(this, "onCreate")
        notificationManager =
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        RecordingManager.durationLiveData.observe(
            this,
            Observer<Long> { duration ->
                if (duration != null && RecordingManager.isRecordingSession(sessionId)) {
                    // Duration arrives in milliseconds and is cut to whole seconds, e.g. 65_000 ms
                    // becomes 65 before formatting.
                    updateContentText(sessionId, formatTimeMmSs(duration.div(1000).toInt()))
                }
            })

        stopSignal.observe(this, Observer<Boolean> {
            if (it == true) {
                stopSelf()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelNotification(sessionId)
        sessionId = 0
        logDebug(this, "onDestroy")
    }

    override fun onBind(intent: Intent?): IBinder {
        super.onBind(intent)
        return localBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        val action = intent?.action
        logDebug(this, "onStartCommand action = " + action)
        if (action == "com.evrovan.record.start") {
            // The action check above already proved intent non-null; a missing extra gives 0.
            val sessionId = intent!!.getIntExtra("sessionId", 0)
            logDebug(this, "sessionId = " + sessionId)
            this.sessionId = sessionId
            showNotification(sessionId)
        }
        // The service is not recreated after the system kills it, so a session id is only ever set
        // by an explicit start.
        return START_NOT_STICKY
    }

    private fun showNotification(sessionId: Int) {
        logDebug(this, "=======showNotification " + sessionId + "  threadName=" + Thread.currentThread().name)

        // Tapping the notification opens HomeActivity.
        val pendingIntent = PendingIntent.getActivity(this, 0, Intent(this, HomeActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val iconId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) R.drawable.ic_notification else R.drawable.icon
        notificationBuilder = NotificationCompat.Builder(this, "record")
            .setShowWhen(false)
            .setSmallIcon(iconId)
            .setContentTitle(resources.getString(R.string.app_name))
            .setContentText(TimeUtils.instance.getString(R.string.currently_recording) + " 00:00")
            .setOnlyAlertOnce(true)
            .setAutoCancel(false)
            .setContentIntent(pendingIntent)
        notification = notificationBuilder.build()
        // The session id serves as the notification id, so notify and cancel later address this
        // same notification.
        startForeground(sessionId, notification)
        isForeground = true
    }

    private fun cancelNotification(sessionId: Int) {
        logDebug(this, "cancelNotification " + sessionId)
        // Cleared before cancelling so a duration update arriving afterwards cannot show the
        // notification again.
        isForeground = false
        notificationManager.cancel(sessionId)
        stopForeground(true)
    }

    private fun updateContentText(sessionId: Int, text: String) {
        if (isForeground) {
            // The builder from showNotification is reused, so only the text changes and
            // setOnlyAlertOnce keeps updates silent.
            notificationBuilder.setContentText(TimeUtils.instance.getString(R.string.currently_recording) + " " + text)
            notificationManager.notify(sessionId, notificationBuilder.build())
        }
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        logDebugIf(this, "NotificationService", "onTaskRemoved called")
        // 停止录音
        RecordingManager.getHandler()?.apply {
            if (AbstractRecordingHandler.SourceType.Phone == getSourceType()) {
                stopCapture()
            }
        }
        cancelNotification(sessionId)
    }
}
