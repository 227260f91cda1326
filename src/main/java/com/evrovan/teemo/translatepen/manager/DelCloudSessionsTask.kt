/*
 * Starts a batch delete of cloud records for a list of sessions by sending their server ids in one
 * request. DelCloudSessionsSuccess or DelCloudSessionsFailure handles the outcome, and both report
 * through success.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.room.Session

class DelCloudSessionsTask(val service: CloudService,
                           val sessionList: ArrayList<Session>,
                           val success: (Boolean) -> Unit
) : Function0<Unit> {
    override fun invoke() {
        val cloudIds = arrayListOf<String>()
        sessionList.forEach {
            val cloud = service.cloudDao.getBySessionId(App.app?.userId, it.remoteId)
            cloud?.let {
                // A row whose id is 0 is removed locally and left out of the request; other ids
                // are sent as strings.
                if(0L == it.id) service.cloudDao.remove(it) else cloudIds.add(it.id.toString())
            }
        }
        val user = service.userDao.getLoginUser()
        APIManager.getInstance().delCloudSessionList(App.application!!, cloudIds, user!!.token,
                DelCloudSessionsSuccess(this),DelCloudSessionsFailure(this))
    }


}
