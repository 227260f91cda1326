/*
 * Closes the dialog when its button is pressed and ignores any text typed into it.
 */
package com.evrovan.teemo.translatepen.business.home.view.adapter

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class DismissDialogClickListener: CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
