/*
 * Returns the private "recording" shared preferences on each call; the !! throws a
 * NullPointerException if no application instance is available.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.content.SharedPreferences
import com.evrovan.teemo.translatepen.App

object RecordingPreferencesProvider : () -> SharedPreferences {
    override fun invoke() = App.getApplication()!!.getSharedPreferences("recording", Context.MODE_PRIVATE)
}
