/*
 * After a successful batch delete response, the cloud row of each session in the task's list,
 * looked up for the current user, is removed locally, then the task's callback receives true.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import org.json.JSONObject

class DelCloudSessionsSuccess(private val task: DelCloudSessionsTask) : Function1<JSONObject, Unit> {
    override fun invoke(it: JSONObject) {
        task.service.d("delCloudSessionList success, $it")
        task.sessionList.forEach {
            val cloud = task.service.cloudDao.getBySessionId(App.app?.userId, it.remoteId)
            cloud?.let {
                task.service.cloudDao.remove(it)
            }
        }
        task.success(true)
    }

}
