/*
 * When a single cloud-session delete succeeds, the Cloud row given at construction is removed from
 * cloudDao.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.room.Cloud
import org.json.JSONObject

class DeleteCloudSessionSuccess(private val task: DeleteCloudSessionTask, private val cloud: Cloud) : Function1<JSONObject, Unit> {
    override fun invoke(it: JSONObject) {
        task.service.d("deleteCloudSession success, $it")
        task.service.cloudDao.remove(cloud)
    }

}
