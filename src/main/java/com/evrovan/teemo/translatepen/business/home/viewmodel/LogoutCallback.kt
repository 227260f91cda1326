/*
 * Forwards a code to the wrapped callback, always with false as its flag.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

class LogoutCallback(private val callback: (Boolean, String) -> Unit): Function1<String, Unit> {
    override fun invoke(code: String) {
        callback.invoke(false, code)
    }
}
