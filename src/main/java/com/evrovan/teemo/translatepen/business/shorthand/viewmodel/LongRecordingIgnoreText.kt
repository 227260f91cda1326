/*
 * Singleton String callback that discards its argument and does nothing.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object LongRecordingIgnoreText : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // nothing
    }
}
