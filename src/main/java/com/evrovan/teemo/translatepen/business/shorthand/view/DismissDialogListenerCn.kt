/*
 * Supplies a CommonDialog button callback that only dismisses the dialog it receives; the typed
 * inputText is never read.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class DismissDialogListenerCn : CommonDialog.ButtonClickListener {
    /**
     * 点击时关闭dialog
     * @param dialog 被点击的dialog
     * @param inputText 输入的文字
     */
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
