/*
 * Share result callback: success only logs the returned JSON, while failure moves to the
 * activity's UI thread to show a generic share-failed toast and log the error.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.App.ShareListener
import org.json.JSONObject

class ShareCallback(private val activity: android.support.v7.app.AppCompatActivity) : ShareListener {

    override fun onSuccess(json: JSONObject?) {
        logDebug("onSuccess == $json")
    }

    override fun onFailure(code: Int?, msg: String?) {
        this.activity.runOnUiThread(ShareFailedRunnable(code, msg))
    }

    inner class ShareFailedRunnable(private val code: Int?, private val msg: String?) : Runnable {
        override fun run() {
            activity.toast(activity.getString(R.string.share_failed))
            // Code and message are joined with no separator, e.g. 404 and "timeout" log as
            // "404timeout"; a null part prints as "null".
            this@ShareCallback.logError("$code$msg")
        }
    }
}
