/*
 * Sets the shared BooleanRef to true when any string arrives, so its holder can tell the callback
 * ran.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import kotlin.jvm.internal.Ref

class SetFlagCallback(private val flag: Ref.BooleanRef) : (String) -> Unit
{
    override fun invoke(it: String)
    {
        flag.element = true
    }
}
