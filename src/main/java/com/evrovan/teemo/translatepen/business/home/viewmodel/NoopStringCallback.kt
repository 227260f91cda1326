/*
 * A singleton callback taking one string that ignores it and returns nothing.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object NoopStringCallback : (String) -> Unit {
    override fun invoke(p1: String) {

    }
}
