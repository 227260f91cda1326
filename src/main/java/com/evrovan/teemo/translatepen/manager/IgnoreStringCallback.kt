/*
 * A string callback that ignores its argument, for when no handling is needed.
 */
package com.evrovan.teemo.translatepen.manager

object IgnoreStringCallback: (String) -> Unit {
    override fun invoke(p1: String) {
        //do nothing
    }
}
