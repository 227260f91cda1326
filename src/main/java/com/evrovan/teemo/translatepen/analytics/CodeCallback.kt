/*
 * Forwards a string unchanged to the wrapped code listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class CodeCallback(
        private val callback: (code: String) -> Unit
) : (String) -> Unit {
    override fun invoke(res: String) {
        callback(res)
    }
}
