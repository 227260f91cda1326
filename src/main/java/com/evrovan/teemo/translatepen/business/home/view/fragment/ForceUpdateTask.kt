/*
 * Builds and shows the app update dialog from an update bean, run as a Runnable against the home
 * fragment. It inflates the update layout, stores the built dialog in the fragment's updateDialog,
 * sizes and styles the window, fills in the feature text and wires the upgrade and cancel buttons.
 * When the bean marks the update as required, the cancel path is hidden. The dialog is not shown
 * while the guide or forbidden-city dialog is visible, but it stays stored on the fragment.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.AppUpdateBean

class ForceUpdateTask(val fragment: HomeFragment,
                      val bean: AppUpdateBean) : Runnable {
    override fun run() {
        logDebug(fragment, "checkForceUpdate bean=$bean")
        val updateView = View.inflate(fragment.context, R.layout.dialog_update_app, null)
        fragment.updateDialog = MaterialDialog.Builder(fragment.context!!)
            .customView(updateView, false)
            .build()
        fragment.updateDialog?.let {
            // Back presses and outside taps cannot close it, so only the buttons dismiss it.
            it.setCancelable(false)
            val window = it.window
            val attributes = window?.attributes
            // Fixed width of 295 dp, converted to pixels.
            attributes?.width = fragment.context!!.dip2px(295f)
            if (window != null) {
                window.attributes = attributes
            }
            window?.setBackgroundDrawable(ColorDrawable(0))
            val dialogUpdateTv = updateView.findViewById<View>(R.id.dialog_update_btn_tv)
            val dialogCancelTv = updateView.findViewById<View>(R.id.dialog_update_btn_cancel)
            val contentView = updateView.findViewById<TextView>(R.id.dialog_update_tv)
            val margin = updateView.findViewById<View>(R.id.orline)
            contentView.text = bean.feature
            // Required update: the cancel button and the orline view are hidden, leaving one
            // restyled update button.
            if (bean.update_required == 1) { // force update
                dialogCancelTv.hide()
                margin.hide()
                dialogUpdateTv.setBackgroundResource(R.drawable.selector_dialog_btn)
            }
            dialogUpdateTv.setOnClickListener(UpgradeClickListener(it, this, updateView))
            dialogCancelTv.setOnClickListener(CancelClickListener(it))
        }
        logDebug(fragment, "guideDialog?.isShowing=${fragment.guideDialog?.isVisible} forbidenCityDialog?.isShowing=${fragment.forbiddenCityDialog?.isVisible}")
        if (fragment.guideDialog?.isVisible == true || fragment.forbiddenCityDialog?.isVisible == true) {
            // showing guide page, no dialog shown
        } else {
            fragment.updateDialog?.show()
        }

    }
}
