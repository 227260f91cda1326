/*
 * Do-nothing String callback; the argument is accepted and dropped.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object IgnoreStringAction4:Function1<String,Unit>{
    override fun invoke(p1: String) {

    }
}
