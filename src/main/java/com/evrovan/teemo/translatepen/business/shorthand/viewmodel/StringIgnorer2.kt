/*
 * Singleton String callback; each value passed in is ignored.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object StringIgnorer2 : (String) -> Unit {
    override fun invoke(result: String) = ignore(result)
    private fun ignore(result: String) {}
}
