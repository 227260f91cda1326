/*
 * Forwards a string unchanged to the wrapped listener through invoke.
 */
package com.evrovan.teemo.translatepen.analytics

internal class TokenCallback2(
        private val callback: (response: String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback.invoke(response)
    }
}
