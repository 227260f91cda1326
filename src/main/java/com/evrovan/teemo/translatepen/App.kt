/*
 * Keeps one process-wide App that initialize builds and attaches to the Android Application.
 * Attaching runs initSdks, which sets the server addresses on every call and, once per instance,
 * starts logging, crash reporting, the device, cloud and download managers, and the activity
 * lifecycle callbacks. Those callbacks keep activityList and currentActivity, which
 * finishAllActivities, hasOtherActivityInPackage and getCurrentActivity read. When the list
 * empties, checkPenState may end the process. The login, share and pay helpers forward to the
 * Application cast to AppCallback or PayTool, and return early when no Application is attached.
 */
package com.evrovan.teemo.translatepen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.os.Process.killProcess
import android.os.Process.myPid
import android.support.v7.app.AppCompatActivity
import com.liulishuo.filedownloader.FileDownloader
import com.evrovan.speech.longasr.main.rmt.AppConstant
import com.evrovan.speech.longasr.util.LogUtil
import com.evrovan.teemo.bluetooth.BluetoothManager2
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.LogHelper
import com.evrovan.teemo.log.bean.TmLog
import com.evrovan.teemo.translatepen.bean.AppUpdateBean
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.ShareContent
import com.evrovan.teemo.translatepen.bean.ShareData
import com.evrovan.teemo.translatepen.business.home.helper.TransferCenter
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportListener
import com.evrovan.teemo.translatepen.business.wifitrans.WifiStateManager
import com.evrovan.teemo.translatepen.cloud.CloudClient
import com.evrovan.teemo.translatepen.manager.DenoiseManager
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.RemoteController
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.wifi.WifiControlManager
import com.evrovan.teemo.wifi.WifiStickManager
import com.tencent.bugly.crashreport.CrashReport
import java.io.File
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * Instances come from initialize, which constructs one and attaches the Application before any
 * member that reads application is used.
 */
class App {
    var hasUpdate = false
    /**
     * Delegating to the hasUpdate property reference makes reads and writes of hasNewVersion use
     * the same field.
     */
    var hasNewVersion by ::hasUpdate
    /**
     * The renamed setter keeps the property's JVM setter from clashing with the explicit
     * setUpdateInfo, which has the same signature.
     */
    @set:JvmName("updateInfoAssign")
    var updateInfo: AppUpdateBean? = null
    fun setUpdateInfo(info: AppUpdateBean?) { updateInfo = info }

    var application: Application? = null
        /**
         * Only attachApplication assigns this. It is null until then, and the members that use
         * application!! throw NullPointerException before it is set.
         */
        private set

    /**
     * Guards the one-time block in initSdks. It becomes true only near the end of that block, so
     * if an earlier step throws, the next call runs every step again.
     */
    private var initialized = false

    /**
     * The renamed getter avoids a clash with getTypeface(). The value stays null until initSdks
     * loads the font asset.
     */
    @get:JvmName("typefaceValue")
    var typeface: Typeface? = null
        private set
    fun getTypeface() = typeface
    /**
     * Both accessors are renamed because getUserId and setUserId are declared explicitly with the
     * same JVM signatures.
     */
    @get:JvmName("userIdValue") @set:JvmName("userIdAssign")
    var userId: String? = null
    fun getUserId() = userId
    fun setUserId(userId: String?) { this.userId = userId }
    @get:JvmName("userId2Value")
    val userId_2 get() = userId
    fun getUserId_2() = userId

    /**
     * Weak references let destroyed activities be collected. Entries are added in
     * onActivityCreated and removed in onActivityDestroyed.
     */
    val activityList = ArrayList<WeakReference<Activity>>()

    /**
     * Set on resume and cleared on any pause, so getCurrentActivity returns null between a pause
     * and the next resume.
     */
    private var currentActivity: WeakReference<Activity>? = null

    fun getCurrentActivity() = currentActivity?.get()
    @get:JvmName("topActivityValue")
    val topActivity get() = getCurrentActivity()
    fun getTopActivity() = getCurrentActivity()

    var poiInfo: PoiJson? = null
    /**
     * Reads and writes go to poiInfo, so clear() resets both names.
     */
    var poiJson by ::poiInfo
    /** The place name of the last nearby POI, used in the titles of new recordings. */
    val location: String? get() = poiInfo?.name?.takeIf { it.isNotEmpty() }

    companion object {
        /**
         * Volatile makes a new INSTANCE written by initialize visible to other threads that call
         * getInstance.
         */
        @Volatile
        private var INSTANCE: App? = null

        fun getInstance(): App? {
            return INSTANCE
        }

        /**
         * Each call replaces INSTANCE with a fresh App whose initialized flag is false, so
         * initSdks runs its one-time block again for that instance.
         */
        fun initialize(app: Application) {
            INSTANCE = App()
            // INSTANCE is assigned before attaching, so code reached from initSdks that calls
            // getInstance already finds this instance.
            INSTANCE!!.attachApplication(app)
        }

        /**
         * Returns null before initialize has run.
         */
        fun getApplication(): Application? {
            return getInstance()?.application
        }

        // The other names callers reach the singleton and its Application by.
        @get:JvmName("appValue") val app get() = getInstance()
        fun app() = getInstance()
        fun getApp() = getInstance()
        @get:JvmName("instanceValue") val instance get() = getInstance()
        fun instance() = getInstance()
        @get:JvmName("applicationValue") val application get() = getApplication()
        fun application() = getApplication()
        fun getAppContext() = getApplication()
        fun currentApplication() = getApplication()
        val context get() = getApplication()
        /**
         * Returns the same singleton as getInstance.
         */
        val mUser get() = getInstance()
    }

    /**
     * Read and written under two names. getEqu_id and setEqu_id use this same field.
     */
    var lastTimestamp: Long = 0
    fun getEqu_id() = lastTimestamp
    fun setEqu_id(equId: Long) { lastTimestamp = equId }

    /**
     * Does nothing when no Application is attached.
     */
    fun toast(msg: String) { application?.toast(msg) }

    // The attached Application's context calls, for callers that use App as the context.
    val applicationContext get() = application!!.applicationContext
    /**
     * Each of these uses application!!, so calling it before attachApplication throws
     * NullPointerException.
     */
    val resources get() = application!!.resources
    fun getString(resId: Int) = application!!.getString(resId)
    fun getString(resId: Int, vararg formatArgs: Any) = application!!.getString(resId, *formatArgs)
    fun getSystemService(name: String) = application!!.getSystemService(name)
    fun getSharedPreferences(name: String, mode: Int) = application!!.getSharedPreferences(name, mode)

    /**
     * The application must be set before initSdks, because initSdks dereferences it with !!
     * throughout.
     */
    fun attachApplication(application: Application) {
        this.application = application
        initSdks()
    }

    private fun initLogFile() {
        LogHelper.infoWithTag("App.kt", "initLogFile")
        // LogHelper is initialised before the prefix is set and before any other manager starts,
        // so later startup steps can log.
        LogHelper.init(application)
        LogHelper.setLogPrefix("TP_")
    }

    /**
     * Writes out LogHelper's buffered lines. checkPenState also flushes before it may kill the
     * process.
     */
    fun flushLog() {
        LogHelper.flush()
    }

    private var sessionActive: Boolean = false
    fun resetSession() {
        sessionActive = false
    }
    /** Called when the home screen is released: drops the cached nearby POI and ends the session. */
    fun clear() {
        poiInfo = null
        resetSession()
    }

    /**
     * The two addresses are assigned on every call, outside the guard. Everything inside the guard
     * runs once per App instance.
     */
    fun initSdks() {
        // serverSetting returns the translatepen.server system property when it is set. Otherwise
        // it returns the address passed in. With the property set, both iotServerUrl and serverUrl
        // get the same value.
        iotServerUrl = serverSetting("https://rec-speech.example:443")
        serverUrl = serverSetting("https://airec-speech.example")
        if (!initialized) {
            initLogFile()

            // The user id is loaded from UserManager during startup, before any activity is
            // created.
            userId = UserManager.getInstance().getUserId2()
            TmLog.initCrashHandler(application, false)

            CloudClient.getInstance().init(application!!).setRetryCount(0)
            StickManager.getInstance().init(application!!)
            BluetoothManager2.startObserving()

            RemoteController.register()
            WifiStickManager.INSTANCE.initialize()
            TeemoService.getInstance().initialize(application!!)
            RecordingManager.registerListeners()
            WifiControlManager.instance.init(application!!)
            WifiStateManager.getInstance().init(application!!)

            // Turns LogUtil debugging off and installs NoOpLogger, whose print discards every
            // line.
            LogUtil.setDebug(false)
            LogUtil.setLogger(NoOpLogger)
            AppConstant.setDebugServer(false)

            FileDownloader.setup(application!!)
            RecordManager.getInstance()
            DenoiseManager.getInstance()

            TransferCenter.getInstance(application).load()

            // Registered inside the guard, so each initialized App registers exactly one set of
            // callbacks.
            application!!.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityDestroyed(activity: Activity) {
                    logDebug(this, "onActivityDestroyed activity=$activity")
                    // The loop walks backward so that removing an entry does not shift the indices
                    // still to be visited. Every entry holding this activity is removed. Entries
                    // whose activity was already collected are left in the list.
                    var i = activityList.size
                    while (i > 0) {
                        i--
                        val ref = activityList[i]
                        if (ref.get() == activity) {
                            logDebug(this, "onActivityDestroyed remove activity=$activity")
                            activityList.remove(ref)
                        }
                    }
                    // Cleared references still count toward size. For example, a list holding one
                    // cleared ref never reaches zero here, so checkPenState is skipped.
                    if (activityList.size == 0) {
                        logDebug(this, "onActivityDestroyed activityList empty")
                        checkPenState()
                    }

                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    logDebug(this, "onActivityCreated activity=$activity")
                    // The flag stops the same activity from being added twice if onActivityCreated
                    // repeats for it.
                    var flag = false
                    for (i in activityList) {
                        if (i.get() != null && i.get() == activity) {
                            flag = true
                        }
                    }
                    if (!flag) {
                        logDebug(this, "onActivityCreated add activity=$activity")
                        activityList.add(WeakReference(activity))
                    }
                }

                override fun onActivityPaused(activity: Activity) {
                    logDebug(this, "onActivityPaused activity=$activity")
                    // Cleared for any paused activity, not only the one currently stored.
                    currentActivity = null
                    // The attached Application must implement AppCallback, or this cast throws
                    // ClassCastException.
                    if(application != null) {
                        (application as AppCallback).sogouPlusOnPause()
                    }
                }

                override fun onActivityResumed(activity: Activity) {
                    logDebug(this, "onActivityResumed activity=$activity")
                    if (activity != null) {
                        currentActivity = WeakReference(activity)
                    }
                    if(application != null) {
                        (application as AppCallback).sogouPlusOnResume()
                    }
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityStopped(activity: Activity) {}
            })

            CrashReport.initCrashReport(
                application, "YOUR_BUGLY_APP_ID", false
            )

            // Set before the font loads. If createFromAsset throws, the block will not rerun and
            // typeface stays null.
            initialized = true
            typeface = Typeface.createFromAsset(application!!.assets, "trfont.ttf")
        }


    }

    /**
     * Same as finishAllActivities.
     */
    fun quit() = finishAllActivities()

    /**
     * Walks the list backward and calls finish on each live activity. Entries are removed later,
     * when onActivityDestroyed runs for each activity.
     */
    fun finishAllActivities() {
        var i = activityList.size
        while (i > 0) {
            i--
            val ref = activityList[i]
            val activity = ref.get()
            if (activity != null) {
                logDebug(this, "onActivityDestroyed remove activity=$activity")
                activity.finish()
            }
        }
    }

    /**
     * Kills the process when the pen is not in its default state.
     */
    private fun checkPenState() {
        // The state is read twice: once for this log line and again for the comparison below.
        logError(
            this,
            "penState = ${TeemoService.getInstance().getState()}"
        )
        // Flushed before the possible kill so that buffered log lines are written out.
        LogHelper.flush()
        if(TeemoService.getInstance().getState() != TeemoService.getDefaultState()) {
            // Ends this process whenever the pen's state differs from TeemoService's default
            // state.
            killProcess(myPid())
        }
    }

    /**
     * Does nothing without an attached Application. Otherwise it forwards to AppCallback.login.
     */
    fun login2() {
        if(application == null) return
        (application as AppCallback).login()
    }

    fun logout2() {
        if(application == null) return
        (application as AppCallback).logout()
    }

    fun shareWindow2(
        context: AppCompatActivity,
        loadingListener: LoadingListener,
        exportListener: ExportListener?,
        data: ShareData
    ) {
        if(application == null) return
        (application as AppCallback).shareWindow(context, loadingListener, exportListener, data)
    }

    fun startShareActivity2(
        context: Context,
        recordId: String,
        paragraph: Paragraph,
        startPos: Int,
        endPos: Int,
        type: SessionType,
        filepath: String,
        title: String,
        sourceType: Int = -1
    ): Intent? {
        // Returns null when no Application is attached. Otherwise it returns the Intent from
        // AppCallback.startShareActivity, passing sourceType as -1 unless the caller sets it.
        if(application == null) return null
        return (application as AppCallback).startShareActivity(context, recordId, paragraph, startPos, endPos, type, filepath, title, sourceType)
    }

    fun onShareActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        shareListener: ShareListener
    ) {
        if(application == null) return
        (application as AppCallback).onShareActivityResultData(requestCode, resultCode, data, shareListener)
    }

    fun shareQQ2(activity: Activity, shareContent: ShareContent, shareListener: ShareListener) {
        if(application == null) return
        (application as AppCallback).shareQQ(activity, shareContent, shareListener)
    }

    fun shareWeibo2(activity: Activity, shareContent: ShareContent, thumbnail: Bitmap, shareListener: ShareListener) {
        if(application == null) return
        (application as AppCallback).shareWeibo(activity, shareContent, thumbnail, shareListener)
    }

    fun shareWechat2(activity: Activity, shareContent: ShareContent, title: String, timeline: Boolean, shareListener: ShareListener) {
        if(application == null) return
        (application as AppCallback).shareWechat(activity, shareContent, title, timeline, shareListener)
    }

    fun shareImgWechat2(activity: Activity, path: String, timeline: Boolean, thumbnail: ByteArray, shareListener: ShareListener) {
        if(application == null) return
        (application as AppCallback).shareImgWechat(activity, path, timeline, thumbnail, shareListener)
    }

    /**
     * Unlike the other helpers, this one needs the Application to implement PayTool. When no
     * application is attached, neither callback is invoked.
     */
    fun startPay2(activity: Activity, orderInfo: Map<String, Any>, success: () -> Unit, fail: (Int, String) -> Unit) {
        if(application == null) return
        (application as PayTool).startPay(activity, orderInfo, success, fail)
    }

    fun shareAudioFile2(activity: Activity, file: File) {
        if(application == null) return
        (application as AppCallback).shareAudioFile(activity, file)
    }

    /**
     * Returns true at the first tracked, live activity that differs from the one given and whose
     * package name contains this app's package name. For example, with [Main, Detail] tracked and
     * Detail passed in, Main matches and the result is true. With only Detail tracked, the result
     * is false.
     */
    fun hasOtherActivityInPackage(activity: Activity): Boolean {
        logDebug(this, "import", "activity ${activity}")
        for(activity1 in activityList) {
            // A cleared reference is skipped. contains also matches any package name that
            // includes this app's package name as a substring.
            if((activity1?.get()?.packageName?.contains(getApplication()?.packageName!!) == true)
                && (activity1.get() != activity)) {
                logDebug(this, "import", "activity ${activity1}")
                return true
            }
        }
        return false
    }

    /**
     * The attached Application implements this. The login, share and lifecycle-forwarding members
     * of App cast to it.
     */
    interface AppCallback {
        fun sogouPlusOnPause()
        fun sogouPlusOnResume()
        fun login()
        fun logout()
        fun shareWeibo(activity: Activity, shareContent: ShareContent, thumbnail: Bitmap, shareListener: ShareListener)
        fun shareQQ(activity: Activity, shareContent: ShareContent, shareListener: ShareListener)
        fun shareWechat(activity: Activity, shareContent: ShareContent, title: String, timeline: Boolean, shareListener: ShareListener)
        fun shareImgWechat(activity: Activity, path: String, timeline: Boolean, thumbnail: ByteArray, shareListener: ShareListener)
        fun shareWindow(context: AppCompatActivity, loadingListener: LoadingListener, exportListener: ExportListener?, data: ShareData)
        fun shareAudioFile(activity: Activity, file: File)
        fun onShareActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, shareListener: ShareListener)
        /**
         * The returned Intent is passed back unchanged by startShareActivity2.
         */
        fun startShareActivity(
            context: Context,
            recordId: String,
            paragraph: Paragraph,
            startPos: Int,
            endPos: Int,
            type: SessionType,
            filepath: String,
            title: String,
            sourceType: Int
        ): Intent?
        fun startEntranceActivity(flag: Int, redirectIntent: Intent)
    }
    /**
     * Only startPay2 casts the Application to this type.
     */
    interface PayTool {
        fun startPay(activity: Activity, orderInfo: Map<String, Any>, success: () -> Unit, fail: (Int, String) -> Unit)
    }
    /**
     * Passed unchanged through the share helpers and onShareActivityResult to the AppCallback
     * implementation.
     */
    interface ShareListener {
        fun onSuccess(jsonObject: JSONObject?)
        fun onFailure(code: Int?, message: String?)
    }
    /**
     * Passed through shareWindow2 to AppCallback.shareWindow.
     */
    interface LoadingListener {
        fun onLoadingStart()
        fun onLoadingSuccess()
        fun onLoadingCancel()
        fun onLoadingError(error: String)
    }

    /**
     * Installed by initSdks as LogUtil's logger. print ignores its input, so LogUtil output is
     * dropped.
     */
    object NoOpLogger : LogUtil.LogCallback {
        override fun print(input: String) {

        }
    }
}
