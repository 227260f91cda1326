/*
 * Passes a content string straight through to the wrapped function.
 */
package com.evrovan.teemo.translatepen.analytics

internal class ContentCallback(
        private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(response: String) {
        callback(response)
    }
}
