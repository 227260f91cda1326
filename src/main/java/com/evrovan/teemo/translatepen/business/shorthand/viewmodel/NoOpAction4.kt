/*
 * Singleton no-argument action; invoke does nothing and just returns Unit.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object NoOpAction4 : () -> Unit {
    override fun invoke() = doNothing()
    private fun doNothing() {}
}
