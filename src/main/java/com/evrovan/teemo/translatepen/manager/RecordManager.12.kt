package com.evrovan.teemo.translatepen.manager

import android.text.TextUtils
import android.util.SparseArray
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.Address
import com.evrovan.teemo.translatepen.bean.AudioType
import com.evrovan.teemo.translatepen.bean.ContentVersionInfo
import com.evrovan.teemo.translatepen.bean.MemoDataInfos
import com.evrovan.teemo.translatepen.bean.NewExtraInfo
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.RecordContent
import com.evrovan.teemo.translatepen.bean.RecordContentSentence
import com.evrovan.teemo.translatepen.bean.RecordInfo
import com.evrovan.teemo.translatepen.bean.RecordModel
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.cloud.CloudClient
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadManager2
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.room.Outline
import com.evrovan.teemo.translatepen.room.OutlineSentence
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SoundInfo
import java.io.File

class RecordManager {

    companion object {
        private var instance: RecordManager? = null
        fun getInstance(): RecordManager {
            // The second check inside the lock stops two racing threads from each creating an
            // instance.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = RecordManager()
                    }
                }
            }
            return instance!!
        }
    }

    class IntPair(private var first: Int, private var second: Int) {
        companion object

        fun getFirst(): Int {
            return first
        }
        fun getSecond(): Int {
            return second
        }

        /**
         * Joins with an underscore, so (3, 7) gives "3_7".
         */
        override fun toString()= "${first}_$second"
    }

    private val pendingIds = ArrayList<Int>()
    private val taskMap = HashMap<Int, RecordTransferProgress>()
    private var uploadDecodeQueue: TaskQueueThread<Int> = TaskQueueThread("UploadDecodeQueue", decodeListener)
    private val listeners3 = ArrayList<Callback>()

    private fun fetchRecordOriginTransfer(recordId: String, index: Int, callback: (ContentVersionInfo) -> Unit) {
        // The callback runs only on success. A failure is only logged.
        MiddleAPIManager.getInstance().getRecordOriginTransfer(recordId, index, { content ->
            logDebug("getRecordOriginTransferResult success it:$content")
            saveRecordContent(recordId, content)
            callback(content.versionInfo)
        }, { msg ->
            logDebug("getRecordOriginTransferResult fail msg:$msg")
        })
    }

    /**
     * Returns without touching the database when the content, its sentence list or the current
     * user's record is missing.
     */
    private fun saveRecordContent(recordId: String, content: RecordContent?, notify: Boolean = true) {
        if (content == null) {
            return
        }
        if (content.sentences == null) {
            return
        }

        val sents = content.sentences?: return
        if (sents.size > 1) {
            // Sentences are ordered by end time, so the sentence index and the sound-info matching
            // below follow playback order.
            sents.sortWith(Comparator { o1, o2 ->
                PayUtils.parseSecondsToMillis(o1!!.end).compareTo(PayUtils.parseSecondsToMillis(o2!!.end))
            })
        }

        content.extra?.soundInfos?.apply {
            if (this.size > 1) {
                // Sound infos are ordered by start time before each one is attached to a sentence.
                this.sortWith(Comparator { o1, o2 ->
                    PayUtils.parseSecondsToMillis(o1.startTime).compareTo(
                            PayUtils.parseSecondsToMillis(o2.startTime))
                })
            }
        }
        getRecordDao().getRecordById(App.getInstance()?.getUserId(), recordId)?.apply {
            this.version = content.versionInfo.version
            this.currentFormatVersion = content.versionInfo.currentFormatVersion
            this.createFormatVersion = content.versionInfo.createFormatVersion
            this.subVersion = content.versionInfo.subversion
            this.currentSpeaker = content.versionInfo.speakerCnt
            this.smooth = content.versionInfo.smooth
            this.updateTime = content.versionInfo.lastEditTime
            getRecordDao().deleteRecord(this)
            val list = ArrayList<Sentence>()
            var title = ""

            val sounds = ArrayList<SoundInfo>()
            val soundInfoMap = SparseArray<SoundInfo>()
            var preSent: RecordContentSentence? = null
            var index = 0
            content.sentences?.forEach {
                // An empty speaker is stored as speaker 0. Index is the position after sorting.
                list.add(Sentence(this.deviceId, this.remoteId, 1,
                                PayUtils.parseSecondsToMillis(it.start),
                                PayUtils.parseSecondsToMillis(it.end),
                                it.text, "", null, null, if (TextUtils.isEmpty(it.speaker)) 0 else it.speaker.toInt(), it.stop, index, Gson().toJson(it.multiResultWords), 0, null, it.id))
                // The title grows a whole sentence at a time until it reaches 20 characters, so it
                // can run past 20. For example, texts of 15 and 10 characters give 25.
                if (title.length < 20) {
                    title += it.text
                }
                content.extra?.soundInfos?.forEach { info ->
                    if (PayUtils.parseSecondsToMillis(it.end) > PayUtils.parseSecondsToMillis(info.startTime)) {
                        if (soundInfoMap.get(info.id) == null) {
                            soundInfoMap.put(info.id, SoundInfo(this.recordId, info.id, preSent?.id ?: it.id, info.startTime, info.endTime, info.type.toString()))
                        }
                    }
                }
                index++
                preSent = it
            }

            for (i in 0 until soundInfoMap.size()) {
                sounds.add(soundInfoMap.valueAt(i))
            }
            // Existing rows are replaced only when new ones were built, so an empty list keeps
            // what was stored.
            if (sounds.isNotEmpty()) {
                getLogDao().deleteByRecordId(this.recordId)
                getLogDao().insertAll(sounds)
            }
            if (list.isNotEmpty()) {
                getTagDao().deleteByRemoteId(App.getInstance()?.getUserId(), this.remoteId)
                getTagDao().insertAll(list)
            }
            val outlineItems = ArrayList<Outline>()
            val outlineSentences = ArrayList<OutlineSentence>()
            content.extra?.outline?.forEach {
                outlineItems.add(Outline(this@apply.userId, this@apply.deviceId, this@apply.remoteId, it.id, it.summary, Gson().toJson(it.labels)))
                it.sentences?.forEach { sent ->
                    outlineSentences.add(OutlineSentence(this@apply.userId, this@apply.deviceId, this@apply.remoteId, it.id, sent.id, PayUtils.parseSecondsToMillis(sent.start), PayUtils.parseSecondsToMillis(sent.end), sent.text, sent.stop, sent.speaker, sent.multiResultWords.toString()))
                }
            }

            if (outlineItems.isNotEmpty()) {
                getConfigDao().deleteByRecord(this.userId, this.deviceId, this.remoteId)
                getConfigDao().insertAll(outlineItems)
            }
            if (outlineSentences.isNotEmpty()) {
                getOutlineSentenceDao().deleteByRecord(this.userId, this.deviceId, this.remoteId)
                getOutlineSentenceDao().insertAll(outlineSentences)
            }

            getSessionDao().getSessionByType(App.getInstance()?.getUserId(), this.remoteId)?.run {
                // The generated title is written only while the session summary is empty.
                if (this.summary.isEmpty()) {
                    getSessionDao().updateSessionTitle(App.getInstance()?.getUserId(), this@apply.remoteId, title)
                }
            }

            if (list.isNotEmpty()) {
                updateCharCount(list, this.remoteId)
            }

            if (notify) {
                // Iterating over a copy lets a callback add or remove listeners without breaking
                // the loop.
                val listeners = ArrayList(this@RecordManager.listeners3)
                listeners.forEach {
                    it.onComplete()
                }
            }
        }
    }

    fun getRecordById(recordId: String, success: (RecordInfo) -> Unit, fail: (String) -> Unit) {
        MiddleAPIManager.getInstance().getRecordById(recordId, { status, info ->
            logDebug("getRecordById success status:$status, recordInfo:" + info)
            // A record in the trash is reported as RECORD_NOT_EXIST even when the call succeeded.
            if (info != null && info.inTrash == 1) {
                fail.invoke("RECORD_NOT_EXIST")
                return@getRecordById
            }
            if (info != null && status.code != "RECORD_NOT_EXIST") {
                success.invoke(info)
            } else {
                fail(status.code)
            }
        }, {
            logDebug("getRecordById fail $it")
            fail(it)
        })
    }

    private fun updateCharCount(list: List<Sentence>, remoteId: Int) {
        var count: Int = 0
        list.forEach {
            // Sums the text length of every sentence. Lengths 10, 5 and 0 give 15.
            count += it.content.length
        }
        getSessionDao().updateCharCount(UserManager.getInstance().getUserId(), remoteId, count)
    }

    fun buildExtraInfo(session: Session): NewExtraInfo {
        val record = getRecordDao().getRecord(App.getInstance()?.getUserId(), session.remoteId)
        // Sessions carrying this serial number are treated as imported audio
        if( session.sn == "0000000000000001")
        {
            session.type = SessionType.Import
        }

        val type = AudioType.toNew(session.type)

        var address: Address? = null
        if (session.address.isNotEmpty()) {
            val poiJson = Gson().fromJson(session.address, PoiJson::class.java)
            address = Address(poiJson.latitude, poiJson.longitude, poiJson.address, poiJson.name)
        }
        val info: NewExtraInfo
        // Stored extra info keeps hideSilence and the denoise settings. Without it the constructor
        // defaults apply.
        if (record != null && record.newExtraInfo.isNotEmpty()) {
            val newExtraInfo = record.newExtraInfo
            val oldEi = Gson().fromJson(newExtraInfo, NewExtraInfo::class.java)
            val sn = session.sn ?: ""
            // soundInfoSwitch 1 means on, while outlineSwitch 0 means on.
            info = NewExtraInfo(type, address, session.remoteId.toString(), RecordModel.fromValue(session.recordType), sn, oldEi.hideSilence, record.soundInfoSwitch == 1, record.outlineSwitch == 0, oldEi.denoiseMode, oldEi.denoiseSwitch,
                    record.smartPlaySwitch == 1)
        } else {
            val sn = session.sn ?: ""
            info = NewExtraInfo(type, address, session.remoteId.toString(), RecordModel.fromValue(session.recordType), sn)
        }
        return info
    }

    fun downloadFile(url: String, id: String, file: File, task: DownloadTask?) {
        val getRequest = CloudClient.get(url)
        // The file is saved under its own name in its parent folder. An interrupted download can
        // resume.
        DownloadManager2.request(id, getRequest)
                .folder(file.parentFile.absolutePath)
                .fileName(file.name)
                .save()
                .resumable(true)
                .taskMode(1).register(task).start()
    }

    private fun fetchCollectionImages(accountId: String, deviceId: String, remoteId: Int, collectionId: String) {
        MiddleAPIManager.getInstance().getCollectionImages(accountId, collectionId, {
            logDebug("getCollectionImages success ${it.size}")
            // An empty result stores nothing.
            if (it.isEmpty()) {
                return@getCollectionImages
            }
            val list = ArrayList<com.evrovan.teemo.translatepen.room.Image>()
            it.forEach {
                list.add(com.evrovan.teemo.translatepen.room.Image(it.collectionId, it.imageId, it.theme.name, it.downloadUrl, it.location, PayUtils.parseSecondsToMillis(it.markTime), it.clientCreatedTime, it.clientImageId, Gson().toJson(it.orcDetail), if (it.isOcr) 1 else 0, it.imageSize))
            }
            // Image rows are stored before any download starts.
            getFileDao().insertAll(list)
            list.forEach {
                try {
                    // The id takes the form "deviceId#remoteId#image#imageId". A failure for one
                    // image is caught so the rest still download.
                    downloadFile(it.downloadUrl, "$deviceId#${remoteId}#image#${it.imageId}", TranslatePenFiles.imageFile(deviceId, remoteId, it.imageId), downloadListener)
                } catch (e: Exception) {
                    logDebug("jdoe ${e.message}, $e")
                    e.printStackTrace()
                }
            }
        }, {
            logDebug("getCollectionImages fail $it")
        })
    }

    fun fetchMemos(memoIds: String, success: (ArrayList<MemoDataInfos>) -> Unit, finish:() -> Unit) {
        // This needs a logged-in user, because the !! throws when getLoginUser() returns null. On
        // failure neither success nor finish is called.
        MiddleAPIManager.getInstance().getBatchMemos(getUserDao().getLoginUser()!!.pstSgid, memoIds, {
            // syncMemos is called before success receives the memos.
            syncMemos(it, finish)
            success(it)
        }, { })
    }


}
