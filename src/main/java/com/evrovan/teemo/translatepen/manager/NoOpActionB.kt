/*
 * Empty action: invoking it has no effect and returns at once.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpActionB : () -> Unit {
    override fun invoke() {}
}
