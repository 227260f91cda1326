/*
 * Applies the record info dialog's result: it closes the dialog, saves a changed title and a
 * changed place in the background, and refreshes the adapter. When shouldFinish is set, it then
 * reloads the session after a delay and leaves the screen.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.widget.TextView
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.ToastUtil

class TitleEditListener (private val activity: ShorthandActivity,
                         val title : String,
                         val shouldFinish: Boolean,
                         val poi: PoiJson?) : RecordInfoDialog.ConfirmListener {
    override fun onClick(dialog: RecordInfoDialog, inputText: String) {
        dialog.dismiss()

        // The title is saved only when the entered text differs from the title the dialog opened
        // with.
        if (!title.contentEquals(inputText)) {
            // Set on the session at once so the adapter shows the new title before the background
            // save ends; save failures are shown as a toast on the main thread.
            activity.session.title = inputText
            ThreadUtil.runInBackground {
                activity.viewModel.updateTitle(activity.session, shouldFinish, {}, { s -> activity.runOnUiThread { ToastUtil.showLong(activity, s) } })
            }
            activity.adapter.setSession(activity.session)
        }

        // A null poi has a null name, so it counts as a change unless defaultPoiName is also null.
        if (poi?.name != activity.defaultPoiName) {
            ThreadUtil.runInBackground {
                activity.viewModel.updateAddress(activity.session, poi, shouldFinish) {
                    activity.session.address = it
                    activity.runOnUiThread {
                        activity.adapter.setSession(activity.session)
                    }
                }
            }
        }
        if (shouldFinish) {
            PingbackManager.getInstance(activity).pingPage(Page.tr_record_shorthand, Tag.M_DJSSZXBC)
            // The session refresh runs after 1000 ms, and the background updates above are not
            // awaited.
            activity.findViewById<TextView>(R.id.tv_finish).postDelayed({
                activity.viewModel.refreshSession {
                    logInfo("getSessionFirst session ======${it}")
                    activity.loadingDialog.dismiss()
                    // The detail screen opens only for a finished or synchronized session, and
                    // this screen closes in both cases.
                    if (it.syncStatus == SyncStatus.Finish || it.syncStatus == SyncStatus.Synchronized) {
                        activity.startActivity(ShorthandDetailActivity.createIntent(activity, it))
                    }
                    activity.finish()
                }
            }, 1000)
        }
    }
}
