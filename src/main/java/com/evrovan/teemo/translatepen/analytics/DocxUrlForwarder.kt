/*
 * Forwards every string it receives to its callback without inspecting or changing it.
 */
package com.evrovan.teemo.translatepen.analytics

internal class DocxUrlForwarder(
    private val callback: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(it: String) = handleValue(it)

    private fun handleValue(it: String) {
        callback(it)
    }
}
