/*
 * String callback that ignores whatever string it is given when invoked.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpStringCallbackB : (String) -> Unit {
    override fun invoke(it: String) {}
}
