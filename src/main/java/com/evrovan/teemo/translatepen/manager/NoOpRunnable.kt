/*
 * A no-argument function object that does nothing, for where a runnable is required.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpRunnable: () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
