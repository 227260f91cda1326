/*
 * Singleton String callback whose invoke discards the result string.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object StringIgnorer4 : (String) -> Unit {
    override fun invoke(result: String) = ignore(result)
    private fun ignore(result: String) {}
}
