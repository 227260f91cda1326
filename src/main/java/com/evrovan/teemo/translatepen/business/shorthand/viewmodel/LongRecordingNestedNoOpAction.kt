/*
 * Singleton zero-argument action whose invoke does nothing and returns Unit.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object LongRecordingNestedNoOpAction : Function0<Unit> {
    override fun invoke() {
        // nothing
    }
}
