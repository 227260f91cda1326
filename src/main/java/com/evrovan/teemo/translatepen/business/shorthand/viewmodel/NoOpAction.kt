/*
 * Singleton no-argument action: invoke does nothing and returns Unit.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object NoOpAction : () -> Unit {
    override fun invoke() = doNothing()
    private fun doNothing() {}
}
