/*
 * Ignores the string it receives and sets the shared BooleanRef to true.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.jvm.internal.Ref

internal class LongRecordingMarkFlag(private val flag: Ref.BooleanRef) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        flag.element = true
    }
}
