/*
 * Two-String callback that ignores both arguments and does nothing.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object IgnoreStringPairAction:Function2<String,String,Unit>{
    override fun invoke(p1: String, p2: String) {
    }
}
