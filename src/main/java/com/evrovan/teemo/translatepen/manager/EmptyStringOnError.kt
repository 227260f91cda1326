/*
 * Turns a result code into an error callback: any code other than StickTask.SUCCESS reports an
 * empty message.
 */
package com.evrovan.teemo.translatepen.manager

private class EmptyStringOnError(private val onError: (String) -> Unit) : (Int) -> Unit {

    override fun invoke(code: Int) {
        reportEmptyOnError(code)
    }

    private fun reportEmptyOnError(code: Int) {
        if (code != StickTask.SUCCESS) {
            onError("")
        }
    }
}
