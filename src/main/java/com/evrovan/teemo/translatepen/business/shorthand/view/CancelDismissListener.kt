/*
 * Dialog button listener that only dismisses its dialog and ignores the entered text.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class CancelDismissListener : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) = dialog.dismiss()
}
