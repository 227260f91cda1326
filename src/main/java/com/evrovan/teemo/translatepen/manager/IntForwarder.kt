/*
 * Passes each received Int code unchanged to the target function, adding no checks.
 */
package com.evrovan.teemo.translatepen.manager

private class IntForwarder(private val target: ((Int) -> Unit)) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        forwardInt(p1)
    }

    private fun forwardInt(code: Int) = target.invoke(code)
}
