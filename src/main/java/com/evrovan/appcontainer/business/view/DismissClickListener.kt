/*
 * Click listener that dismisses the popup it was given, used by the check-code popup's cancel
 * button.
 */
package com.evrovan.appcontainer.business.view

import android.view.View
import com.evrovan.teemo.translatepen.common.view.AnimatedPopupWindow

internal class DismissClickListener(private val popup: AnimatedPopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        popup.dismiss()
    }
}
