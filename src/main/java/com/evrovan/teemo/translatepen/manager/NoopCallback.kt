/*
 * Shared do-nothing callback; StickTask's onNoData defaults to it.
 */
package com.evrovan.teemo.translatepen.manager

object NoopCallback : () -> Unit {
    override fun invoke() = Unit
}
