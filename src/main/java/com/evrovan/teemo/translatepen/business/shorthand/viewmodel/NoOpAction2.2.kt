package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

/**
 * A shared singleton for callers that need a no-argument callback with no effect.
 */
object NoOpAction2: () -> Unit
{
    override fun invoke()
    {

    }

}
