/*
 * Zero-argument callback whose body is empty, so invoking it does nothing.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

internal object NoOpAction:()-> Unit {
    override fun invoke() {
    }
}
