/*
 * Accepts an Int code and does nothing with it, whatever its value.
 */
package com.evrovan.teemo.translatepen.manager

private object NoOpIntAction : (Int) -> Unit {
    override fun invoke(p1: Int) {
        doNothing(p1)
    }

    private fun doNothing(code: Int) {
    }
}
