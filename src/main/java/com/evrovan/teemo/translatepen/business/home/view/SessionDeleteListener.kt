/*
 * Asks the user to confirm before a session is deleted: each onFinish call shows a delete/cancel
 * dialog, and only the positive button passes that session to the home activity's deleteSession.
 */
package com.evrovan.teemo.translatepen.business.home.view

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.translatepen.common.CommonListener
import com.evrovan.teemo.translatepen.room.Session

class SessionDeleteListener(private val activity: HomeActivity) : CommonListener<Session> {
    override fun onFinish(it: Session) {
        MaterialDialog.Builder(activity)
                .title("删除")
                .content("确定删除该条记录吗？")
                .positiveText("删除")
                .negativeText("取消")
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    // Cancel has no callback, so dismissing the dialog leaves the session
                    // untouched.
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        activity.deleteSession(it)
                    }
                })
                .show()
    }
}
