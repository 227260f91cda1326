package com.evrovan.teemo.translatepen.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.ChannelContent
import com.evrovan.teemo.translatepen.bean.ContentExtra
import com.evrovan.teemo.translatepen.bean.ContentVersionInfo
import com.evrovan.teemo.translatepen.bean.MemoDataInfos
import com.evrovan.teemo.translatepen.bean.NonSpeechSoundInfo
import com.evrovan.teemo.translatepen.bean.OutlineItem
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.RecordContentSentence
import com.evrovan.teemo.translatepen.business.pay.ExpiryUtil
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel2
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener
import com.evrovan.teemo.translatepen.room.OutlineSentenceDao
import com.evrovan.teemo.translatepen.room.Session
import java.io.File
import java.util.ArrayList
import java.util.Date
import kotlin.concurrent.thread

class RecordManager() {

    companion object {

        private var instance: RecordManager? = null

        /**
         * Creates the instance once. The second null check inside the lock stops two threads that
         * both passed the first check from each creating one.
         */
        fun getInstance(): RecordManager {
            if (instance == null) {
                synchronized(this) {
                    if (null == instance)
                        instance = RecordManager()
                }
            }
            return instance!!
        }
    }

    private val outlineSentenceDao: OutlineSentenceDao by lazy { ClientDBManager.getInstance().getOutlineSentenceDao() }

    private val pendingIds = arrayListOf<Int>()
    private val taskMap = hashMapOf<Int, SaveTimeInfo>()

    /**
     * Runs on a new thread, so the caller is not blocked. If no local record matches, the remote
     * delete is still sent with an empty list.
     */
    fun deleteRecordById(recordIndex: Int, success: (String) -> Unit
                                       , fail: (String) -> Unit) {
        thread {
            val list = arrayListOf<String>()

            val record = recordDao.getRecord(App.getInstance()!!.userId, recordIndex)
            if (null != record) {
                list.add(record.recordId)
            }
            MiddleAPIManager.getInstance().deleteRecords(list, {
                logDebug("deleteRecord success : $it")
                // Local rows are removed only after the remote delete succeeds, so a failed call
                // leaves local data in place.
                recordDao.deleteRecordsByType(recordIndex)
                success(it)
            }, {
                logDebug("deleteRecord fail : $it")
                fail(it)
            })
        }
    }

    public fun deleteMemo(memoId: String, success: (String) -> Unit
                    , fail: (String) -> Unit) {
        thread {
            MiddleAPIManager.getInstance().deleteMemo(memoId, {
                logDebug("deleteMemo success : $it")
                success(it)
            }, {
                logDebug("deleteMemo fail : $it")
                fail(it)
            })
        }
    }

    /**
     * Sessions without a local record are skipped. Unlike deleteRecordById, no local rows are
     * removed here.
     */
    fun deleteRecords(sessionList: ArrayList<Session>
                      , success: (String) -> Unit, fail: (String) -> Unit) {
        thread {

            val list = arrayListOf<String>()
            sessionList.forEach {
                val record = recordDao.getRecord(App.getInstance()!!.userId, it.remoteId)
                if (null != record) {
                    list.add(record.recordId)
                }
            }
            MiddleAPIManager.getInstance().deleteRecords(list, {
                logDebug("deleteRecords sucess : $it")
                success(it)
            }, {
                logDebug("deleteRecords fail : $it")
                fail(it)
            })

        }
    }

    fun checkDeviceState(success: (Boolean) -> Unit) {
        thread {
            // success is called from this background thread, not from the caller's thread.
            ChannelCheck(success).invoke()
        }
    }

    /**
     * A null file does nothing. Errors from fetching the upload URL are ignored, and upload errors
     * are only logged.
     */
    fun uploadMemo(file: File?, session: Session) {
        thread {
            file?.also {
                MiddleAPIManager.getInstance().getMemoUploadUrl({ it ->
                    downloadFile(it, file.absolutePath + Date().time, file, object : ProgressListener<String>("UploadMemoListener") {

                        override fun onStart(progress: Progress) {
                            logDebug("uploadMemoListener onStart progress =")
                        }

                        override fun onProgress(progress: Progress) {
                            logDebug("uploadMemoListener onProgress progress = ")
                        }

                        override fun onError(progress: Progress) {
                            logDebug("uploadMemoListener onError progress = ")
                        }

                        override fun onFinish(t: String, progress: Progress) {
                            logDebug("uploadMemoListener onFinish t =  ,  progress =")
                            // it here is the upload URL from the enclosing lambda, not the
                            // onFinish result t.
                            uploadSessionAudio(it, session)
                        }

                        override fun onMessage(progress: Progress) {
                            logDebug("uploadMemoListener progress progress = $progress")

                        }
                    })
                }, {})
            }
        }

    }

    fun uploadSessionAudio(uploadUrl: String, session: Session) {

        val localMemos = memoDao.countMemosByMemoId(App.getInstance()?.userId!!, session.remoteId)
        // Returns if the count lookup gives any non-null value, or if this remoteId is already
        // marked as uploading.
        if (localMemos != null || ShorthandViewModel2.isUploading(session.remoteId)) {
            return
        }
        // The mark is set before createMemo, so a second call for the same session returns early
        // instead of creating a duplicate memo.
        ShorthandViewModel2.addUploading(session.remoteId)
        MiddleAPIManager.getInstance().createMemo(uploadUrl, session, {
            // On an empty result the mark is cleared here so the session can be retried. On a
            // non-empty result it is left for onMemoUploaded.
            if (it.isEmpty()) {
                ShorthandViewModel2.removeUploading(session.remoteId)
            } else {
                onMemoUploaded(it)
            }
        }, SessionRemoteIdAction(session))
    }

    // Polls the memo's transfer state every 500 ms, at most 29 times, until the transfer succeeded.
    private fun waitForTransfer(recordId: String) {

        // The count starts at 30 and the loop stops at 1, giving 29 requests and about 14.5 s of
        // sleeping at most.
        var tryCount = 30
        var memo: MemoDataInfos? = null
        var isSuccess = ""
        while ("MTS_TRANSFER_SUCCEEDED" != isSuccess && tryCount > 1) {
            MiddleAPIManager.getInstance().getMemo(recordId, { it ->
                memo = it
                isSuccess = it.tranfer_state
                if ("MTS_TRANSFER_SUCCEEDED" == isSuccess) {
                    val arrList = arrayListOf(it)
                    syncLocalSessions(arrList, {
                        val sessions = convertMemosToSessions(arrList)
                        if (sessions.isNotEmpty()) {
                            // Iterates over a copy, so a callback that adds or removes listeners
                            // does not break the loop.
                            val list = ArrayList(translateCallbacks)
                            list.forEach {
                                it.onRemoteIdReady(sessions[0].remoteId)
                            }
                        }
                    })
                }
            }, {
            })
            tryCount--
            Thread.sleep(500)
        }
    }

    /**
     * Returns null when the session has no sentences or no record. Non-speech sounds and channel
     * contents are always empty.
     */
    private fun buildRecordContent(sessionId: Int, contentVersion: Int, contentSubVersion: Int): RecordContent? {
        val localSentences = tagDao.getSentencesBySession(App.getInstance()?.userId, sessionId)
                ?: return null
        val record = recordDao.getRecord(App.getInstance()?.userId, sessionId) ?: return null
        var sentenceArr = arrayListOf<RecordContentSentence>()

        val contentVersionInfo = ContentVersionInfo(record.version, record.updateTime, contentVersion, contentSubVersion,
                currentFormatVersion = record.currentFormatVersion, createFormatVersion = record.createFormatVersion,
                subVersion = record.subVersion)

        localSentences.forEach {
            // The TypeToken keeps the ArrayList<String> element type, which Gson cannot recover
            // from the erased class alone.
            val type = object : TypeToken<ArrayList<String>>() {}.type
            // Gson returns null for a null JSON string, so words can be null.
            val words = Gson().fromJson<ArrayList<String>>(it.multiResultWord, type)
            val recordContentSentence = RecordContentSentence(it.sentenceId
                    ?: 0, ExpiryUtil.formatSeconds(it.startAt), ExpiryUtil.formatSeconds(it.endAt), it.content, it.stop, it.tag.toString(), words)

            sentenceArr.add(recordContentSentence)
        }

        val configArr = arrayListOf<OutlineItem>()
        val localConfigs = configDao.findOutlinesByDevice(record.userId, record.deviceId, sessionId)
        localConfigs.forEach {
            val configSentenceArr = arrayListOf<RecordContentSentence>()
            // Each outline carries only the sentences stored under its own outlineId.
            val localConfigSentences = outlineSentenceDao.findSentencesPage(record.userId, record.deviceId, sessionId, it.outlineId)
            localConfigSentences.forEach {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val words = Gson().fromJson<ArrayList<String>>(it.multiResultWords, type)
                val recordContentSentence = RecordContentSentence(it.sentenceId, ExpiryUtil.formatSeconds(it.start)
                        , ExpiryUtil.formatSeconds(it.end), it.text, it.stop, it.speaker, words)
                configSentenceArr.add(recordContentSentence)
            }
            val type = object : TypeToken<ArrayList<String>>() {}.type
            val labels = Gson().fromJson<ArrayList<String>>(it.labels, type)
            configArr.add(OutlineItem(it.outlineId, labels, it.summary, configSentenceArr))
        }

        val nonSpeechSoundInfos = arrayListOf<NonSpeechSoundInfo>()
        val contentExtra = ContentExtra(nonSpeechSoundInfos, configArr, null)
        val channelContentArr = arrayListOf<ChannelContent>()
        return RecordContent(sentenceArr, contentVersionInfo, contentExtra, channelContentArr)
    }

    fun getSyncListeners() = listeners2
    private val listeners2: ArrayList<ServiceCallback> = arrayListOf()

    fun addOnSyncListener(listener: ServiceCallback) {
        // Adding the same listener twice is a no-op, so each listener is notified once.
        if (!listeners2.contains(listener)) {
            listeners2.add(listener)
        }
    }

    fun removeOnSyncListener(listener: ServiceCallback) {
        listeners2.remove(listener)
    }


    private val translateCallbacks: ArrayList<TranslateCallback> = arrayListOf()

    fun addTranslateCallback(listener: TranslateCallback) {
        if (translateCallbacks.contains(listener))
            return
        translateCallbacks.add(listener)
    }

    fun removeTranslateCallback(listener: TranslateCallback) {
        translateCallbacks.remove(listener)
    }


    private val decodeCallbacks = arrayListOf<ErrorResultListener>()

    public fun addErrorResultListener(listener: ErrorResultListener) {
        if (decodeCallbacks.contains(listener))
            return
        decodeCallbacks.add(listener)
    }

    public fun removeErrorResultListener(listener: ErrorResultListener) {
        decodeCallbacks.remove(listener)
    }


    private val downloadCallbacks: ArrayList<TypedResultListener> = arrayListOf()

    public fun addTypedResultListener(listener: TypedResultListener) {
        if (downloadCallbacks.contains(listener))
            return
        downloadCallbacks.add(listener)
    }

    public fun removeTypedResultListener(listener: TypedResultListener) {
        downloadCallbacks.remove(listener)
    }


    private val audioListeners: ArrayList<ItemListener> = arrayListOf()

    public fun addItemListener(listener: ItemListener) {
        if (audioListeners.contains(listener))
            return
        audioListeners.add(listener)
    }

    public fun removeItemListener(listener: ItemListener) {
        audioListeners.remove(listener)
    }


    private val listeners3: ArrayList<Callback> = arrayListOf()

    public fun addCallback(listener: Callback) {
        if (listeners3.contains(listener))
            return
        listeners3.add(listener)
    }

    public fun removeCallback(listener: Callback) {
        listeners3.remove(listener)
    }

    fun getTaskById(id: Int): SaveTimeInfo? {
        // Returns null when no task is stored for id.
        return taskMap[id]
    }

    class IntPair(val first: Int, val second: Int) {

        companion object

        override fun toString(): String {
            // For example, IntPair(3, 7) gives "3_7".
            return "${first}_${second}"
        }

    }
}
