/*
 * Button listener for the payment success dialog; clicking only dismisses that dialog.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class SuccessDialogListener : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
