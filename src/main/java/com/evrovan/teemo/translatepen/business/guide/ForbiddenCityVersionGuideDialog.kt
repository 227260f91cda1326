/*
 * Shows a title-less, centered guide dialog sized to its content. onCreate applies the style.
 * onStart sets up cancellation, the back key and the window layout on the created dialog.
 * onCreateView inflates the content and wires the close image. Both the close image and a released
 * back key dismiss the dialog and report RESULT_OK to the target fragment with its request code.
 */
package com.evrovan.teemo.translatepen.business.guide

import android.app.Activity
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.evrovan.teemo.translatepen.R

class ForbiddenCityVersionGuideDialog : DialogFragment() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CenterDialog)

    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        if (dialog != null) {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(false)
            // Only the key-up of back is consumed after dismissing, so the dialog's own back
            // handling does not also act on it; the key-down and other keys pass through.
            dialog.setOnKeyListener { di, i, event ->
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        dismissAllowingStateLoss()
                        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }
            val window = dialog.window
            window?.let {
                window.setLayout(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                val wl = window.attributes
                wl.gravity = Gravity.CENTER
                window.attributes = wl
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated with no parent, so the root's XML layout params are not applied; the window
        // size comes from onStart.
        val rootView = inflater.inflate(R.layout.fragment_fbc_dialog, null)
        val close = rootView.findViewById<View>(R.id.image_fbc_close)
        close?.let {
            close.setOnClickListener {
                dismissAllowingStateLoss()
                targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
