/*
 * Observer that shows each non-null value as a short toast on the activity's UI thread, then posts
 * null to the cloud sync error message to clear it.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import com.evrovan.teemo.log.util.toastShort
import com.evrovan.teemo.translatepen.manager.CloudSyncManager

class StringValueObserver<T>(private val activity: LongRecordingActivity) : Observer<T> {

    override fun onChanged(t: T?) {
        // The cast throws ClassCastException if the observed data delivers a non-String value.
        handleValue(t as String?)
    }

    fun handleValue(value: String?) {
        value?.run { activity.runOnUiThread(ToastRunnable(this)) }
    }

    inner class ToastRunnable(private val value: String) : Runnable {
        override fun run() {
            activity.toastShort(value)
            // If this null comes back through this observer, handleValue skips it, so no empty
            // toast follows.
            CloudSyncManager.getInstance().errorMessage.postValue(null)
        }
    }
}
