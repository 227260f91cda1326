/*
 * Receives the session LiveData once loading finishes and observes it for the home activity's
 * lifecycle. On every change it pushes the list into the activity, then uses the view model's sync
 * state to choose between a sync-status check and a sync tip.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.text.TextUtils

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.room.Session

class SessionDataCallback(private val activity: HomeActivity) : (LiveData<List<Session>>) -> Unit {
    override fun invoke(it: LiveData<List<Session>>) {
        activity.d("getSessionData invoke finish callback ${it.value}")
        it.observe(activity, object : Observer<List<Session>> {
            override fun onChanged(it: List<Session>?) {
                activity.d("updateData===== ${it?.size}")
                activity.updateData(it)
                if (activity.viewModel.syncModel.value == null)
                    return
                val syncModel = activity.viewModel.syncModel.value
                // When both sync lists are empty, the status check runs only if the current device
                // ID is non-empty; if either list has entries, the tip shows both counts, e.g. 2
                // finished and 3 pending.
                if (syncModel != null && syncModel.syncFinish != null && syncModel.needSync != null) {
                    if (syncModel.syncFinish.size == 0 && syncModel.needSync.size == 0) {
                        if (!TextUtils.isEmpty(TeemoService.getInstance().stickManager.blueManager.currentDeviceID))
                            activity.checkSyncStatus(TeemoService.getInstance().stickManager.blueManager.currentDeviceID)
                    } else
                        activity.showSyncTip(syncModel.syncFinish.size, syncModel.needSync.size)
                }

            }

        })
    }
}
