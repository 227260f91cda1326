package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class DismissDialogListenerU1 : CommonDialog.ButtonClickListener {
    /**
     * 点击时关闭对话框
     * @param dialog 要关闭的对话框
     * @param inputText 输入的文字
     */
    override fun onClick(dialog: CommonDialog, inputText: String) {
        // Only dismisses; the typed text is ignored by this listener.
        dialog.dismiss()
    }
}
