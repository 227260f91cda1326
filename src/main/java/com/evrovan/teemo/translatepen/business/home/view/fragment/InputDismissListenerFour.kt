/*
 * Dialog button handler whose sole action is dismissing the dialog; the input text is unused.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class InputDismissListenerFour : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
