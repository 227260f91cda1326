/*
 * Sets the shared BooleanRef to true whenever invoked and ignores the string, so the caller can
 * test whether it was called.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.jvm.internal.Ref

internal class SetFlagOnString(private val flag: Ref.BooleanRef) : (String) -> Unit {
    override fun invoke(p1: String) = setFlag(p1)
    private fun setFlag(i: String) {
        flag.element = true
    }
}
