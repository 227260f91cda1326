/*
 * When the batch delete request fails, each session's cloud row for the current user is marked
 * CloudStatus.Delete and saved, then the task's callback receives false.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.CloudStatus

class DelCloudSessionsFailure(private val task: DelCloudSessionsTask) : Function2<String, String, Unit> {
    override fun invoke(msg: String, code: String ) {
        task.service.d("deleteCloudSession fail, $msg, $code")
        task.sessionList.forEach {
            val cloud = task.service.cloudDao.getBySessionId(App.app?.userId, it.remoteId)
            cloud?.let {
                it.status = CloudStatus.Delete
                task.service.cloudDao.save(it)
            }
        }
        task.success(false)
    }
}
