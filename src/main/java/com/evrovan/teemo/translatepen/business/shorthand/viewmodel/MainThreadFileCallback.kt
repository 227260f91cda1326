/*
 * Posts each File to the main looper, so the wrapped callback runs later on the UI thread.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.os.Handler
import android.os.Looper
import java.io.File

class MainThreadFileCallback(private val callback: (File) -> Unit) : (File) -> Unit
{
    override fun invoke(it: File)
    {
        // A new Handler is made per call, and invoke returns before the callback runs.
        Handler(Looper.getMainLooper()).post { callback(it) }
    }
}
