/*
 * Failure callback that CloudSessionListTask passes to getCloudSessionList; it logs through the
 * service and tells every load listener the load has ended.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d

class CloudSessionListFailCallback(private var task: CloudSessionListTask) : (String, String) -> Unit {
    override fun invoke(msg: String, code: String) {
        task.service.d("getCloudSessionList fail, $msg, $code")
        task.service.loadFromNetListeners.forEach {
            it.onLoadFinish()
        }
    }
}
