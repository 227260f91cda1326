/*
 * An action that takes no arguments and does nothing when invoked.
 */
package com.evrovan.teemo.translatepen.manager

internal object NoOpActionB : () -> Unit {
    override fun invoke() = Unit
}
