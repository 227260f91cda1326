/*
 * Forwards a string unchanged to the wrapped function.
 */
package com.evrovan.teemo.translatepen.analytics

internal class StringCallback(
        private val callback: (res: String) -> Unit
) : (String) -> Unit {
    override fun invoke(res: String) {
        callback(res)
    }
}
