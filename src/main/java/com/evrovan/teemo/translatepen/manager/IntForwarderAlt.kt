/*
 * Forwards every Int code unchanged to target, the same way IntForwarder does.
 */
package com.evrovan.teemo.translatepen.manager

private class IntForwarderAlt(private val target: (Int) -> Unit) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        forwardIntAlt(p1)
    }

    private fun forwardIntAlt(code: Int) = target.invoke(code)
}
