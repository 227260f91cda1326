/*
 * Deletes the cloud record for one session of the current user through a server request whose two
 * handlers both act on the same Cloud row.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
class DeleteCloudSessionTask(val service: CloudService,
                             val sessionId: Int
) : Function0<Unit> {
    override fun invoke() {
        val cloud = service.cloudDao.getBySessionId(App.app?.userId, sessionId)
        if(null == cloud) return
        val user = service.userDao.getLoginUser()
        if(null == user) return
        // With an id of 0 there is nothing to send, so the row is removed locally and no request
        // is made.
        if(0L == cloud.id) {
            service.cloudDao.remove(cloud)
            return
        }
        APIManager.getInstance().deleteCloudSession(App.application!!, cloud.id.toString(), user.token,
                DeleteCloudSessionSuccess(this, cloud), DeleteCloudSessionFailure(this, cloud))
    }
}
