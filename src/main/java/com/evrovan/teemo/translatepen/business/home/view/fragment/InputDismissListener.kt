/*
 * Dialog button handler that only dismisses the dialog and ignores the entered text.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class InputDismissListener : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
