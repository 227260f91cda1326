/*
 * String callback whose invoke is empty, so calling it has no effect.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object IgnoreStringAction3:Function1<String,Unit>{
    override fun invoke(p1: String) {

    }
}
