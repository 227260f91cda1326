/*
 * Singleton String callback that accepts a string and ignores it.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object StringIgnorer5 : (String) -> Unit {
    override fun invoke(result: String) = ignore(result)
    private fun ignore(result: String) {}
}
