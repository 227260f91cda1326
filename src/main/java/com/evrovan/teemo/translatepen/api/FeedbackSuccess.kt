/*
 * Ignores the string response and invokes the no-argument success callback.
 */
package com.evrovan.teemo.translatepen.api

internal class FeedbackSuccess(private val success: () -> Unit) : (String) -> Unit {
    override fun invoke(p1: String) {
        success()
    }
}
