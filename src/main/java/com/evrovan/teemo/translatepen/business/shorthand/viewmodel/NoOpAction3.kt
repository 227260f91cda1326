/*
 * Singleton no-argument action: calling it has no effect at all.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object NoOpAction3 : () -> Unit {
    override fun invoke() = doNothing()
    private fun doNothing() {}
}
