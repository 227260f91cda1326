/*
 * Listens for the system DownloadManager's completion broadcast and passes the finished download's
 * id to AppUpgradeManager for APK verification. Other actions, and a null context or intent, are
 * ignored, apart from a log line in the null case.
 */
package com.evrovan.teemo.translatepen.business.upgrade

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose

class DownloadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            logVerbose(this, "content=$context , intent=$intent")
            return
        }

        if (intent.action == android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            val downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, 0L)
            logDebug(this, "downloadcomplete downId=" + downloadId)
            if (downloadId >= 0)
                AppUpgradeManager.getInstance().verifyDownloadedApk(downloadId)
        }

    }
}
