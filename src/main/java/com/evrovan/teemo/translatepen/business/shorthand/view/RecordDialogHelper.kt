/*
 * Provides two helpers: a callback-based check of a recorded Session, and a one-button prompt
 * dialog. Both are stateless and can be called independently.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.log.util.checkMono
import com.evrovan.teemo.log.util.hasMp3NotNR
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Session

/**
 * 功能描述: Dialog manager
 */
class RecordDialogHelper {

    /**
     * When hasMp3NotNR is false, the result is true immediately, on the calling thread. Otherwise
     * the result is the negation of checkMono's answer, posted later to the main thread. Callers
     * must therefore handle both synchronous and deferred delivery.
     */
    public fun checkSessionState(session: Session, result: (state: Boolean) -> Unit) {
        if (!session.hasMp3NotNR()) {
            result(true)
        } else {
            session.checkMono { mono ->
                Handler(Looper.getMainLooper()).post { result(!mono) }
            }
        }
    }

    fun showPromptDialog(context: Context,click:()->Unit) {
        // The flag is written before the dialog is built, so it stays set even if create() yields
        // null and nothing is shown.
        UserManager.getInstance().setNotHintSaveCloud(1)
        val promptDialog = CommonDialog.Builder(context)
            .setTitle(context.getString(R.string.prompt))
            .setContent(context.getString(R.string.dialog_hint_rec_format))
            .setKnowButton(
                context.getString(R.string.know),
                object : CommonDialog.ButtonClickListener {
                    // click runs before the dialog is dismissed.
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        click.invoke()
                        dialog.dismiss()
                    }
                }).create()
        promptDialog?.show()
    }
}
