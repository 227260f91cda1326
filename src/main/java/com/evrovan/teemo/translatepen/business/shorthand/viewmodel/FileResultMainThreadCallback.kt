/*
 * Wraps a File callback so that each result is posted to the main looper and handed to the wrapped
 * callback there.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.os.Handler
import android.os.Looper
import java.io.File

internal class FileResultMainThreadCallback(private val callback: (File) -> Unit) : (File) -> Unit {

    override operator fun invoke(result: File) {
        postToMainThread(result)
    }

    private fun postToMainThread(result: File) {
        // A new Handler is built on each call, and invoke returns before the callback runs.
        Handler(Looper.getMainLooper()).post {
            callback(result)
        }
    }
}
