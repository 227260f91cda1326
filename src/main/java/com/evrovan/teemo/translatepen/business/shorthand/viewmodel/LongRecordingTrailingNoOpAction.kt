package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

/**
 * Empty action; calling it changes no state at all.
 */
internal object LongRecordingTrailingNoOpAction : Function0<Unit> {
    override fun invoke() {
        // nothing
    }
}
