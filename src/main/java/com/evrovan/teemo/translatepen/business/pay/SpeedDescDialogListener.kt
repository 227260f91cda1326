/*
 * Button listener for the speed description dialog; clicking only dismisses that dialog.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class SpeedDescDialogListener : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
