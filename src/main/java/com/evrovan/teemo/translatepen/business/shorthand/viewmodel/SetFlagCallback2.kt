/*
 * Sets the shared BooleanRef to true on any string. Later calls leave it true.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.jvm.internal.Ref

class SetFlagCallback2(private val flag: Ref.BooleanRef) : (String) -> Unit
{
    override fun invoke(it: String)
    {
        flag.element = true
    }
}
