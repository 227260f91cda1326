/*
 * Dialog button handler that just closes the dialog, ignoring any entered text.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class DismissOnlyDialogListener : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }

}
