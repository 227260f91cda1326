/*
 * Serves as the application object and as the shared app module's callback and payment tool. Each
 * override takes a request from that module and passes it to a login, share, payment or navigation
 * library, then turns that library's callback back into the module's listener types. Startup runs
 * in two steps: multidex is installed in attachBaseContext, then onCreate sets up the module, the
 * notification channel and analytics. Audio sharing first resolves a content Uri on a background
 * thread, then builds the chooser on the UI thread.
 */
package com.evrovan.appcontainer

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.support.multidex.MultiDex
import android.support.v7.app.AppCompatActivity
import com.evrovan.appcontainer.business.view.EntranceActivity
import com.evrovan.appcontainer.share.ShareHelper
import com.evrovan.passportsdk.IResponseUIListener
import com.evrovan.passportsdk.PassportLoginManager
import com.evrovan.passportsdk.share.ShareManagerFactory
import com.evrovan.pay.sdk.PayCallback
import com.evrovan.pay.sdk.PayManager
import com.evrovan.plus.SogouPlus
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.aidl.server.AIDLService
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareContent
import com.evrovan.teemo.translatepen.bean.ShareData
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportListener
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.share.ShareActivity
import com.evrovan.teemo.translatepen.share.ShareUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import org.json.JSONObject
import java.io.File

class AppContainer : Application(), App.AppCallback, App.PayTool {
    /**
     * App.initialize(this) runs first, and the channel registration and init() both run before
     * super.onCreate().
     */
    override fun onCreate() {
        App.initialize(this)
        reigisterChannelId()
        init()
        super.onCreate()
    }

    /**
     * The system calls attachBaseContext before onCreate, so classes in the secondary dex files
     * can be loaded by the time onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    fun init() {
        SogouPlus.a("YOUR_APP_ID")
        SogouPlus.b("official")
    }


    override fun onLowMemory() {
        super.onLowMemory()
        // The safe call does nothing when no App instance exists.
        App.getInstance()?.flushLog()
    }

    /**
     * Channels exist only from API 26, so older versions skip this. Creating a channel whose id
     * already exists does not add a second one, so running this at every start is harmless.
     */
    private fun reigisterChannelId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = TimeUtils.getString(R.string.record)
            val descriptionText = TimeUtils.getString(R.string.login_title)
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("record", name, importance)
            channel.description = descriptionText
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

    }

    /**
     * The login screen needs the main thread. A call from any other thread posts the same intent
     * to the main looper instead of starting it directly.
     */
    override fun login() {
        startService(Intent(this, AIDLService::class.java).putExtra("CMD", 1001))   // bound apps: the login state
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
            // context. CLEAR_TASK removes the activities already in that task, so login becomes
            // the only screen.
            val intent = android.content.Intent(applicationContext, LoginActivity::class.java).setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            Handler(Looper.getMainLooper()).post {
                val intent = android.content.Intent(applicationContext, LoginActivity::class.java).setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }
    }

    override fun logout() {
        startService(Intent(this, AIDLService::class.java).putExtra("CMD", 1000))   // bound apps: signed out
        // Only the service is told and the passport session is ended here; no screen is opened.
        PassportLoginManager.getInstance(applicationContext, "YOUR_APP_ID", "YOUR_APP_ID").logout()
    }

    override fun shareWindow(context: AppCompatActivity, loadingListener: App.LoadingListener, exportListener: ExportListener?, shareData: ShareData) {
        ShareUtil(context, shareData.session, loadingListener, exportListener).shareData(shareData)
    }

    override fun startShareActivity(context: Context, recordId: String, paragraph: Paragraph, sentenceIndex: Int, sentenceCount: Int, type: SessionType, filepath: String, title: String, mode: Int):Intent {
        return ShareActivity.createIntent(context, recordId, paragraph, sentenceIndex, sentenceCount, type, filepath, title, mode)
    }

    /**
     * Turns the library's onSuccess/onFail into the module's onSuccess/onFailure, and passes the
     * code and message through unchanged. The share methods below use the same adapter.
     */
    override fun onShareActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: App.ShareListener) {
        ShareManagerFactory.onActivityResultData(requestCode, resultCode, data, object : IResponseUIListener {
            override fun onSuccess(jsonObject: JSONObject?) = listener.onSuccess(jsonObject)
            override fun onFail(i: Int, s: String?) = listener.onFailure(i, s)
        })
    }

    override fun shareQQ(activity: Activity, info: ShareContent, listener: App.ShareListener) {
        ShareHelper.getInstance(applicationContext).shareToQq(activity, info, object : IResponseUIListener {
            override fun onSuccess(jSONObject: JSONObject?) = listener.onSuccess(jSONObject)
            override fun onFail(i: Int, s: String?) = listener.onFailure(i, s)
        })
    }


    override fun shareWeibo(activity: Activity, info: ShareContent, bitmap: Bitmap, listener: App.ShareListener) {
        ShareHelper.getInstance(applicationContext).shareToWeibo(activity, info, bitmap, object : IResponseUIListener {
            override fun onFail(i: Int, s: String?) = listener.onFailure(i, s)
            override fun onSuccess(json: JSONObject?) = listener.onSuccess(json)
        })
    }

    /**
     * The activity argument is not passed on; the library call only gets the content, title and
     * timeline choice.
     */
    override fun shareWechat(activity: Activity, info: ShareContent, title: String, toTimeline: Boolean, listener: App.ShareListener) {
        ShareHelper.getInstance(applicationContext).shareToWeChat(info, title, toTimeline, object : IResponseUIListener {
            override fun onSuccess(jSONObject: JSONObject?) = listener.onSuccess(jSONObject)
            override fun onFail(i: Int, s: String?) = listener.onFailure(i, s)
        })
    }

    override fun shareImgWechat(activity: Activity, path: String, toTimeline: Boolean, thumbnail: ByteArray, listener: App.ShareListener) {
        ShareHelper.getInstance(applicationContext).shareImageToWeChat(path, toTimeline,thumbnail,object : IResponseUIListener{
            override fun onFail(i: Int, s: String?) = listener.onFailure(i, s)

            override fun onSuccess(p0: JSONObject?) = listener.onSuccess(p0)

        })
    }


    /**
     * The chooser is built inside runOnUiThread because the Uri callback comes back on a
     * background thread.
     */
    override fun shareAudioFile(activity: Activity, file: File) {
        genAudioUriAsync(activity,file,{uri ->
            activity.runOnUiThread{
                val email = Intent(Intent.ACTION_SEND)
                // Lets the app the user picks read the content Uri without holding storage
                // permission itself.
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                email.putExtra(Intent.EXTRA_STREAM, uri)
                email.type = "*/*"
                val chooser = Intent.createChooser(email, TimeUtils.getString(R.string.share_audio_to))
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(chooser)
            }
        })
    }

    /**
     * The callback runs on the background thread that ThreadUtil provides, so callers have to
     * switch threads themselves before touching views.
     */
    private fun genAudioUriAsync(context: Context,file: File,callback: (uri: Uri?) -> Unit){
        ThreadUtil.runInBackground {
            callback.invoke(genAudioUri(context,file))
        }
    }

    // Looks the file up in the media store and inserts it there when it is not yet known.
    private fun genAudioUri(context: Context,file:File):Uri?{
        var uri:Uri? = null
        val filePath = file.absolutePath
        val cr = context.contentResolver
        // Finds rows whose DATA column equals the file's absolute path, and reads only the _ID
        // column.
        val cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Media._ID),
                MediaStore.Audio.Media.DATA + "=? ",
                arrayOf(filePath), null)
        cursor?.run {
            if (moveToFirst()) {
                val id = getInt(getColumnIndex(MediaStore.Audio.Media._ID))
                val baseUri = Uri.parse("content://media/external/audio/media")
                uri = Uri.withAppendedPath(baseUri, "" + id)
            }
            // The cursor is closed whether or not a row matched. A null cursor skips the whole
            // block and leaves uri null.
            close()
        }
        if (uri != null) return uri
        // From Android 10 the media store refuses a file path (_data): the file goes out through the app's FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return com.evrovan.teemo.translatepen.util.FileUtils2.getUriForFile(context, file)
        // Below Android 10 an unknown file is registered by inserting a row that holds only its
        // path, and the returned Uri (which may be null) becomes the result.
        val values = ContentValues()
        values.put(MediaStore.Audio.Media.DATA, filePath)
        return cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
    }

    override fun sogouPlusOnPause() {
        SogouPlus.b(this)
    }

    override fun sogouPlusOnResume() {
        SogouPlus.a(this)
    }

    override fun startEntranceActivity(flag: Int, redirectIntent: Intent) {
        // setFlags replaces any flags with the caller's value. The redirect intent travels as an
        // extra for the entrance screen to read.
        val entranceIntent = Intent(applicationContext, EntranceActivity::class.java).setFlags(flag)
        entranceIntent.putExtra("intent_key_redirect_intent", redirectIntent)
        startActivity(entranceIntent)
    }

    override fun startPay(activity: Activity, orderInfo: Map<String, Any>, success: () -> Unit, fail: (Int, String) -> Unit) {
        PayManager.getInstance(applicationContext).payWithThirdPayOrder(activity, orderInfo, object : PayCallback{
            // A code of 0 counts as success and every other code as failure. A null message
            // becomes an empty string, and the data map is ignored.
            override fun onResult(code: Int, message: String?, data: MutableMap<String, Any>?) {
                if(code == 0 ){
                    success()
                }else{
                    fail(code,message?:"")
                }
            }
            // The dialog hooks do nothing, so the library shows no loading dialog through this
            // callback.
            override fun dismissDialog() {}
            override fun showDialog() {}
        })
    }
}
