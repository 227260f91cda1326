/*
 * A single shared String callback that discards its argument and does nothing.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal val IgnoreStringCallback = object : (String) -> Unit {
    override fun invoke(t: String) {

    }

}
