/*
 * Deserializes the incoming JSON text into a BindSendSmsResult with a new Gson instance and passes
 * that object straight to the callback.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.BindSendSmsResult

class BindSendSmsResultHandler(private val callback: (BindSendSmsResult) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        val bindSendSmsResult = Gson()
                .fromJson(it, BindSendSmsResult::class.java)
        callback(bindSendSmsResult)
    }
}
