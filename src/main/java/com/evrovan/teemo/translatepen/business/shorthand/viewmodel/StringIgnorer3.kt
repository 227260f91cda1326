/*
 * Singleton String callback that drops every string it receives.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

internal object StringIgnorer3 : (String) -> Unit {
    override fun invoke(result: String) = ignore(result)
    private fun ignore(result: String) {}
}
