/*
 * Singleton String callback that discards its argument and does nothing else.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object StringIgnorer : (String) -> Unit {
    override fun invoke(result: String) = ignore(result)
    private fun ignore(result: String) {}
}
