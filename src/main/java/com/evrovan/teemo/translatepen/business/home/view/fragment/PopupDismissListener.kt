/*
 * Click listener that dismisses the given popup window, whatever view was clicked.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.view.View
import android.widget.PopupWindow

class PopupDismissListener(val window: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View) {
        window.dismiss()
    }
}
