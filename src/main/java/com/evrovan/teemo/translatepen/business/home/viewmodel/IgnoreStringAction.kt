/*
 * String callback that ignores its input and does nothing at all.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object IgnoreStringAction:Function1<String,Unit>{
    override fun invoke(p1: String) {

    }
}
