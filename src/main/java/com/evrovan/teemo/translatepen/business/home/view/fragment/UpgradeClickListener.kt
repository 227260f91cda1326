/*
 * Handles the upgrade button: dismisses the update dialog, then starts the app upgrade with the
 * task's bean; the fragment must still have a context.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.translatepen.business.upgrade.AppUpgradeManager

class UpgradeClickListener(
        private val dialog: MaterialDialog,
        private val task: ForceUpdateTask,
        private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        AppUpgradeManager.getInstance().startUpgrade(task.fragment.context!!, task.bean)
    }
}
