/*
 * Resets every session of a user to CloudSyncStatus.Created off the calling thread. The DAO is
 * taken lazily from the application's database on first use, so App.getApplication() must be
 * non-null by then.
 */
package com.evrovan.teemo.translatepen.util

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao

object SessionUtil {
    private val sessionDao: SessionDao by lazy {
        val app = App.getApplication()!!
        MyDatabase.getDatabase(app).sessionDao()
    }
    fun resetSyncStatus(userId: String) {
        runInBackground {
            val sessions = sessionDao.getAllSession(userId)
            for (session in sessions) {
                logDebug("updateSessionData ${session.remoteId} - ${session.cloudSyncStatus}")
                // Sessions are updated one at a time by userId and remoteId, and a session whose
                // userId is null throws here.
                sessionDao.updateCloudSyncStatus(session.userId!!, session.remoteId, CloudSyncStatus.Created)
            }
        }
    }
}
