/*
 * Failure callback for a StickTask: it ignores the code and logs the task's name as failed.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.e

internal class StickManagerUploadAmrData1(private val task: StickTask, private val manager: StickManager) : (Int) -> Unit {
    override fun invoke(code: Int) {
        manager.e("${task.name} failed!!!")
    }
}
