/*
 * Click listener that only dismisses the given dialog; the update dialog uses it for its cancel
 * button.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog

class CancelClickListener(private val dialog: MaterialDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
