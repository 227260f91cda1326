/*
 * Turns any error code other than StickTask.UNSET_VALUE into the localized unknown-error message
 * and passes that string to the callback.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

internal class UnknownErrorNotifier(private val callback: (String) -> Unit) : (Int) -> Unit {

    override fun invoke(error: Int) = notifyError(error)

    fun notifyError(error: Int) {
        if (error != StickTask.UNSET_VALUE) {
            callback(App.getApplication()!!.getString(R.string.record_pause_error_unknown))
        }
    }
}
