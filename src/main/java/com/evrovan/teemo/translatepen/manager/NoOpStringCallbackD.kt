/*
 * Accepts a String and ignores it; the invoke body is empty.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpStringCallbackD : (String) -> Unit {
    override fun invoke(it: String) {}
}
