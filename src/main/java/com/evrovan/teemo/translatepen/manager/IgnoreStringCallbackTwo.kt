/*
 * Acts as a string callback that ignores its argument and does nothing.
 */
package com.evrovan.teemo.translatepen.manager

object IgnoreStringCallbackTwo : Function1<String, Unit> {

    override fun invoke(it: String) {}

}
