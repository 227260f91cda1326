/*
 * Zero-argument Function0 singleton that does nothing when invoked.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object LongRecordingNoOpAction : Function0<Unit> {
    override fun invoke() {
        // nothing
    }
}
