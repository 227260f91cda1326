/*
 * Wraps a String callback so that each result is posted to the main looper and handed to the
 * wrapped callback there.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.os.Handler
import android.os.Looper

internal class StringResultMainThreadCallback(private val callback: (String) -> Unit) : (String) -> Unit {

    override operator fun invoke(result: String) {
        postToMainThread(result)
    }

    private fun postToMainThread(result: String) {
        // A new Handler is built on each call, and invoke returns before the callback runs.
        Handler(Looper.getMainLooper()).post {
            callback(result)
        }
    }
}
