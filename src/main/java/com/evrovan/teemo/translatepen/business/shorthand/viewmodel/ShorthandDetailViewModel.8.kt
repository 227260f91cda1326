package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.bitAnd
import com.evrovan.teemo.log.util.bitAndNot
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.business.pay.PayUtil
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.LinkedList

class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    lateinit var session: Session

    private val rightCheckHelper = RightCheckHelper()
    val markPointsLiveData = MutableLiveData<Int>()
    val pageIndex = MutableLiveData<Int>()
    val deferred by lazy {
        MutableLiveData<LinkedList<Int>>()
    }
    val hStore by lazy {
        MutableLiveData<String>()
    }

    var emphasisTimes = ArrayList<Int>()

    private val completedState = MutableLiveData<LinkedList<Int>>()
    private val errorCodeLiveData = MutableLiveData<Int>()

    private var handler = Handler()

    fun loadRecordVersion(remoteId: Int, conflictCallback: (String) -> Unit, fail: () -> Unit, updateStatus: Boolean) {
        ThreadUtil.runInBackground {
            val record = abStore.getRecord(App.getInstance()?.userId, remoteId) ?: return@runInBackground
            val sentences = sentenceDao.getSentence(App.getInstance()?.userId, remoteId)
            RecordManager.getInstance().fetchRecordVersion(record.recordId) { status: Status, content: RecordContent ->
                if (status.code == "RECORD_FORMAT_CLIENT_VERSION_TOO_LOW") {
                    fail.invoke()
                    return@fetchRecordVersion
                }
                val itemVer = content.versionInfo.currentFormatVersion
                logDebug(this, "getItemVersion -  $itemVer vs. 1.0.1")
                val clientVer: Boolean
                // An exact match with the client format skips the numeric comparison.
                if ("1.0.1" == itemVer) {
                    clientVer = false
                } else {
                    val itemLevels = itemVer.split(".")
                    val clientLevels = "1.0.1".split(".")
                    // Only the major and minor parts are compared, so "1.1.0" or "2.0.0" is
                    // treated as newer than the client and fails, while "1.0.5" passes.
                    clientVer = itemLevels[0].toInt() > clientLevels[0].toInt()
                            || itemLevels[1].toInt() > clientLevels[1].toInt()
                }
                if (clientVer) {
                    fail.invoke()
                    return@fetchRecordVersion
                }
                // 需要获取一次注信息
                if (record.currentFormatVersion.isNullOrEmpty() || record.createFormatVersion.isNullOrEmpty()) {
                    // This refresh does not return, so the version checks below still run after it
                    // is started.
                    RecordManager.getInstance().fetchEditResult(record.recordId, "", true, {
                        // The session is reloaded from the database, and if its row is gone
                        // nothing is posted.
                        session = sessionDao.getSession(session.userId, session.remoteId) ?: return@fetchEditResult
                        parseMarkPoints(session.markPoints, session.failMarkPoints)
                        deferred.postValue(buildCompletedList(true))
                        pageIndex.postValue(remoteId)
                    }, {})
                }
                // The checks below only apply when the local speaker count and smoothing match the
                // server's.
                if (record.currentSpeaker == content.versionInfo.speakerCnt
                        && record.smooth == content.versionInfo.smooth) {
                    // When the low bit of editStatus is set, this branch always returns, so the
                    // edit-result fetch below is skipped. Matching versions refetch the content,
                    // and differing ones pass the server version to conflictCallback.
                    if (record.editStatus.bitAnd(1) == 1) {
                        if (record.version == content.versionInfo.version
                                && record.subVersion == content.versionInfo.subversion) {
                            setRecordVersion(remoteId)
                        } else {
                            conflictCallback.invoke(content.versionInfo.version)
                        }
                        return@fetchRecordVersion
                    }

                    // When the versions match and sentences are already stored, the page is shown
                    // without fetching.
                    if (record.version == content.versionInfo.version
                            && record.subVersion == content.versionInfo.subversion
                            && !sentences.isNullOrEmpty()) {
                        pageIndex.postValue(remoteId)
                        return@fetchRecordVersion
                    }
                }

                RecordManager.getInstance().fetchEditResult(record.recordId, "", true, {
                    session = sessionDao.getSession(session.userId, session.remoteId) ?: return@fetchEditResult
                    parseMarkPoints(session.markPoints, session.failMarkPoints)
                    // The session state becomes 2 on success and 3 on failure, and only when
                    // updateStatus is true.
                    if (updateStatus) {
                        sessionDao.updateSessionState(session.userId, session.remoteId, 2)
                    }
                    deferred.postValue(buildCompletedList(true))
                    pageIndex.postValue(remoteId)
                }, {
                    if (updateStatus) {
                        sessionDao.updateSessionState(session.userId, session.remoteId, 3)
                    }
                })
            }
        }
    }

    fun setRecordVersion(remoteId: Int, version: String? = null) {
        ThreadUtil.runInBackground {
            val item = abStore.getRecord(App.getInstance()?.userId, remoteId) ?: return@runInBackground
            // With a null version nothing is written, and only the content is refetched.
            if (null != version) {
                item.version = version
                abStore.insertRecord(item)
            }
            RecordManager.getInstance().fetchRecordContent(item.remoteId, item.currentSpeaker, item.smooth, {
            }, {
            })
        }
    }

    fun updateEditStatus(remoteId: Int, version: String, success: () -> Unit) {
        ThreadUtil.runInBackground {
            val item = abStore.getRecord(App.getInstance()?.userId, remoteId) ?: return@runInBackground
            // The session is refreshed before the request, so its userId and remoteId are current
            // for the callback.
            session = sessionDao.getSession(session.userId, session.remoteId) ?: return@runInBackground
            RecordManager.getInstance().fetchEditResult(item.recordId, version, true, {
                session = sessionDao.getSession(session.userId, session.remoteId) ?: return@fetchEditResult
                parseMarkPoints(session.markPoints, session.failMarkPoints)
                // The low bit is cleared only after the server edit result arrives, and the new
                // value is persisted.
                item.editStatus = item.editStatus.bitAndNot(1)
                abStore.updateStorageType(App.getInstance()?.userId, item.remoteId, item.editStatus)
                success.invoke()
            }, {})
        }
    }

    fun fetchRecord(finish: (Record?) -> Unit) {
        ThreadUtil.runInBackground {
            val item = abStore.getRecord(App.getInstance()?.userId, session.remoteId)
            finish.invoke(item)
        }
    }

    fun startProcessing(remoteId: Int) {
        ThreadUtil.runInBackground {
            // The status is stored in memory and in the database before the upload is queued.
            session.frontStatus = FrontStatus.Processing
            sessionDao.updateFrontStatus(App.getInstance()?.userId, remoteId, session.frontStatus)
            RecordManager.getInstance().enqueueUpload(session.remoteId)
            pageIndex.postValue(remoteId)
        }
    }


    private fun addAIMark(mark: Int? = null) {
        val fail = arrayListOf<Int>()
        // JSON that is null or malformed is logged and counts as an empty failed list.
        try {
            val result = object : TypeToken<ArrayList<Int>>() {}.type
            fail.addAll(Gson().fromJson<ArrayList<Int>>(session.failMarkPoints, result))
        } catch (e: Exception) {
            logDebug(this@ShorthandDetailViewModel, "addAIMarks exception " + e.message)
        }
        // The new mark is sent together with every mark that failed before.
        mark?.let {
            fail.add(it)
        }
        // Marks are uploaded only for Temp or Member storage; otherwise only the local mark points
        // are saved and the mark is posted to errorCodeLiveData.
        if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member) {
            val h = Runnable {
                hStore.postValue(TimeUtils.getString(R.string.ai_mark_duration_delayed))
            }
            // The delayed-duration notice is scheduled only for transferred sessions and shows
            // after 3000 ms unless the upload succeeds first.
            if (session.transferStatus == TransferStatus.Transferred) {
                handler.postDelayed(h, 3000)
            }
            RecordManager.getInstance().addAIMarks(session.remoteId, PayUtil.formatList(fail), {
                handler.removeCallbacks(h)
                // On success the failed list is emptied and its marks are merged into
                // emphasisTimes.
                session.failMarkPoints = Gson().toJson(arrayListOf<Int>())
                sessionDao.updateFailMarkPoints(session.userId, session.remoteId, session.failMarkPoints!!)
                emphasisTimes.addAll(fail)
                session.markPoints = Gson().toJson(emphasisTimes)
                sessionDao.updateSyncAndFrontStatus(session.userId, session.remoteId, session.markPoints!!)
                deferred.postValue(buildCompletedList(true))
                pageIndex.postValue(session.remoteId)
                aiMarkAdded.postValue(mark)
            }, {
                // On failure the whole list, including the new mark, is kept for the next attempt.
                session.failMarkPoints = Gson().toJson(fail)
                sessionDao.updateFailMarkPoints(session.userId, session.remoteId, session.failMarkPoints!!)
                deferred.postValue(buildCompletedList(true))
                aiMarkAdded.postValue(mark)
            })
        } else {
            session.markPoints = Gson().toJson(emphasisTimes)
            sessionDao.updateSyncAndFrontStatus(session.userId, session.remoteId, session.markPoints!!)
            completedState.postValue(buildCompletedList(true))
            errorCodeLiveData.postValue(mark)
        }
    }

}
