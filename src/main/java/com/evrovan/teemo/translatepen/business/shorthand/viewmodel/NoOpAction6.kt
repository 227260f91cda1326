/*
 * Singleton no-argument action: invoke performs no work and returns Unit.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object NoOpAction6 : () -> Unit {
    override fun invoke() = doNothing()
    private fun doNothing() {}
}
