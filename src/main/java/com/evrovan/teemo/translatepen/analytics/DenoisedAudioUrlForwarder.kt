/*
 * Relays each string argument to the wrapped callback exactly as received, one call per
 * invocation.
 */
package com.evrovan.teemo.translatepen.analytics

internal class DenoisedAudioUrlForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
