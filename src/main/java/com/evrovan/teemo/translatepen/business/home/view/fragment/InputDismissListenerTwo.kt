/*
 * Button handler that dismisses its dialog without reading the input text it receives.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import com.evrovan.teemo.translatepen.common.view.CommonDialog

class InputDismissListenerTwo : CommonDialog.ButtonClickListener {
    override fun onClick(dialog: CommonDialog, inputText: String) {
        dialog.dismiss()
    }
}
