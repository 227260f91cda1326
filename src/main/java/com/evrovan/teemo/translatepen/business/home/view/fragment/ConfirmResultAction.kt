/*
 * Handles a yes/no result by deleting the session: on true the deletion waits for the helper's
 * prompt dialog callback, on false it happens at once.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.business.shorthand.view.RecordDialogHelper
import com.evrovan.teemo.translatepen.room.Session

class ConfirmResultAction(
        private val helper: RecordDialogHelper,
        private val session: Session,
        private val fragment: HomeFragment) : (Boolean) -> Unit {

    override fun invoke(p1: Boolean) {
        onConfirmResult(p1)
    }

    private fun onConfirmResult(result: Boolean) {
        if (result) {
            // With no attached activity, no prompt is shown and nothing is deleted.
            fragment.activity?.let {
                helper.showPromptDialog(it) {
                    fragment.deleteSession(session)
                }
            }
        } else {
            fragment.deleteSession(session)
        }
    }

}
