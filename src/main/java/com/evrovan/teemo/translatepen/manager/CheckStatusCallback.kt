/*
 * Calls the wrapped callback with an empty string on any status except StickTask.SUCCESS_CODE;
 * success does nothing.
 */
package com.evrovan.teemo.translatepen.manager

private class CheckStatusCallback(private val callback: (String) -> Unit) : (Int) -> Unit {
    override fun invoke(status: Int) {
        if (status != StickTask.SUCCESS_CODE) {
            callback("")
        }
    }
}
