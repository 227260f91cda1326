/*
 * Singleton String callback that discards its argument without any effect.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object LongRecordingIgnoreVersionText : Function1<String, Unit> {
    override fun invoke(p1: String) {
        // nothing
    }
}
