/*
 * Ignores the string it receives and marks the shared BooleanRef true, so the caller can see the
 * call happened.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.jvm.internal.Ref

internal class SetFlagOnString2(private val flag: Ref.BooleanRef) : (String) -> Unit {
    override fun invoke(p1: String) = setFlag(p1)
    private fun setFlag(i: String) {
        flag.element = true
    }
}
