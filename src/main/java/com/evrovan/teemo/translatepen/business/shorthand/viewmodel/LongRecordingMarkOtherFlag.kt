/*
 * Sets the wrapped shared BooleanRef to true whenever called, whatever string is passed.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.jvm.internal.Ref

internal class LongRecordingMarkOtherFlag(private val flag: Ref.BooleanRef) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        flag.element = true
    }
}
