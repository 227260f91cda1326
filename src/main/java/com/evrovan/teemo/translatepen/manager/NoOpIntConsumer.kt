/*
 * Accepts an integer and does nothing, for places that require an Int callback.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpIntConsumer : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }
}
