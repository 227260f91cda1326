/*
 * Singleton no-argument action whose invoke returns Unit and does nothing.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object NoOpAction2 : () -> Unit {
    override fun invoke() = doNothing()
    private fun doNothing() {}
}
