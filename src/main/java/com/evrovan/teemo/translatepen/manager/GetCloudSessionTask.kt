/*
 * Fetches one session's cloud record from the server. It first captures the row's current content
 * and voice versions, so GetCloudSessionSuccess can compare them with the response and download
 * only newer files.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.room.Session

class GetCloudSessionTask(val service: CloudService,
                          val session: Session,
                          val listener: DownloadListener
) : Function0<Unit> {
    override fun invoke() {
        val user = service.userDao.getLoginUser()
        if(null == user) return
        val cloud = service.cloudDao.getBySessionId(App.app?.userId, session.remoteId)
        // Nothing is requested without a logged-in user and a cloud row with a non-zero id.
        if(null == cloud || cloud.id == 0L) return

        val tmpContentVersion = cloud.contentVersion?: 0
        val tmpVoiceVersion = cloud.voiceVersion?: 0
        APIManager.getInstance().getCloudSession(App.application!!, cloud.id.toString(), user.token,
                GetCloudSessionSuccess(this, tmpContentVersion, tmpVoiceVersion, cloud),
                GetCloudSessionFailure(this))
    }
}
