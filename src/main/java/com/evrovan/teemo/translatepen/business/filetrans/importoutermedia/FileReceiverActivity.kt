/*
 * Entry screen for files shared into the app through send intents. It first forwards a copy of its
 * intent to FileReceiverService. It then either hands control to the entrance activity, when no
 * other app screen is open or no login token exists, or passes the shared Uris to
 * FileReceiverManager. Its window ignores touches, and it closes when the manager reports the
 * cancel code.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.filetrans.base.BaseActivityWithFileReceiverAware
import com.evrovan.teemo.translatepen.manager.UserManager

class FileReceiverActivity : BaseActivityWithFileReceiverAware() {

    companion object {
        /**
         * JvmName renames the property getter so it does not clash on the JVM with the explicit
         * getRedirectKey function below.
         */
        @get:JvmName("redirectKey")
        private val redirectKey by lazy { "extra_redirect_to_file_receiver" }
        @get:JvmName("redirectIntentKey")
        private val redirectIntentKey by lazy { "extra_redirect_to_file_receiver_intent" }

        fun getRedirectKey() = redirectKey
        fun getRedirectIntentKey() = redirectIntentKey

        /**
         * ACTION_SEND yields one Uri from EXTRA_STREAM and ACTION_SEND_MULTIPLE yields the whole
         * list; any other action, or a null intent or action, gives an empty list.
         */
        fun getSharedUris(intent: Intent?) : ArrayList<Uri> {
            if (intent == null || intent.action == null) return arrayListOf()
            val action = intent.action
            val list = arrayListOf<Uri>()
            if (action == Intent.ACTION_SEND) {
                list.add(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            } else if (action == Intent.ACTION_SEND_MULTIPLE) {
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { list.addAll(it) }
            }
            return list
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBar(this, Color.WHITE, "light")
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)

        setContentView(R.layout.activity_filereceiver)

        // Read permission is set on the intent and on the copy, so the service is given read
        // access to the shared Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        Intent(intent).apply {
            component = ComponentName(this@FileReceiverActivity, FileReceiverService::class.java)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startService(this)
        }

        // The service has already received the intent, even when this screen closes here.
        if (finishIfNotLaunched()) {
            return
        }

        if (TextUtils.isEmpty(UserManager.getInstance().getToken())) {
            (App.getApplication() as App.AppCallback).
                    startEntranceActivity(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent)
        } else {
            handleSharedIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setIntent(intent)
    }

    /**
     * Each read strips FLAG_ACTIVITY_CLEAR_TASK from the stored intent, so the copies passed to
     * the service and the entrance activity don't carry it.
     */
    override fun getIntent(): Intent {
        val intent = super.getIntent()
        intent.flags = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK.inv()
        return intent
    }

    private fun finishIfNotLaunched(): Boolean {
        // Without another screen of this package, the entrance activity starts in a fresh task
        // with this intent and this screen finishes, returning true.
        val anyLaunched = App.getInstance()!!.hasOtherActivityInPackage(this)
        logDebug(this, "finishSelfIfNotLaunched", "anyLaunched $anyLaunched")
        if (!anyLaunched) {
            (App.getApplication() as App.AppCallback).
                    startEntranceActivity(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent)
            finish()
            return true
        }
        return false
    }

    private fun handleSharedIntent(intent: Intent) {
        val action = intent.action
        val type = intent.type
        // Intents lacking either an action or a MIME type are ignored.
        if (action == null || type == null) {
            return
        }

        FileReceiverManager.getInstance().handleTransferFile(getSharedUris(intent)) {
            if (it == FileReceiverManager.getCancelCode()) {
                finish()
            }
        }
    }

    override fun isTopDisplay(): Boolean {
        return true
    }

    override fun shouldFinishOnCancel(): Boolean {
        return true
    }
}
