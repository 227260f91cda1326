/*
 * A no-argument function object that does nothing when invoked; use it as a placeholder.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpAction: () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
