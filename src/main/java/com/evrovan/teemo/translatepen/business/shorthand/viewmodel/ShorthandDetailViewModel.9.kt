package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.business.home.helper.TransferCenter
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.business.shorthand.view.EmphasisData
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.TaskUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.ArrayList
import java.util.LinkedList

class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    lateinit var session: Session

    val rightCheckHelper: RightCheckHelper = RightCheckHelper()

    companion object

    private var bleStatusAlreadySetListener = false

    val pageIndex = MutableLiveData<Int>()

    val emphasisUpdated: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    val contentList: MutableLiveData<LinkedList<Any>> by lazy { MutableLiveData<LinkedList<Any>>() }

    val transferPercent: MutableLiveData<String> by lazy { MutableLiveData<String>() }

    /**
     * 添加AI标记
     */
    fun addEmphasis(list: ArrayList<EmphasisData>) {
        TaskUtil.submitTask {
            // Whole seconds of playback: a position of 65400 ms gives 65. If there is no player it
            // is 0, and if reading the position throws it is also 0.
            val duration = try {
                (getNoiseReducePlayer()?.getCurrentPosition() ?: 0L).toInt() / 1000
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

            // Only one mark is allowed per second. A repeat is reported through transferPercent
            // and nothing is stored.
            if (emphasisIdList.contains(duration)) {
                transferPercent.postValue(TimeUtils.instance.getString(R.string.ai_mark_duration_duplicate))
                return@submitTask
            }

            // A local item goes into the list only for sessions that are not yet transferred, and
            // the list is kept ordered by duration.
            if (session.transferStatus != TransferStatus.Transferred) {
                list.add(createEmphasisData(duration))
                list.sortBy { it.duration }
            }
            emphasisIdList.add(duration)

            addMarkPoint(duration)
        }
    }

    fun reloadInBackground() {
        TaskUtil.submitTask {
            reload()
        }
    }

    /**
     * 批量删除AI标记
     */
    fun deleteEmphasis(emphasisIds: ArrayList<Int>) {
        TaskUtil.submitTask {
            // Transferred sessions stored as Temp or Member are deleted on the server, and local
            // state is refreshed only in the success callback. Every other session is edited
            // locally.
            if(session.transferStatus == TransferStatus.Transferred && (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member)) {
                RecordManager.instance.deleteEmphasis(session.remoteId, emphasisIds, {
                    refreshEmphasis(session.remoteId)
                    // The remoteId is posted on pageIndex so observers refresh the page. postValue
                    // is used because this runs off the main thread.
                    pageIndex.postValue(session.remoteId)
                    emphasisUpdated.postValue(true)
                }, {})
            } else {
                // 更新自身数组
                emphasisIds.forEach {
                    emphasisIdList.remove(it)
                }
                // markPoints is stored as a JSON array of seconds, for example [12,65].
                session.markPoints = Gson().toJson(emphasisIdList)
                // 更新数据库
                sessionDao.updateMarkPoints(session.userId, session.remoteId, session.markPoints!!)
                contentList.postValue(buildContentList(true))
                pageIndex.postValue(session.remoteId)
            }
        }
    }

    /**
     * 按句子删除AI标记
     */
    fun deleteEmphasisBySentences(sentenceIds: ArrayList<Int>) {
        TaskUtil.submitTask {
            recordDao.getRecord(session.userId, session.remoteId)?.let { record ->
                val emphasisIds = arrayListOf<Int>()
                // An emphasis id is added once for every matching sentence. If several of its
                // sentences are selected, the same id appears more than once.
                emphasisDao.getByRecordId(record.recordId).forEach { emphasis ->
                    val type = object : TypeToken<ArrayList<Int>>() {}.type
                    Gson().fromJson<ArrayList<Int>>(emphasis.sentenceIds, type).forEach { sentenceId ->
                        if (sentenceIds.contains(sentenceId)) {
                            emphasisIds.add(emphasis.id)
                        }
                    }

                }

                if (session.transferStatus == TransferStatus.Transferred && (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member)) {
                    RecordManager.instance.deleteEmphasis(session.remoteId, emphasisIds, {
                        // The session is re-read from the database after the server deletion, and
                        // mark points are rebuilt from the stored values.
                        sessionDao.getSession(session.userId, session.remoteId)?.let { newSession ->
                            session = newSession
                            initMarkPoints(session.markPoints, session.failMarkPoints)
                            contentList.postValue(buildContentList(true))
                            pageIndex.postValue(session.remoteId)
                        }
                    }, {})
                } else {
                    // 更新自身数组
                    emphasisIds.forEach {
                        emphasisIdList.remove(it)
                    }
                    session.markPoints = Gson().toJson(emphasisIdList)
                    // 更新数据库
                    sessionDao.updateMarkPoints(session.userId, session.remoteId, session.markPoints!!)
                    contentList.postValue(buildContentList(true))
                    pageIndex.postValue(session.remoteId)
                }
            }
        }

    }

    private val batteryLiveData: MutableLiveData<BatteryStatus> = MutableLiveData()

    /**
     * 从云端下载录音，备忘录需先取得其内容
     */
    fun downloadFromCloud() {
        // A memo download starts only after its content has been read. If no content is stored,
        // nothing is downloaded.
        if (session.type == SessionType.Memo) {
            queryMemoContent(session.remoteId) {
                TransferCenter.getInstance(getApplication<Application>())
                        .getController("download-from-cloud-controller")?.prepare()
                RecordManager.instance.download(RecordManager.CloudDownloadTask(session.remoteId,
                        type = SessionType.Memo.name, extra = it))
            }
        } else {
            TransferCenter.getInstance(getApplication<Application>())
                    .getController("download-from-cloud-controller")?.prepare()
            RecordManager.instance.download(RecordManager.CloudDownloadTask(session.remoteId))
        }
    }

    /**
     * 在后台查询内容，查到后回调
     */
    fun queryMemoContent(sessionId: Int, success: (String) -> Unit) {
        TaskUtil.submitTask {
            // The callback runs on the background task and is skipped when there is no content. A
            // null user id throws here.
            memoDao.getMemoContent(App.instance?.getUserId()!!, sessionId)?.let {
                success(it)
            }
        }
    }

    /**
     * 更新录音标签，有录音记录时先同步到服务端
     */
    fun updateSessionTag(sessionId: Int, label: String, success: () -> Unit) {
        TaskUtil.submitTask {
            logDebug(this, "updateSessionTag sessionId = $sessionId, label = $label")
            val record = recordDao.getRecord(App.instance?.getUserId(), sessionId)
            // With no record, only the local label changes. With a record, the local label changes
            // only after the server accepts it.
            if (record == null) {
                sessionDao.updateLabel(App.instance?.getUserId(), sessionId, label)
                success()
            } else {
                // On failure the local label stays as it was, and success is not called.
                RecordManager.instance.updateRecordLabel(record.recordId, label, {
                    sessionDao.updateLabel(App.instance?.getUserId(), sessionId, label)
                    success()
                }, {
                    logDebug(this, "updateSessionTag fail $it")
                })
            }
        }
    }

    /**
     * 更新大纲标签，同步失败时恢复原标签
     */
    fun updateOutlineTag(sessionId: Int, outlineId: Int, label: String, success: () -> Unit, fail: (String) -> Unit) {
        TaskUtil.submitTask {
            logDebug(this, "updateOutlineTag sessionId = $sessionId, outlineId = $outlineId, label = $label")
            val outline = outlineDao.getOutline(App.instance?.getUserId(), sessionId, outlineId)
            if (outline != null) {
                // The label is written before syncing. If the sync fails, the previous labels are
                // written back.
                outlineDao.updateLabel(App.instance?.getUserId(), sessionId, outlineId, label)
                RecordManager.instance.syncOutline(sessionId, {
                    success()
                }, {
                    fail(it)
                    outlineDao.updateLabel(App.instance?.getUserId(), sessionId, outlineId, outline.labels)
                })
            }
        }
    }

    /**
     * 删除段落及其句子，并同步到服务端
     */
    fun deleteParagraph(paragraph: OutlineParagraph, success: () -> Unit, fail: (String) -> Unit) {
        TaskUtil.submitTask {
            // The session comes from the first sentence, so outSentences must not be empty or
            // first() throws.
            sessionDao.getSession(App.instance?.getUserId(), paragraph.outSentences.first().remoteId)?.let { sentenceSession ->
                outlineDao.getOutlineByDevice(sentenceSession.userId, sentenceSession.remoteId,
                        sentenceSession.deviceId, paragraph.outlineId)?.let { outline ->
                    outlineDao.delete(outline)
                    paragraph.outSentences.forEach { sentence ->
                        outlineSentenceDao.delete(sentence)
                    }
                }
                // The sync runs even when no local outline matched.
                RecordManager.instance.syncOutline(sentenceSession.remoteId, {
                    success()
                }, {
                    fail(it)
                })
            }
        }
    }

    val downloadItemLiveData: MutableLiveData<SaveTimeInfo> = MutableLiveData()

}
