/*
 * Passes each string unchanged to the wrapped callback, on the calling thread.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

class ForwardStringCallback(private val callback: (String) -> Unit) : (String) -> Unit
{
    override fun invoke(it: String) = callback(it)
}
