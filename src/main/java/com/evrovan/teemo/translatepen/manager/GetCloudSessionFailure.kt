/*
 * A failed single cloud-session fetch only passes its message and code to service.d, and no state
 * changes.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d

class GetCloudSessionFailure(private val task: GetCloudSessionTask) : Function2<String, String, Unit> {
    override fun invoke(msg: String, code: String ) {
        task.service.d("getCloudSession fail, $msg, $code")
    }
}
