/*
 * Posts each string to the main looper, so the wrapped callback runs later on the UI thread.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.os.Handler
import android.os.Looper

class MainThreadStringCallback(private val callback: (String) -> Unit) : (String) -> Unit
{
    override fun invoke(it: String)
    {
        // A new Handler is made per call, and invoke returns before the callback runs.
        Handler(Looper.getMainLooper()).post { callback(it) }
    }
}
