/*
 * Forwards the error string unchanged to the wrapped failure callback.
 */
package com.evrovan.teemo.translatepen.api

internal class FeedbackFail(private val fail: (error: String) -> Unit) : (String) -> Unit {
    override fun invoke(p1: String) {
        fail(p1)
    }
}
