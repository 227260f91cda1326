/*
 * Function object that requests the cloud session list for the logged-in user, binding
 * GetCloudSessionListSuccess and CloudSessionListFailCallback to this task so both reach the
 * service; without a userId nothing is requested.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
class CloudSessionListTask(val service: CloudService) : () -> Unit {
    override fun invoke() {
        //拉取通道
        val loginUser = service.userDao.getLoginUser()
        //没有信息不做
        if (loginUser?.userId == null) {
            return
        }
        // Fills the app-wide userId from the login user only when it is null or empty, so an
        // existing value is kept.
        if (App.app?.userId.isNullOrEmpty()) {
            App.app?.userId = loginUser.userId
        }
        APIManager.getInstance().getCloudSessionList(App.application!!,
                loginUser.token, loginUser.version,
                GetCloudSessionListSuccess(this),
                CloudSessionListFailCallback(this))
    }
}
