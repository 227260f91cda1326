/*
 * Singleton no-argument action that ignores every call and returns Unit.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object NoOpAction5 : () -> Unit {
    override fun invoke() = doNothing()
    private fun doNothing() {}
}
