/*
 * Wraps a String callback as a Function1 that passes each argument straight through.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal class LongRecordingForwardText(private val callback: (String) -> Unit) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        callback(p1)
    }
}
