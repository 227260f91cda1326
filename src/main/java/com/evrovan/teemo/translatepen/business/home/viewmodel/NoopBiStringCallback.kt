/*
 * A singleton callback taking two strings that ignores both and returns nothing.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object NoopBiStringCallback : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) {
    }

}
