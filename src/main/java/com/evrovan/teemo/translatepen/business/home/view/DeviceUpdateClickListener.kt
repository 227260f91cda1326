/*
 * Opens the device update screen for the held version when clicked, then dismisses the home
 * activity's update dialog; with a null version every click does nothing.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.view.View

import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.translatepen.business.setting.view.DeviceVersion
import com.evrovan.teemo.translatepen.business.upgrade.DeviceUpdateActivity

class DeviceUpdateClickListener(private val version: DeviceVersion?, private val activity: HomeActivity) : View.OnClickListener {
    override fun onClick(it: View) {
        version?.let {
            activity.startActivity(DeviceUpdateActivity.start(activity, it))
            activity.updateDialog?.dismiss()
        }
    }
}
