/*
 * Turns every String invocation into callback(true); the string value is never inspected.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal class AckSuccessCallbackC(private val callback:(Boolean)->Unit):Function1<String,Unit>{
    override fun invoke(p1: String) {
        callback.invoke(true)
    }
}
