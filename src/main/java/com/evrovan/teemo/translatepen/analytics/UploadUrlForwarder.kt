/*
 * Acts as a function object that forwards each received string to its callback without any
 * processing.
 */
package com.evrovan.teemo.translatepen.analytics

internal class UploadUrlForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
