/*
 * Action with an empty body, so invoking it changes nothing at all.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpActionC : () -> Unit {
    override fun invoke() {}
}
