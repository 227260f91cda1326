/*
 * Passes a title string unchanged to the wrapped listener.
 */
package com.evrovan.teemo.translatepen.analytics

internal class TitleCallback(
        private val callback: (response: String) -> Unit
) : (String) -> Unit {
    override fun invoke(res: String) {
        callback(res)
    }
}
