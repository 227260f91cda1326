/*
 * When a single cloud-session delete fails, the Cloud row given at construction is marked
 * CloudStatus.Delete and saved, so it stays stored with that status.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.CloudStatus

class DeleteCloudSessionFailure(private val task: DeleteCloudSessionTask, private val cloud: Cloud) : Function2<String, String, Unit> {
    override fun invoke(msg: String, code: String ) {
        task.service.d("deleteCloudSession fail, $msg, $code")
        cloud.status = CloudStatus.Delete
        task.service.cloudDao.save(cloud)
    }
}
