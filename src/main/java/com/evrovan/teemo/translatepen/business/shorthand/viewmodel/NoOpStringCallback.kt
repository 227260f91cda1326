/*
 * Singleton string callback whose invoke has no effect.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

object NoOpStringCallback: (String) -> Unit
{
    override fun invoke(it: String)
    {

    }

}
