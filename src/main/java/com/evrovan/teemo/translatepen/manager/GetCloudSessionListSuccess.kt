/*
 * Passes a successful cloud session list result to service.d and then hands it to
 * service.mergeCloudData.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.bean.CloudListResult

class GetCloudSessionListSuccess(private val task: CloudSessionListTask) : Function1<CloudListResult, Unit> {
    override fun invoke(it: CloudListResult) {
        task.service.d("getCloudSessionList success, $it")
        task.service.mergeCloudData(it)
    }
}
