/*
 * Shared do-nothing String callback; StickTask's onResult defaults to it.
 */
package com.evrovan.teemo.translatepen.manager

object NoopStringCallback : (String) -> Unit {
    override fun invoke(value: String) = Unit
}
