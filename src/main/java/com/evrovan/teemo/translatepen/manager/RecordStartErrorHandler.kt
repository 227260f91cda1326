/*
 * Maps any code other than StickTask.SUCCESS to the localized record_start_error_unknown string,
 * which is passed to onError; success does nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

private class RecordStartErrorHandler(
    private val onError: (String) -> Unit
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        checkRecordStart(code)
    }

    private fun checkRecordStart(code: Int) {
        if (code != StickTask.SUCCESS) {
            // Throws NullPointerException if App.application is null when this runs.
            onError(App.application!!.getString(R.string.record_start_error_unknown))
        }
    }
}
