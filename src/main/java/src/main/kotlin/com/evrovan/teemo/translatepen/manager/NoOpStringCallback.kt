/*
 * A string callback that ignores its argument and does nothing at all.
 */
package com.evrovan.teemo.translatepen.manager

internal object NoOpStringCallback : (String) -> Unit {
    override fun invoke(it: String) = Unit
}
