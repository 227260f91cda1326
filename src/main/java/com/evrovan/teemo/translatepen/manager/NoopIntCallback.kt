/*
 * Shared do-nothing Int callback; StickTask's onProgress defaults to it.
 */
package com.evrovan.teemo.translatepen.manager

object NoopIntCallback : (Int) -> Unit {
    override fun invoke(value: Int) = Unit
}
