package com.evrovan.teemo.translatepen.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.RecordContentPart
import com.evrovan.teemo.translatepen.bean.UpdateMemoResponse
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.room.RecordStorageType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import java.io.File
import kotlin.concurrent.thread

class RecordManager {

    companion object {
        private var INSTANCE: RecordManager? = null

        fun getInstance(): RecordManager {
            // Created once under the lock; the second null check stops two threads that both saw
            // null from each making an instance.
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = RecordManager()
                    }
                }
            }
            return INSTANCE!!
        }
    }

    class IntPair(val first: Int, val second: Int) {
        companion object

        override fun toString(): String {
            // Joins both values with an underscore, e.g. IntPair(3, 7) gives "3_7".
            return "${first}_$second"
        }
    }

    fun exportFile(type: ExportType, integer: Int?, success: (File) -> Unit, fail: (String) -> Unit) {
        // Each call starts a new thread running the task's exportRecord, so the caller returns at
        // once.
        thread(block = ExportRecordTask(this, integer, type, success, fail)::exportRecord)
    }

    fun updateMemoInfo(memoId: String, index: Int, content: Map<String, String>, success: (UpdateMemoResponse) -> Unit, fail: (String) -> Unit) {
        MiddleAPIManager.getInstance().updateMemo(memoId, content, {
            logDebug(this, "updateMemoInfo success UpdateMemoResponse:$it")
            success(it)
        }, {
            logDebug(this, "updateMemoInfo fail:$it")
            fail(it)
        })
    }

    fun updateRecordLabels(recordId: String, label: String, success: () -> Unit, fail: (String) -> Unit) {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        val labels: ArrayList<String> = Gson().fromJson(label, type)
        MiddleAPIManager.getInstance().updateRecordLabel(recordId, labels, { success() }, { fail(it) })
    }

    fun fetchRecordIds(success: (ArrayList<String>) -> Unit, fail: (String) -> Unit) {
        MiddleAPIManager.getInstance().getRecentRecordLabels({ success(it) }, { fail(it) })
    }

    fun saveOutline(recordType: Int, success: () -> Unit, fail: (String) -> Unit) {
        val loginUser = userDao.getLoginUser()
        // With no logged-in user, no record, or no content, this returns without calling success
        // or fail.
        if (loginUser?.userId == null) return
        val dao = recordDao
        val record = dao.getRecord(App.getInstance()?.getUserId(), recordType)
        if (record != null) {
            val content = buildRecordContent(recordType, record.currentSpeaker, record.smooth)
            if (content == null) return
            MiddleAPIManager.getInstance().saveEditResult(loginUser.pstSgid, record.recordId, content, arrayListOf(RecordContentPart.PCP_OUTLINE), {
                logDebug(this, "saveOutline success $it")
                // Re-reads the record by id instead of reusing the one loaded before the request,
                // so it works on the stored row as it is now. success fires only when both that
                // row and the response are non-null.
                val r = recordDao.getRecordById(App.getInstance()?.getUserId(), record.recordId)
                if (r != null && it != null) {
                    r.version = it.version
                    r.subVersion = it.subversion
                    r.currentFormatVersion = it.currentFormatVersion
                    r.createFormatVersion = it.createFormatVersion
                    r.updateTime = it.lastEditTime
                    recordDao.updateRecord(r)
                    success.invoke()
                }
            }, {
                logDebug(this, "saveOutline fail:$it")
                fail(it)
            })
        }
    }

    fun checkEditResultVersion(recordId: String, speakerCount: Int, success: () -> Unit, lowVersionCallback: () -> Unit) {
        MiddleAPIManager.getInstance().getEditResultVersionInfo(recordId, { versions ->
            var version: String? = ""
            for (info in versions) {
                // Takes the first entry with this speaker count and smooth == 0; later matches are
                // ignored.
                if (info.speakerCnt == speakerCount && info.smooth == 0) {
                    version = info.version
                    break
                }
            }
            if (version.isNullOrEmpty()) {
                fetchRecordOriginTransfer(recordId, speakerCount, { info ->
                    val r = recordDao.getRecordById(App.getInstance()?.getUserId(), recordId)
                    if (r != null) {
                        r.version = info.version
                        r.subVersion = info.subversion
                        r.currentFormatVersion = info.currentFormatVersion
                        r.createFormatVersion = info.createFormatVersion
                        r.currentSpeaker = info.speakerCnt
                        r.smooth = info.smooth
                        r.updateTime = info.lastEditTime
                        recordDao.updateRecord(r)
                        refreshRecordInfo(r.remoteId, r.recordId,
                                {}, {})
                        // currentFormatVersion is compared to "1.0.1" as a string, character by
                        // character, so "1.0.0" counts as low and takes lowVersionCallback.
                        if (r.currentFormatVersion < "1.0.1") {
                            lowVersionCallback()
                        } else {
                            success()
                        }
                    }
                })
            } else {
                fetchEditResult(recordId, version!!, false, success, {})
            }
        }, {
            logDebug(this, "getEditResultVersionInfo fail:$it")
        })
    }

    private fun restoreRecord(session: Session) {
        val dao = recordDao
        val record = dao.getRecord(App.getInstance()?.getUserId(), session.remoteId) ?: return
        MiddleAPIManager.getInstance().restoreRecords(record.recordId, { status, list ->
            logDebug(this, "restoreRecords sucess $status, $list")
            var succeededRecords = ArrayList<String>()
            for (alreadyUpload in list) {
                if (alreadyUpload == record.recordId) {
                    succeededRecords.add(alreadyUpload)
                }
            }
            // The record counts as restored only if its own recordId is in the returned list;
            // otherwise the deleted-records restore is tried as a fallback.
            if (succeededRecords.isEmpty()) {
                MiddleAPIManager.getInstance().restoreDeletedRecords(record.recordId, { deletedStatus, deletedList ->
                    logDebug(this, "restoreRecordsFromHell sucess $deletedStatus, $deletedList")
                    var restoredRecords = ArrayList<String>()
                    for (alreadyUpload in deletedList) {
                        if (alreadyUpload == record.recordId) {
                            restoredRecords.add(alreadyUpload)
                        }
                    }
                    if (restoredRecords.isNotEmpty()) {
                        record.storageType = RecordStorageType.RST_MEMBER.name
                        recordDao.updateStorageType(App.getInstance()?.getUserId(), record.recordId, record.storageType)
                        session.storageStatus = StorageStatus.Member
                        sessionDao.updateTransferAndStorageStatus(App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus)
                        // The expiry time is fetched separately and written to the session
                        // timestamp when it arrives.
                        getRecordById(record.recordId, { record ->
                            val t = PayUtils.parseLiteralTime(record.expiredTime)
                            sessionDao.updateSessionTimestamp(App.getInstance()?.getUserId(), session.remoteId, t)
                        }, {})
                        val info = SaveTimeInfo(1f, session.remoteId)
                        // Drops any entry with the same remoteId first, so a repeated restore
                        // leaves one entry per session.
                        getSelectedRecords().removeAll { it.count == session.remoteId }
                        getSelectedRecords().add(info)
                        getRecords().postValue(getSelectedRecords())
                        // Iterates over a copy, so a listener that adds or removes listeners
                        // during onItemAdded does not change the loop.
                        ArrayList(getItemListeners()).forEach {
                            it.onItemAdded(info)
                        }
                        logDebug(this, "uploading finish - ${session.remoteId} - ${getSelectedRecords().size}")
                    }
                }, {
                    logDebug(this, "restoreRecordsFromHell fail $it")
                })
            } else {
                record.storageType = RecordStorageType.RST_MEMBER.name
                recordDao.updateStorageType(App.getInstance()?.getUserId(), record.recordId, record.storageType)
                session.storageStatus = StorageStatus.Member
                sessionDao.updateTransferAndStorageStatus(App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus)
                getRecordById(record.recordId, { record ->
                    val t = PayUtils.parseLiteralTime(record.expiredTime)
                    sessionDao.updateSessionTimestamp(App.getInstance()?.getUserId(), session.remoteId, t)
                }, {})
                val info = SaveTimeInfo(1f, session.remoteId)
                getSelectedRecords().removeAll { it.count == session.remoteId }
                getSelectedRecords().add(info)
                getRecords().postValue(getSelectedRecords())
                ArrayList(getItemListeners()).forEach {
                    it.onItemAdded(info)
                }
                logDebug(this, "uploading finish - ${session.remoteId} - ${getSelectedRecords().size}")
            }
        }, {
            logDebug(this, "restoreRecords fail $it")
        })
    }

}
