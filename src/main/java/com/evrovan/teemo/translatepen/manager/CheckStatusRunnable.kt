/*
 * Runs the wrapped no-argument callback on any status except StickTask.SUCCESS_CODE; success does
 * nothing.
 */
package com.evrovan.teemo.translatepen.manager

private class CheckStatusRunnable(private val callback: () -> Unit) : (Int) -> Unit {
    override fun invoke(status: Int) {
        if (status != StickTask.SUCCESS_CODE) {
            callback()
        }
    }
}
