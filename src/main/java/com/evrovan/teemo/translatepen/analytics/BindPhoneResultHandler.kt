/*
 * Parses the response string into a BindPhoneResult using a fresh Gson instance, then hands the
 * parsed object to the stored callback.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.BindPhoneResult

internal class BindPhoneResultHandler(private val callback: (BindPhoneResult) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        val bindPhoneResult = Gson().fromJson(it, BindPhoneResult::class.java)
        callback(bindPhoneResult)
    }
}
