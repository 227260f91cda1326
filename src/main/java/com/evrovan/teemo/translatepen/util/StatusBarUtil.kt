package com.evrovan.teemo.translatepen.util

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtil {
    /** Dark status bar icons on a light bar, where the system has them (API 23+). */
    fun setLightStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
