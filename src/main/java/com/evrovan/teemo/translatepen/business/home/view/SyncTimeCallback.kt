/*
 * Checks a millisecond timestamp supplied by the caller against the phone clock, building any
 * warning dialog inside runOnUiThread so it is shown on the UI thread whichever thread invokes the
 * callback.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Intent
import android.provider.Settings
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog

class SyncTimeCallback(private val activity: HomeActivity) : (Long) -> Unit {
    override fun invoke(it: Long) {
        val deviceTime = System.currentTimeMillis()
        // Ask the user to correct the phone clock when it is off by more than a day
        if (Math.abs(deviceTime - it) > 1000 * 60 * 60 * 24) {
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    MaterialDialog.Builder(activity)
                            .title("提示")
                            .content("请将您的手机时间校准后使用。")
                            .positiveText("去校准")
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    dialog.dismiss()
                                    activity.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
                                }

                            })
                            .show()
                }
            })
        }
    }
}
