/*
 * Like EmptyStringOnError, a code differing from StickTask.SUCCESS calls onError with an empty
 * string, and success does nothing.
 */
package com.evrovan.teemo.translatepen.manager

private class EmptyStringOnErrorAlt(private val onError: ((String) -> Unit)) : (Int) -> Unit {

    override fun invoke(code: Int) {
        reportEmptyOnErrorAlt(code)
    }

    private fun reportEmptyOnErrorAlt(code: Int) {
        if (code != StickTask.SUCCESS) {
            onError.invoke("")
        }
    }
}
