/*
 * Ignores the error message it receives and always reports the SERVER_ERROR interests status to
 * the wrapped callback.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

class ErrorCallback(private val callback: (Any?) -> Unit) : (String) -> Unit
{
    override fun invoke(it: String)
    {
        callback(ShorthandDetailViewModel.SmartPlayInterestsState.SERVER_ERROR.status)
    }
}
