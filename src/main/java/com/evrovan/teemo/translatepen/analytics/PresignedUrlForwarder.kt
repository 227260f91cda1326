/*
 * Hands every string it is invoked with directly to the wrapped callback, unchanged.
 */
package com.evrovan.teemo.translatepen.analytics

internal class PresignedUrlForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
