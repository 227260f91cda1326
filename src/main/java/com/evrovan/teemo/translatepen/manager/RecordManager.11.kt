package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.writeWaveJson
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.AIMark
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.LinkedList
import kotlin.concurrent.thread

class RecordManager {
    companion object {
        fun getInstance() : RecordManager {
            if(instance == null) {
                synchronized(this) {
                    // The second check inside the lock stops two threads that both saw null from
                    // each creating an instance.
                    if (instance == null) {
                        instance = RecordManager()
                    }
                }
            }
            return instance!!
        }
    }
    class IntPair(val first: Int,val second: Int) {
        companion object

        override fun toString(): String {
            // IntPair(3, 7) gives "3_7".
            return ""+first+"_"+second
        }
    }

    private val speedUpProgressList = ArrayList<Int>()
    private val highSpeedShowList = ArrayList<Int>()
    private val idsLiveData = MutableLiveData<List<Int>>()
    private val downloadIdsLiveData = MutableLiveData<List<Int>>()

    private val defaultListener = object: DownloadListener {
        override fun onComplete(task: DownloadTask) {
            logDebug(this@RecordManager, "audioDownLoad task label:${task.label} file:${task.file.path}")
            // The queue advances on completion and on error, so a finished or failed download
            // never stalls the tasks behind it.
            taskQueue.notifyNext()
        }

        override fun onError(task: DownloadTask, error: String) {
            logDebug(this@RecordManager, "audioDownLoad task error:${error}")
            // labels have the form "<remoteId>#<type>"
            val recordId = task.label.substringBefore('#').toInt()
            taskQueue.notifyNext()
            listeners.forEach {
                it.onError(ErrorItem(error, recordId))
            }
        }
    }

    private fun fetchRecordEmphasis(recordId: String, sessionId: String, onDone: () -> Unit) {
        val user = getSessionDao().getLoginUser() ?: return
        val userId = user.userId ?: return
        val record = getRecordDao().getRecordById(userId, recordId) ?: return
        // Non-Chinese records skip the request but still report done. On request failure, onDone
        // is never called.
        if (LanguageManager.isNotChinese(record.transferLanguage)) {
            onDone()
            return
        }
        MiddleAPIManager.getInstance().getRecordEmphasis(user.pstSgid, recordId, sessionId, { aiMarks, emphasis ->
            logDebug(this, "getRecordEmphasis success $aiMarks, $emphasis")
            // Old pending rows for this record are deleted before the new set is inserted, so
            // fetching again replaces rows instead of duplicating them.
            getPendingTasks().deleteByRecordId(recordId)

            // 构建临时 Emphasis list
            val aiMarkMap = SparseArray<AIMark>()
            val aiMarkId = ArrayList<Int>()
            for (mark in aiMarks) {
                aiMarkMap.put(mark.id, mark)
            }
            val emphasisList = ArrayList<Emphasis>()
            val emphasisMap = SparseArray<Emphasis>()

            for (keySentence in emphasis.keySentences) {
                // The AI mark id wins over the non-speech sound id, and entries with neither are
                // dropped. Entries that share an id are merged into one Emphasis.
                val markId = keySentence.aiMarkId ?: keySentence.nonSpeechSoundId
                if (markId == null) continue

                aiMarkId.add(markId)
                // This holds the Emphasis already built for this markId, if any, and hides the
                // outer `emphasis` response inside the loop.
                val emphasis = emphasisMap.get(markId)
                if (emphasis == null) {
                    if (keySentence.sentenceIds.size > 1) {
                        // The ids are sorted so that element 0 is the earliest sentence, which
                        // becomes `start`.
                        keySentence.sentenceIds.sortWith(compareBy { it })
                    }
                    emphasisMap.put(markId, Emphasis(recordId, markId,
                        aiMarkMap.get(markId)?.pointTime,
                        Gson().toJson(keySentence.sentenceIds),keySentence.sentenceIds[0]))
                } else {
                    val type = object : TypeToken<ArrayList<Int>>() {}.type
                    // Merging goes through JSON. For example, a stored "[5,9]" plus new ids [3]
                    // becomes "[3,5,9]" with start 3.
                    var sentenceList = Gson().fromJson<ArrayList<Int>>(emphasis.sentenceIds, type)
                    sentenceList.addAll(keySentence.sentenceIds)
                    if (sentenceList.size > 1) {
                        sentenceList.sortWith(compareBy { it })
                    }
                    emphasis.sentenceIds = Gson().toJson(sentenceList)
                    emphasis.start = sentenceList[0] // already sorted
                }
            }
            // 添加没有关键词的aiMark
            for (i in 0 until aiMarkMap.size()) {
                val markId = aiMarkMap.valueAt(i).id
                if (!aiMarkId.contains(markId)) {
                    emphasisMap.put(markId, Emphasis(recordId, markId, aiMarkMap.get(markId)?.pointTime,
                        "[]",0))
                }
            }

            // 构建结果集
            for (i in 0 until emphasisMap.size()) {
                emphasisList.add(emphasisMap.valueAt(i))
            }
            getPendingTasks().insertAll(emphasisList)
            onDone()

        }, { error ->
            logDebug(this, "getRecordEmphasis fail $error")
        })
    }

    fun speedUpTransferDays(recordIds: ArrayList<String>) {
        val user = getSessionDao().getLoginUser()
        user?.userId ?: return

        MiddleAPIManager.getInstance().getTrySpeedUpTimesRemaining({
            logDebug(this,"TrySpeedUpTimesTransferDaysRemaining sucess = $it")
            setUploadState(it)
        }, {
            // On failure, the upload state is set to 3.
            setUploadState(3)
            logDebug(this,"TrySpeedUpTimesTransferDaysRemaining fail = $it")
        })
        // The transfer status result is not used here.
        MiddleAPIManager.getInstance().getTransferStatus(recordIds, { _, _ -> }, { })
    }

    fun removeFromSpeedUpLists(recordId: Int) {
        if (highSpeedShowList.contains(recordId)) {
            // `remove` on a list of Int removes by value here, not by index.
            highSpeedShowList.remove(recordId)
            downloadIdsLiveData.postValue(highSpeedShowList)
            logDebug(this,"highSpeedShowList = $highSpeedShowList")
        }
        if (speedUpProgressList.contains(recordId)) {
            speedUpProgressList.remove(recordId)
            idsLiveData.postValue(speedUpProgressList)
            logDebug(this,"speedUpProgressList = $speedUpProgressList")
        }
    }

    /**
     * 清空待传输列表（仅清理队列，不触发网络请求）。
     */
    fun clearTransferSpeedList() {
        speedUpProgressList.clear()
        // The same list instance is posted, so observers see any later changes to it.
        idsLiveData.postValue(speedUpProgressList)
        logDebug(this, "not net clearTransferSpeedList")
    }

    fun speedUpRecord(remoteId: Int, recordId: String) {
        // This runs off the caller's thread because the DAO lookup below is a blocking database
        // query.
        thread {
            var finalRecordId = recordId
            // An empty recordId is resolved through remoteId. If that also fails, the request is
            // dropped without notice.
            if (finalRecordId.isEmpty()) {
                val record = getRecordDao().getRecord(App.getInstance()?.userId, remoteId)
                finalRecordId = record?.recordId ?: ""
            }
            if (finalRecordId.isEmpty()) return@thread
            MiddleAPIManager.getInstance().trySpeedUpTransfer(finalRecordId, { code, limitValue ->
                when (code) {
                    "FreeTrySpeedUpTimesUsedOut" -> {
                        getStatusMessage().postValue(TimeUtils.getString(R.string.limit_try_speedup_today))
                    }
                    "FreeTrySpeedUpRepeat" -> {
                        getStatusMessage().postValue(TimeUtils.getString(R.string.this_is_speedup_now))
                    }
                    "FreeTrySpeedUpTransferOver" -> {
                        getStatusMessage().postValue(TimeUtils.getString(R.string.has_finished_not_speedup))
                    }
                }
                // The limit value is applied whatever the result code, including codes not matched
                // above.
                setUploadState(limitValue)
                getHighSpeedShowList().remove(remoteId)
                getDownloadIdsLiveData().postValue(getHighSpeedShowList())
                logDebug(this, "hightSpeedCount = ${getHightSpeedCount()}")
                // 立即刷新服务器状态，确认当前状态
                val checkIds = ArrayList<String>()
                checkIds.add(recordId)
                speedUpTransferDays(checkIds)
            }, {
                // On failure, the unchanged list is posted again so observers refresh.
                getDownloadIdsLiveData().postValue(getHighSpeedShowList())
            })
        }
    }

    private fun fetchRecordDetail(record: Record) {
        updateRecordLabels(record.remoteId, record.recordId, { }, { })
    }

    fun fetchRecordAudio(recordId: String, audioQualityType: String = "", listener: DownloadListener = defaultListener) {
        MiddleAPIManager.getInstance().getRecordDetail(recordId, audioQualityType, {
            logDebug(this, "tus:getRecordDetail success it${it}.status")
            val record = getRecordDao().getRecordById(App.getInstance()?.userId, recordId) ?: return@getRecordDetail
            when (it.status.code) {
                "RECORD_NOT_EXIST" -> {//录音文件不存在
                    val errorItem = ErrorItem(it.status.code, record.remoteId)
                    // Listeners are called on a copy, so one can unregister during the callback
                    // without breaking iteration.
                    ArrayList(listeners).forEach { l ->
                        l.onError(errorItem)
                    }
                    // No download starts for a missing record, so the queue must be advanced here.
                    taskQueue.notifyNext()
                    return@getRecordDetail
                }
            }
            if (it.collectionId?.isNotEmpty() == true) {
                getRecordDao().updateCollectionId(record.userId, record.remoteId, it.collectionId)
                fetchCollectionImages(
                    getSessionDao().getLoginUser()!!.pstSgid,
                    record.userId!!, record.remoteId, it.collectionId!!
                )
            }
            // The waveform download has no listener. Only the mp3 download drives the listener and
            // the queue.
            downloadFile(it.waveform_url, "${record.remoteId}#wave", RecordBrowser.getWaveFile(App.getInstance()?.userId, record.remoteId), null)
            downloadFile(it.playback_url, "${record.remoteId}#mp3", RecordBrowser.getMp3File(App.getInstance()?.userId, record.remoteId), listener)
            // 下载降噪音频 URL
            if (it.denoisedAudioUrl.isNotEmpty()) {
                DenoiseManager.getInstance()
                    .downloadDenoisedAudio(record.remoteId, it.denoisedAudioUrl, true)
            }

        }, {
            // The queue is advanced first because the record lookup below may return early.
            taskQueue.notifyNext()
            logDebug(this, "getRecordDetail fail msg:$it")
            val record = getRecordDao().getRecordById(App.getInstance()?.userId, recordId) ?: return@getRecordDetail
            val errorItem = ErrorItem(App.getApplication()!!.getString(R.string.net_error), record.remoteId)
            // Resets the sync status to Created after a failed detail request.
            getRecordTaskDao().updateCloudSyncStatus(App.getInstance()?.userId, record.remoteId, CloudSyncStatus.Created)
            ArrayList(listeners).forEach {
                it.onError(errorItem)
            }
        })
    }


    fun loadMemoAudio(memoId: String, remoteId: Int, listener: DownloadListener = defaultListener) {
        MiddleAPIManager.getInstance().getMemoById(getSessionDao().getLoginUser()!!.pstSgid, memoId,
            {
                logDebug(this, "getMemoAudio success data $it")
                // 若果获取memo数据成功，写入wavefile
                val waveFile = RecordBrowser.getWaveFile(App.getInstance()?.userId, remoteId)
                // Values are truncated toward zero, so 3.7 becomes 3 and -1.5 becomes -1.
                writeWaveJson(waveFile, LinkedList(it.memo.wave.map { value -> value.toDouble().toInt() }))
                downloadFile(it.memo_audio_url, "$remoteId#mp3", RecordBrowser.getMp3File(App.getInstance()?.userId, remoteId), listener)
            }, { msg ->
                taskQueue.notifyNext()
                logDebug(this, "getMemoAudio fail msg:$msg")
            }
        )
    }
}
