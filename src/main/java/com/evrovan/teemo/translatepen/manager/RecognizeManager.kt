/*
 * Polls a cloud service for the recognition state of recorded sessions and brings local database
 * rows and cloud files in line with what it reports. Every request goes through post, which queues
 * a message on a handler bound to a dedicated HandlerThread, and RecognizeThread sends each
 * message to get, trans or reTrans. trans and reTrans ask the server to transcribe, then schedule
 * a get after an estimated wait. get reads the reported status and then re-queues an upload,
 * triggers trans, polls again later or starts json/mp3 downloads. Finished downloads reach
 * cloudDownloadListener, which hands them to downloadJson or downloadMp3; these write sentences,
 * word counts and session statuses.
 */
package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.MetaData
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.common.WifiControlManager
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.FileUtil
import kotlin.concurrent.thread
import org.json.JSONArray
import java.io.File

/**
 * Owns one HandlerThread for its lifetime; INSTANCE creates a shared instance on first access
 * under a lock, and each direct construction starts another thread.
 */
class RecognizeManager {

    /**
     * Assigned once in init and bound to the worker thread's looper, so every queued message is
     * handled on that thread, one at a time, in queue order.
     */
    private var handler : Handler? = null

    /**
     * The thread is started before its looper is read, because HandlerThread.getLooper returns
     * null for a thread that is not alive and otherwise waits until the looper exists.
     */
    init {
        val recognizeThread = RecognizeThread()
        recognizeThread.start()
        handler = Handler(recognizeThread.looper, recognizeThread)
    }

    /**
     * Queues what with sessionId boxed as obj, delayed by spend milliseconds, so 0 runs as soon as
     * the thread is free. Posting the same what and session twice queues two messages, since
     * nothing here removes earlier ones.
     */
    fun post(what: Int, sessionId: Int, spend: Long = 0) {
        if (handler == null) {
            return
        }
        var message: Message? = null
        message = handler?.obtainMessage(what)
        message?.obj = sessionId
        handler?.sendMessageDelayed(message, spend)
    }

    companion object {
        const val RECOGNIZE_GET = 1
        const val RECOGNIZE_TRANS = 2
        const val RECOGNIZE_RETRANS = 3
        /**
         * Delays in milliseconds: 30 s is the standard poll interval, 60 s extends an estimate
         * that has already passed, and 40 s is used when a session has no duration.
         */
        const val GET_DURATION = 30000L
        const val EXPECT_DURATION = 60000L
        const val GET_FIRST_DURATION = 40000L
        /**
         * Lazy with SYNCHRONIZED, so concurrent first calls still build a single instance and a
         * single worker thread.
         */
        val INSTANCE : RecognizeManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { RecognizeManager() }

    }

    /**
     * Does nothing when no user is logged in or no Cloud row exists for the session. transStatus
     * values other than 1, 2, 3 and 5 schedule no further get, so polling for that session stops.
     */
    private fun get(sessionId: Int) {
        val user = userDao.getLoginUser()
        if (user?.userId == null) {
            return
        }
        // The row is looked up by the current user id together with the local session id. Its
        // numeric id is the cloud id sent to the server.
        val cloud : Cloud? = cloudDao.getBySessionId(App.getApp()?.getUserId_2(), sessionId)
        if (cloud != null) {
            val cloudId = cloud.id.toString()
            APIManager.getInstance().getCloudSession(App.getApplication()!!, cloudId, user.token, { result ->
                d("RecognizeManager get success cloudId:$cloudId, transStatus:${result.transStatus}, fullTransStatus:${result.fullTransStatus}")
                when (result.transStatus) {
                    1 -> {
                        if (result.voiceId.isNullOrEmpty()) { // 在线存储没有文件，重新上传
                            // voiceId is always cleared here, but mp3Id, contentId and voiceInfo
                            // are cleared only when the server also reports them empty. The row is
                            // saved before its remoteId is queued for upload.
                            cloud.voiceId = ""
                            if (result.mp3Id.isNullOrEmpty()) {
                                cloud.mp3Id = ""
                            }
                            if (result.contentId.isNullOrEmpty()) {
                                cloud.contentId = ""
                            }
                            if (result.voiceInfo.isNullOrEmpty()) {
                                cloud.voiceInfo = ""
                            }
                            cloudDao.save(cloud)
                            WifiControlManager.getInstance().addUploadQueue(cloud.remoteId)
                        } else { // 在线有文件，则重新触发前端识别
                            post(RECOGNIZE_TRANS, sessionId,0)
                        }
                    }
                    2 -> {
                        // Front recognition is restarted and a fresh mp3 is fetched. Local mp3
                        // files whose names start with the remoteId and a dot or underscore are
                        // removed first, so the new download takes their place.
                        if (result.fullTransStatus == 2069 && result.source == 2) {
                            post(RECOGNIZE_TRANS, sessionId,0)
                            cloud.mp3Id = result.mp3Id
                            cloud.mp3Url = result.mp3Url
                            cloudDao.save(cloud)
                            val path = FileUtil.getCloudPath(App.getApp()?.getUserId_2())
                            if (path.exists()) {
                                val mp3Files = path.listFiles()
                                mp3Files.forEach {
                                    // Matches the session's mp3 files by prefix. For remoteId 42,
                                    // "42.mp3" and "42_1.mp3" are deleted, while "420.mp3" and
                                    // "42.json" are kept.
                                    if ((it.name.startsWith("${cloud.remoteId}.") || it.name.startsWith("${cloud.remoteId}_")) && it.name.endsWith(".mp3")) {
                                        d("delete " + it.name)
                                        it.delete()
                                    }
                                }
                            }
                            CloudService.getInstance().downloadFile(result, cloudDownloadListener, "mp3")
                        } else {
                            // Re-reads the row by id so the mp3Id check below sees the stored
                            // value rather than the copy captured when get started.
                            val nowCloud = cloudDao.getById(App.getApp()?.getUserId_2(), cloudId.toLong())
                            if (nowCloud != null) {
                                val sessionDB = sessionDao.getSessionByRId(App.getApp()?.getUserId_2(), sessionId)
                                val fullTransStatus = result.fullTransStatus
                                if (sessionDB != null) {
                                    // A recognizeTime of 0 means no estimate has been made yet.
                                    // The calculate functions save their own copy of the session,
                                    // and this copy is then saved again with the status change.
                                    if (sessionDB.recognizeTime == 0L) {
                                        if (fullTransStatus == 2060) {
                                            sessionDB.recognizeTime = calculateFrontTime(sessionId)
                                            sessionDB.frontStatus = FrontStatus.Processing
                                        }
                                        if (fullTransStatus == 2090) {
                                            sessionDB.recognizeTime = calculateRecognizeTime(sessionId)
                                            sessionDB.recognizeStatus = RecognizeStatus.Recognizing
                                        }
                                        sessionDao.save(sessionDB)
                                    }
                                    // Any estimate already in the past, including 0 when neither
                                    // status code matched, becomes now plus 60 s, so the stored
                                    // time stays ahead of the clock while recognition runs.
                                    if (sessionDB.recognizeTime < System.currentTimeMillis()) {
                                        sessionDB.recognizeTime = System.currentTimeMillis() + EXPECT_DURATION
                                        sessionDao.save(sessionDB)
                                    }
                                }
                                // Polls every 30 s when the row already has an mp3 or the server
                                // has none yet. Otherwise it polls after the recognition estimate,
                                // stores the new mp3 fields, deletes old local mp3s and downloads
                                // the fresh one.
                                if (!nowCloud.mp3Id.isNullOrEmpty()) {
                                    post(RECOGNIZE_GET, sessionId,GET_DURATION)
                                } else {
                                    if (result.mp3Id.isNullOrEmpty()) {
                                        post(RECOGNIZE_GET, sessionId,GET_DURATION)
                                    } else {
                                        post(RECOGNIZE_GET, sessionId,calculateRecognizeTime(nowCloud.remoteId))
                                        nowCloud.mp3Id = result.mp3Id
                                        nowCloud.mp3Url = result.mp3Url
                                        cloudDao.save(nowCloud)
                                        val path = FileUtil.getCloudPath(App.getApp()?.getUserId_2())
                                        if (path.exists()) {
                                            val mp3Files = path.listFiles()
                                            mp3Files.forEach {
                                                if ((it.name.startsWith("${nowCloud.remoteId}.") || it.name.startsWith("${nowCloud.remoteId}_")) && it.name.endsWith(".mp3")) {
                                                    d("delete " + it.name)
                                                    it.delete()
                                                }
                                            }
                                        }
                                        CloudService.getInstance().downloadFile(result, cloudDownloadListener, "mp3")
                                    }
                                }
                            }
                        }
                    }
                    5 -> { // 触发前端识别
                        post(RECOGNIZE_TRANS, sessionId,0)
                    }
                    3 -> {
                        // Results are ready: the content fields are saved and the json is
                        // downloaded. Only when the front stage is not yet Processed are the mp3
                        // fields saved and the mp3 downloaded. No get is posted, so polling ends
                        // here.
                        val nowCloud = cloudDao.getById(App.getApp()?.getUserId_2(), cloudId.toLong())
                        if (nowCloud != null) {
                            nowCloud.contentId = result.contentId
                            nowCloud.contentUrl = result.contentUrl
                            nowCloud.contentVersion = result.contentVersion
                            cloudDao.save(nowCloud)
                            if (!result.metadata.isNullOrEmpty()) {
                                // A metadata string that is not valid JSON makes Gson throw inside
                                // this callback, before the summary, the metadata or any download
                                // is handled.
                                val metaData = Gson().fromJson(result.metadata, MetaData::class.java)
                                sessionDao.updateSummary(App.getApp()?.getUserId_2(), nowCloud.remoteId, metaData.summary)
                                cloudDao.updateMetadata(App.getApp()?.getUserId_2(), nowCloud.remoteId, result.metadata!!)
                            }
                            CloudService.getInstance().downloadFile(result, cloudDownloadListener, "json")
                            val sessionDB = sessionDao.getSessionByRId(App.getApp()?.getUserId_2(), nowCloud.remoteId)
                            if (sessionDB != null) {
                                if (sessionDB.frontStatus != FrontStatus.Processed) {
                                    nowCloud.mp3Id = result.mp3Id
                                    nowCloud.mp3Url = result.mp3Url
                                    cloudDao.save(nowCloud)
                                    CloudService.getInstance().downloadFile(result, cloudDownloadListener, "mp3")
                                }
                            }
                        }
                    }
                }
            }, { result, errorCode ->
                d("RecognizeManager get fail cloudId:$cloudId, $result, $errorCode")
                // Only error code "823" re-queues the recording for upload. Every other failure is
                // just logged, and no get is rescheduled.
                if (errorCode == "823") {
                    WifiControlManager.getInstance().addUploadQueue(cloud.remoteId)
                }
            })
        }
    }

    /**
     * Sends the same transcription request as trans but waits for the recognition estimate, and it
     * resets a session already Recognized to Created with sync state Synchronized.
     */
    private fun reTrans(sessionId: Int) {
        val user = userDao.getLoginUser()
        if (user?.userId == null) {
            return
        }
        val cloud : Cloud? = cloudDao.getBySessionId(App.getApp()?.getUserId_2(), sessionId)
        if (cloud != null) {
            APIManager.getInstance().transSession(App.getApplication()!!, cloud.id.toString(), user.token, {
                // The argument is evaluated first, so calculateRecognizeTime saves the new
                // recognizeTime before the session is read below.
                post(RECOGNIZE_GET, sessionId,calculateRecognizeTime(cloud.remoteId))
                d("RecognizeManager trans success sessionId:" + cloud.remoteId)
                val sessionDB = sessionDao.getSessionByRId(App.getApp()?.getUserId_2(), cloud.remoteId)
                if (sessionDB != null) {
                    if (sessionDB.recognizeStatus == RecognizeStatus.Recognized) {
                        sessionDao.updateStateAndRecognizing(
                                App.getApp()?.getUserId_2(),
                                sessionDB.remoteId,
                                SyncStatus.Synchronized,
                                RecognizeStatus.Created
                        )
                    }
                }
            }, { result, errorCode  ->
                d("RecognizeManager trans fail sessionId:" + cloud.remoteId + ", $result, $errorCode")
                if (errorCode == "823") {
                    WifiControlManager.getInstance().addUploadQueue(cloud.remoteId)
                }
            })
        }
    }

    /**
     * On success, polls after the front-stage estimate and moves the front status from Created to
     * Processing. Sessions in any other front state keep their status.
     */
    private fun trans(sessionId: Int) {
        val user = userDao.getLoginUser()
        if (user?.userId == null) {
            return
        }
        val cloud : Cloud? = cloudDao.getBySessionId(App.getApp()?.getUserId_2(), sessionId)
        if (cloud != null) {
            APIManager.getInstance().transSession(App.getApplication()!!, cloud.id.toString(), user.token, {
                post(RECOGNIZE_GET, sessionId,calculateFrontTime(cloud.remoteId))
                d("RecognizeManager trans success sessionId:" + cloud.remoteId)
                val sessionDB = sessionDao.getSessionByRId(App.getApp()?.getUserId_2(), cloud.remoteId)
                if (sessionDB != null) {
                    if (sessionDB.frontStatus == FrontStatus.Created) { // 新建状态
                        sessionDao.updateFrontState(
                                App.getApp()?.getUserId_2(),
                                sessionDB.remoteId,
                                FrontStatus.Processing
                        )
                    }
                }
            }, { result, errorCode  ->
                d("RecognizeManager trans fail sessionId:" + cloud.remoteId + ", $result, $errorCode")
                if (errorCode == "823") {
                    WifiControlManager.getInstance().addUploadQueue(cloud.remoteId)
                }
            })
        }
    }

    /**
     * 根据录音时长估算前端识别的等待时间，并记录到 session
     */
    private fun calculateFrontTime(sessionId: Int) : Long{
        val sessionEntity = sessionDao.getSessionByRId(App.getApp()?.getUserId_2(), sessionId)
        if (sessionEntity != null) {
            // A null or zero duration returns 40 s without saving anything. A missing session also
            // gets 40 s.
            if (sessionEntity.duration == 0 || sessionEntity.duration == null) {
                return GET_FIRST_DURATION
            }
            d("RecognizeManager calculateFrontTime duration:${sessionEntity.duration}")
            val duration = sessionEntity.duration?.toLong()
            // For duration 3,600,000: 3,600,000 × 250,000 / 3,600,000 + 2,000 = 252,000 ms.
            // recognizeTime is saved as now plus that value, and the same value is returned as the
            // delay.
            var spend =  (duration!! * 250000 / (1000 * 3600) + 2000)
            sessionEntity.recognizeTime = System.currentTimeMillis() + spend
            d("RecognizeManager calculateFrontTime recognizeTime:${sessionEntity.recognizeTime}")
            sessionDao.save(sessionEntity)
            return spend
        }
        return GET_FIRST_DURATION
    }

    /**
     * 根据录音时长估算后端识别的等待时间（按分钟向上取整），并记录到 session
     */
    private fun calculateRecognizeTime(sessionId: Int) : Long{
        val sessionEntity = sessionDao.getSessionByRId(App.getApp()?.getUserId_2(), sessionId)
        if (sessionEntity != null) {
            if (sessionEntity.duration == 0 || sessionEntity.duration == null) {
                return GET_FIRST_DURATION
            }
            d("RecognizeManager calculateRecognizeTime duration:${sessionEntity.duration}")
            val duration = sessionEntity.duration?.toLong()
            // For duration 3,600,000, spend is 3,600,000 × 240,000 / 3,600,000 = 240,000.
            val spend = (duration!! * 240000 / (1000 * 3600))
            var after = GET_DURATION
            if (spend > GET_DURATION) {
                // Only the part above 30 s is rounded up to whole minutes. With spend 240,000:
                // (240,000 − 30,000) / 60,000 = 3.5, which rounds up to 4 minutes, so 240,000 +
                // 30,000 = 270,000 ms. With duration 360,000, spend is 24,000, so the wait stays
                // 30,000.
                after = ((Math.ceil(((spend - GET_DURATION) / (1000 *60.0)))) * (1000 *60)).toLong() + GET_DURATION
            }
            sessionEntity.recognizeTime = System.currentTimeMillis() + after
            d("RecognizeManager calculateRecognizeTime recognizeTime:${sessionEntity.recognizeTime}")
            sessionDao.save(sessionEntity)
            return after
        }
        return GET_FIRST_DURATION
    }

    /**
     * One listener is shared by every download started here. Only onFinish changes state; the
     * other callbacks just log.
     */
    private val cloudDownloadListener = object: DownloadListener("DownloadListener") {
        override fun onStart(progress: Progress) {
           d("OkDownload onStart, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
        }

        override fun onProgress(progress: Progress) {
           d("OkDownload onProgress, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
        }

        override fun onFinish(file: File, progress: Progress) {
            d("OkDownload onFinish, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
            // Routes by the tag's suffix. A tag ending in neither json nor mp3 is ignored, and a
            // null tag throws.
            if (progress.tag!!.endsWith("json")) {
                downloadJson(progress)
            } else if(progress.tag!!.endsWith("mp3")) {
                downloadMp3(progress)
            }
        }

        override fun onError(progress: Progress) {
            d("OkDownload onError, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
        }

        override fun onRemove(progress: Progress) {
            d("OkDownload onRemove, " + progress.tag + "," + progress.speed + ", " + progress.fraction)
        }
    }

    fun downloadJson(progress: Progress) {
        // The tag's text before the first underscore is parsed as the session remote id. A tag
        // "42_x" gives 42, and a non-numeric first part throws NumberFormatException.
        val tagSplit = progress.tag!!.split("_")
        val sessionDBList = TeemoService.instance.sessionDao.getSessionByRId(App.getApp()?.getUserId_2(), tagSplit[0].toInt())
        if (sessionDBList != null) {
            val path = progress.filePath
            val json = FileUtil.getJSONObjectFromFile(File(path))
            // sentences is read as a string holding a JSON array. A missing or empty value gives
            // null, and then no sentence is deleted or added.
            val sentencesjsonString = json?.optString("sentences")
            val sentences : JSONArray? =
                    if (!TextUtils.isEmpty(sentencesjsonString)) {
                        JSONArray(sentencesjsonString)
                    } else {
                        null
                    }
            // Old sentences are read before they are removed, because the word count below falls
            // back to them when the result has no sentences.
            val oldSentences = TeemoService.instance.sentenceDao.getSentencesBySessionId(App.getApp()?.getUserId_2(), sessionDBList.remoteId)
            // Old sentences are removed only when the session has some and the result brings at
            // least one new sentence, so an empty result keeps the earlier text.
            if (oldSentences != null && !oldSentences.isEmpty() && sentences != null && sentences.length() > 0) { // 删除前端识别结果
                TeemoService.instance.sentenceDao.removeBySessionId(App.getApp()?.getUserId_2(), tagSplit[0].toInt())
            }
            val newSentences = ArrayList<Sentence>()
            sentences?.let {
                if (it.length() > 0) { //后台识别有内容才删除前端识别句子
                    TeemoService.instance.sentenceDao.deleteSentencesBySession(App.getApp()?.getUserId_2(), sessionDBList.remoteId)
                    TeemoService.instance.retransmissionDao.removeBySessionId(App.getApp()?.getUserId_2(), sessionDBList.remoteId)
                }
                // Each element becomes a Sentence with begin, end, text and translation taken from
                // the JSON. optLong gives 0 for a missing time, and optString gives "" for missing
                // text.
                for (i in 0..it.length() - 1) {
                    val theSentence = it.optJSONObject(i)
                    val sentenceInfo = Sentence(
                            sessionDBList.deviceId,
                            sessionDBList.remoteId,
                            1,
                            theSentence.optLong("begin"),
                            theSentence.optLong("end"),
                            theSentence.optString("text"),
                            theSentence.optString("translation")
                    )
                    TeemoService.instance.sentenceDao.addNew(sentenceInfo)
                    newSentences.add(sentenceInfo)
                }
            }
            // The word count is taken from the new sentences, or from the old ones when the result
            // had none. When both are empty, the count is left unchanged.
            if (!oldSentences.isEmpty() || newSentences.isNotEmpty()) {
                patch(if (newSentences.isEmpty()) oldSentences else newSentences, sessionDBList.remoteId)
            }
            val nowCloud = cloudDao.getBySessionId(App.getApp()?.getUserId_2(), tagSplit[0].toInt())
            if (nowCloud != null) {
                // contentVersion is copied from the shared listener instance, not from this
                // download's progress.
                nowCloud.contentVersion = cloudDownloadListener.contentVersion
                cloudDao.save(nowCloud)
                // A session with an empty summary and a duration below 1000 × 10 is deleted
                // everywhere: the cloud session, the remote session, its sync state, file tasks,
                // sentences, retransmissions and local files. The early return then skips the
                // status updates.
                if (sessionDBList != null && sessionDBList.summary.isEmpty() ) {
                    val duration = sessionDBList.duration ?: 0
                    if (duration < 1000 * 10) {
                        CloudService.getInstance().deleteCloudSession(sessionDBList.remoteId)
                        d("delete BAD SESSION (" + sessionDBList.remoteId + "), summary=" + sessionDBList.summary + ", duration=" + sessionDBList.duration)
                        TeemoService.instance.deleteRemoteSession(sessionDBList.remoteId)
                        sessionDao.updateSyncState(App.getApp()?.getUserId_2(), sessionDBList.remoteId, SyncStatus.Delete)
                        TeemoService.instance.fileTaskDao.removeBySessionId(App.getApp()?.getUserId_2(), sessionDBList.remoteId)
                        TeemoService.instance.sentenceDao.removeBySessionId(App.getApp()?.getUserId_2(), sessionDBList.remoteId)
                        TeemoService.instance.retransmissionDao.removeBySessionId(App.getApp()?.getUserId_2(), sessionDBList.remoteId)
                        val sessionId = sessionDBList.remoteId.toString()
                        val cloudPath = FileUtil.getCloudPath(App.getApp()?.getUserId_2())
                        if (cloudPath.exists()) {
                            val localFiles = cloudPath.listFiles()
                            localFiles.forEach {
                                // Matches the bare id, or the id followed by a dot or an
                                // underscore. For id 42, "42", "42.json" and "42_a.mp3" are
                                // deleted, while "420.mp3" is kept.
                                if (it.name == sessionId || it.name.startsWith("$sessionId.") || it.name.startsWith("${sessionId}_")) {
                                    d("delete " + it.name)
                                    it.delete()
                                }
                            }
                        }
                        return
                    }
                }
                d("update session syncstate finish")
                // downloadJson and downloadMp3 each finish the session only when the other step is
                // already done. Whichever finishes second sets SyncStatus.Finish and clears
                // recognizeTime, whatever the order of the two downloads.
                if (sessionDBList.frontStatus == FrontStatus.Processed) {
                    sessionDao.updateRecognizeTime(App.getApp()?.getUserId_2(), nowCloud.remoteId, 0)
                    sessionDao.updateRecognizeState(App.getApp()?.getUserId_2(), nowCloud.remoteId, RecognizeStatus.Recognized)
                    sessionDao.updateSyncState(App.getApp()?.getUserId_2(), nowCloud.remoteId, SyncStatus.Finish)
                } else {
                    sessionDao.updateRecognizeState(App.getApp()?.getUserId_2(), nowCloud.remoteId, RecognizeStatus.Recognized)
                }
            }
        }
    }

    /**
     * Mirrors the end of downloadJson: when the session is already Recognized, it is finished
     * here; otherwise only the front status becomes Processed.
     */
    fun downloadMp3(progress: Progress) {
        val tagSplit = progress.tag!!.split("_")
        val sessionDBList = TeemoService.instance.sessionDao.getSessionByRId(App.getApp()?.getUserId_2(),tagSplit[0].toInt())
        if (sessionDBList != null) {
            if (sessionDBList.recognizeStatus == RecognizeStatus.Recognized) {
                sessionDao.updateRecognizeTime(App.getApp()?.getUserId_2(), sessionDBList.remoteId, 0)
                sessionDao.updateFrontState(App.getApp()?.getUserId_2(), sessionDBList.remoteId, FrontStatus.Processed)
                sessionDao.updateSyncState(App.getApp()?.getUserId_2(), sessionDBList.remoteId, SyncStatus.Finish)
            } else {
                sessionDao.updateFrontState(App.getApp()?.getUserId_2(), sessionDBList.remoteId, FrontStatus.Processed)
            }
        }
    }

    /**
     * Runs on a new thread, so the word count is written after this call returns. The count is the
     * total length of all sentence contents: "hello" and "hi" give 7, and an empty list gives 0.
     */
    fun patch(result: List<Sentence>, remoteId: Int) {
        thread {
            val introduceIds = UserManager.getInstance().getIntroduceSessionIds()
            var count = 0
            if (introduceIds.contains(remoteId.toString())) {
                result.forEach {
                    count += it.content.length
                }
            } else {
                result.forEach {
                    count += it.content.length
                }
            }
            // The count is stored under UserManager's user id, while the rest of this class uses
            // App's user id.
            TeemoService.instance.sessionDao.updateWordCount(UserManager.getInstance().getUserId(), remoteId, count)
        }
    }

    /**
     * The DAOs are created from MyDatabase on first access. App.getApp() must be non-null by then,
     * or the !! throws.
     */
    val cloudDao: CloudDao by lazy {
        MyDatabase.getInstance(App.getApp()!!.applicationContext).cloudDao()
    }

    val sessionDao: SessionDao by lazy {
        MyDatabase.getInstance(App.getApp()!!.applicationContext).sessionDao()
    }

    val userDao: UserDao by lazy {
        MyDatabase.getInstance(App.getApp()!!.applicationContext).userDao()
    }

    /**
     * Handles every message posted through the handler. Returning true means the Handler's own
     * handleMessage is never called. Unknown what values are ignored.
     */
    inner class RecognizeThread : HandlerThread("RecognizeThread"), Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            when (msg?.what) {
                // obj is cast to Int. post always supplies an Int, but a message with a null or
                // non-Int obj would throw here, on the worker thread.
                RECOGNIZE_GET -> { //  获取
                    get(msg?.obj as Int)
                }
                RECOGNIZE_TRANS -> { //  开始自动识别
                    trans(msg?.obj as Int)
                }
                RECOGNIZE_RETRANS -> { //  重新识别
                    reTrans(msg?.obj as Int)
                }
                else -> {}
            }
            return true
        }

    }

}
