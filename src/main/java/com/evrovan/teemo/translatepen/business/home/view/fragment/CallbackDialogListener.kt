/*
 * Dialog button handler that runs the given callback, then dismisses the dialog; the entered text
 * is ignored.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class CallbackDialogListener(private val callback: () -> Unit) : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        callback()
        dialog.dismiss()
    }
}
