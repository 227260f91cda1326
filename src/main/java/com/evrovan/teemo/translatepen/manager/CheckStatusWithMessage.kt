/*
 * Passes the localized record_pause_error_unknown string to the wrapped callback on any status
 * except StickTask.SUCCESS_CODE, so every failure gets the same message. The !! throws if
 * App.getApplication() returns null.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

private class CheckStatusWithMessage(private val callback: (String) -> Unit) : (Int) -> Unit {
    override fun invoke(status: Int) {
        if (status != StickTask.SUCCESS_CODE) {
            callback(App.getApplication()!!.getString(R.string.record_pause_error_unknown))
        }
    }
}
