/*
 * Button listener for CommonDialog that only dismisses the dialog and ignores the input text.
 */
package com.evrovan.teemo.translatepen.business.home.view

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class DismissClickListener : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
