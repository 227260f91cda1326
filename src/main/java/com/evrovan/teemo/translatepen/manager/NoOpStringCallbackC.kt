/*
 * Callback taking a String and discarding it; invoking it does nothing else.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpStringCallbackC : (String) -> Unit {
    override fun invoke(it: String) {}
}
