package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.SpeakerNameConf
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.room.RecordStorageType
import com.evrovan.teemo.translatepen.room.StorageStatus

class RecordManager {

    companion object {
        /**
         * Volatile lets the double-checked lock publish a fully built instance to other threads.
         */
        @Volatile
        private var instance: RecordManager? = null

        fun getInstance(): RecordManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null)
                        instance = RecordManager()
                }
            }
            return instance!!
        }
    }

    fun renameSpeakers(recordId: String, conf: SpeakerNameConf) {
        MiddleAPIManager.getInstance().renameSpeakers(recordId, conf, {
            status ->
            logDebug("renameSpeakers success $status")
        }, { error ->
            logDebug("renameSpeakers fail $error")
        })
    }

    private fun changeRecordToVipStorage(recordId: String) {
        // A missing record or session returns silently, with no listener notified.
        val record = recordDao.getRecordById(App.getInstance()?.userId, recordId) ?: return
        val session = contentDao.getSessionsByOrder(App.getInstance()?.userId, record.remoteId) ?: return
        MiddleAPIManager.getInstance().changeRecordToVipStorage(recordId, { status, left ->
            logDebug("changeRecordToVipStorage success status:$status, left:$left")
            // On any code other than SUCCESS, listeners get the error and nothing local changes,
            // so the stored type stays as it was.
            if ("SUCCESS" != status.code) {
                val item = ErrorItem("error code:${status.code}", session.remoteId)
                // Iterate over a copy so a listener can register or unregister during the callback
                // without a ConcurrentModificationException.
                for (listener in ArrayList(transferListeners)) {
                    listener.onError(item)
                }
                return@changeRecordToVipStorage
            }
            // Local storage type becomes member only after the server reports success.
            record.storageType = RecordStorageType.RST_MEMBER.name
            recordDao.updateStorageType(App.getInstance()?.userId, recordId, record.storageType)
            contentDao.updateTransferAndStorageStatus(App.getInstance()?.userId, session.remoteId, session.transferStatus, StorageStatus.Member)
            // The session timestamp is refreshed from the fetched expiry, and a lookup failure is
            // reported as an error.
            getRecordById(record.recordId, {
                //更新session 时间戳
                val sessionTimestamp = PayUtils.ExpiryUtil.getSessionTimestamp(it.expiredTime)
                contentDao.updateSessionTimestamp(App.getInstance()?.userId, session.remoteId, sessionTimestamp)
            }, {
                val item = ErrorItem(it, session.remoteId)
                for (listener in ArrayList(transferListeners)) {
                    listener.onError(item)
                }
            })
            //直接更新进度 start
            val transferProgressFinish = RecordTransferProgress(1.0f, session.remoteId)
            // Drop the finished session from the selection and publish it, then report progress
            // 1.0 directly.
            selectedRecords.removeAll { it.count == session.remoteId }
            records.postValue(selectedRecords)
            for (listener in ArrayList(transferListeners)) {
                listener.onItemAdded(transferProgressFinish)
            }
            //直接更新进度 end
            logDebug("uploading finish - ${session.remoteId} - ${selectedRecords.size}")
        }, { error ->
            selectedRecords.removeAll { it.count == session.remoteId }
            val item = ErrorItem(App.getApplication()!!.getString(R.string.shorthand_upload_net_error), session.remoteId)
            for (listener in ArrayList(transferListeners)) {
                listener.onError(item)
            }
            logDebug("changeRecordToVipStorage fail error:$error")
        })
    }
}
