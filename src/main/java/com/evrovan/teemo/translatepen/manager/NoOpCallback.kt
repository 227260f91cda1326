/*
 * A no-argument callback that does nothing when invoked; use it as a default.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpCallback: () -> Unit {
    override fun invoke() {
        //do nothing
    }
}
