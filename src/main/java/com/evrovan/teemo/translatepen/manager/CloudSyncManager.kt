/*
 * Keeps recorded pen sessions in step with a cloud service. For upload, it builds each session's
 * local files from Room data and segment files: the sentence json, the ext.json (retransmission
 * start, mark points and wave data), and the merged avc and mp3 audio. It then asks the API for an
 * upload URL per file, uploads through UploadManager, writes each returned file id onto the
 * session's Cloud row, and finally sends updated metadata with updateCloudSession. Sessions are
 * uploaded one at a time by a TaskQueueThread of remoteIds, which moves on only when notifyNext is
 * called. For download, getCloudSession results feed downloadFile, which saves json, ext.json and
 * mp3 at the same local paths. LiveData fields report sessions, errors and status codes to
 * observers.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.appendAudioFile
import com.evrovan.teemo.log.util.copyFile
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.CloudCreateResult
import com.evrovan.teemo.translatepen.bean.MetaData
import com.evrovan.teemo.translatepen.bean.RemoteCloud
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.cloud.CloudClient
import com.evrovan.teemo.translatepen.cloud.convert.ResponseBodyParser
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadManager2
import com.evrovan.teemo.translatepen.cloud.transfer.UploadManager
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener as TransferListener
import com.evrovan.teemo.translatepen.room.AppDatabase
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.CloudStatus
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.Md5Utils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Callers reach this through getInstance. Constructing it creates and starts an UploadQueue
 * thread, so every instance owns a separate queue.
 */
class CloudSyncManager {
    /**
     * The DAOs are fetched from AppDatabase only on first use, so creating the manager does not
     * open the database.
     */
    val sessionDao: SessionDao by lazy { AppDatabase.getInstance().sessionDao() }
    val userDao: UserDao by lazy { AppDatabase.getInstance().userDao() }
    val cloudDao: CloudDao by lazy { AppDatabase.getInstance().cloudDao() }
    val recordDao: RecordDao by lazy { AppDatabase.getInstance().recordDao() }
    val sentenceDao: SentenceDao by lazy { AppDatabase.getInstance().sentenceDao() }
    val fileTaskDao: FileTaskDao by lazy { AppDatabase.getInstance().fileTaskDao() }
    val retransmissionDao: RetransmissionDao by lazy { AppDatabase.getInstance().retransmissionDao() }
    /**
     * Posted in onSuccess once every part of a session counts as uploaded, with the session
     * re-read from the database.
     */
    val currentSession = MutableLiveData<Session>()
    /**
     * Posted when the server has created the cloud session, before any file upload starts.
     */
    val pendingSession = MutableLiveData<Session>()
    /**
     * Receives the API's network error text on failures, and null from the update-failure and
     * download paths.
     */
    val errorMessage = MutableLiveData<String>()
    /**
     * Only two values are posted here: 803 from updateCloudSession's failure path and 1001 from
     * upload errors.
     */
    val statusCode = MutableLiveData<Int>()
    private val pendingRemoteId = MutableLiveData<String>()
    /**
     * Receives the remoteId of a session whose parts all count as finished, just before
     * updateCloudSession is called for it.
     */
    val uploadedRemoteId = MutableLiveData<Int>()
    private val pendingIds = ArrayList<Int>()
    // Maps deviceId_remoteId_type to the full task tag registered for it.
    private val uploadTags = ConcurrentHashMap<String, String>()
    /**
     * Runs uploadSession for each remoteId the queue hands out, on the queue's own thread.
     */
    private val uploadListener = object : TaskQueueThread.TaskCallback<Int> {
        override fun onTask(t: Int) {
            uploadSession(t)
        }
    }
    /**
     * Started in init. The only queue operation this class calls is notifyNext.
     */
    private var uploadQueue: TaskQueueThread<Int>? = TaskQueueThread<Int>("UploadQueue", uploadListener)

    init {
        uploadQueue?.start()
    }

    companion object {
        private var instance: CloudSyncManager? = null

        fun get() = getInstance()

        /**
         * Double-checked locking on the companion object: once an instance exists, later calls
         * return it without taking the lock.
         */
        fun getInstance(): CloudSyncManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CloudSyncManager()
                    }
                }
            }
            return instance!!
        }
    }

    fun uploadSession(remoteId: Int) {
        val session: Session? = sessionDao.getSessionByType(App.getInstance()?.userId, remoteId)
        // Each queued remoteId runs here on the UploadQueue thread; the next one is taken only
        // after notifyNext, which this class calls when the cloud session fails to be created,
        // when updateCloudSession finishes and when the session is skipped. Chat sessions,
        // missing sessions and deviceId "0000" are skipped.
        if (session != null && session.type != SessionType.Chat && session.deviceId != "0000") {
            // An existing Cloud row means the cloud session was already created, so only the parts
            // that have no file id yet are requested again.
            val cloud: Cloud? = cloudDao.getCloud(App.getInstance()?.userId, session.remoteId)
            if (cloud != null) {
                // An empty voiceId means no avc upload has been recorded for this session. mp3Id
                // plays the same role for the mp3 file.
                if (cloud.voiceId.isNullOrEmpty()) {
                    requestUploadUrl(session, "avc")
                }
                if (cloud.mp3Id.isNullOrEmpty()) {
                    requestUploadUrl(session, "mp3")
                }
                cloud.status = CloudStatus.Uploading
                // buildMetaData keeps from and pcmId from the stored metadata and takes every
                // other field from the current session and Cloud row.
                val metadata: String = buildMetaData(cloud.metadata, session)
                // When content was uploaded before and the metadata has not changed, the sentence
                // json is uploaded again as it stands, without rebuilding it.
                if (!cloud.contentId.isNullOrEmpty()) {
                    if (!cloud.metadata.isNullOrEmpty()) {
                        if (cloud.metadata == metadata) {
                            cloudDao.deleteCloud(cloud)
                            requestUploadUrl(session, "json")
                            return
                        }
                    }
                }
                // Recognized sessions get both json files regenerated, so the json uploaded next
                // matches the current sentences.
                if (session.recognizeStatus == RecognizeStatus.Recognized) {
                    rebuildSessionContent(cloud.remoteId)
                }
                // Storing the new metadata lets the next run detect an unchanged state through the
                // comparison above.
                cloud.metadata = metadata
                cloudDao.deleteCloud(cloud)
                requestUploadUrl(session, "json")
            } else {
                // With no Cloud row, the local files are prepared first. A Synchronized session
                // without a merged avc gets its segments joined into one file.
                if (session.syncStatus == SyncStatus.Synchronized) {
                    val avcFile = TranslatePenFiles.getSessionFile(App.getInstance()?.userId, session.remoteId, session.sn)
                    if (!avcFile.exists()) {
                        getInstance().mergeFileTasks(remoteId, session.sn)
                    }
                }
                // A Processed session without a merged mp3 has it rebuilt from per-fileId mp3
                // segments.
                if (session.frontStatus == FrontStatus.Processed) {
                    val mp3File = TranslatePenFiles.getMp3File(App.getInstance()?.userId, session.remoteId)
                    if (!mp3File.exists()) {
                        getInstance().clearFileTasks(remoteId)
                    }
                }
                if (session.recognizeStatus == RecognizeStatus.Recognized) {
                    getInstance().rebuildSessionContent(remoteId)
                } else {
                    getInstance().writeSessionJsonById(session.remoteId)
                }
                // The queue is not advanced on success. It moves on later, when the uploads finish
                // and updateCloudSession completes through the upload callback.
                createCloudSession(session, {
                    logDebug("createCloudSession success, $it")
                    // The Cloud row records the server's id together with the session's deviceId,
                    // remoteId and language; the file ids are filled in as each upload succeeds.
                    val newCloud = Cloud(session.deviceId, session.remoteId, it.id, status = CloudStatus.Uploading, language = session.language)
                    cloudDao.insertCloud(newCloud)
                    pendingSession.postValue(session)
                    requestUploadUrl(session, "avc")
                    requestUploadUrl(session, "mp3")
                    requestUploadUrl(session, "json")
                    requestUploadUrl(session, "ext.json")
                }, { msg: String, code: String ->
                    logDebug("createCloudSession fail, $msg, $code")
                    errorMessage.postValue(APIManager.getInstance().getNetworkErrorMsg())
                    uploadQueue?.notifyNext()
                })
            }
        } else {
            uploadQueue?.notifyNext()
        }
    }

    /**
     * The external id sent is remoteId_deviceId, for example 42_A1. Without a logged-in user it
     * returns before calling the API, so neither callback runs.
     */
    private fun createCloudSession(session: Session, onSuccess: (CloudCreateResult) -> Unit, onFail: (String, String) -> Unit) {
        val user = userDao.getLoginUser()
        if (user?.userId == null) {
            return
        }
        APIManager.getInstance().createCloudSession(App.getApplication()!!, session.sn, "${session.remoteId}_${session.deviceId}", user.token, session.language, onSuccess, onFail)
    }

    /**
     * Sends the current metadata and Cloud row to the server, then stores the returned versions
     * and timestamps. needTrans lets a session count as uploaded with only voice and voiceInfo.
     * continueQueue decides whether a successful or ordinary failed call advances the upload
     * queue.
     */
    fun updateCloudSession(remoteId: Int, needTrans: Boolean = false, continueQueue: Boolean = true) {
        val user = userDao.getLoginUser()
        if (user?.userId == null) {
            return
        }
        val cloud: Cloud = cloudDao.getCloud(App.getInstance()?.userId, remoteId) ?: return
        val session: Session = sessionDao.getSessionByType(App.getInstance()?.userId, remoteId) ?: return
        // A Cloud whose id is 0 is never sent.
        if (cloud.id == 0L) {
            return
        }
        val hasRetransmission = !retransmissionDao.getRetransmissions(App.getInstance()?.userId, session.remoteId).isEmpty()
        // Mode 3 is sent only when syncing has finished, no retransmission rows exist and the
        // session is not offline. Every other case sends 1.
        val fullSync = session.syncStatus == SyncStatus.Finish && !hasRetransmission && session.offline == 0
        APIManager.getInstance().updateCloudSession(App.getApplication()!!, buildMetaData(cloud.metadata, session), cloud, user.token, if (fullSync) 3 else 1, {
            logDebug("updateCloudSession success, $it")
            if (needTrans) {
                if (!cloud.voiceId.isNullOrEmpty() && !cloud.voiceInfo.isNullOrEmpty()) {
                    cloud.status = CloudStatus.Uploaded
                }
            }
            // A session is marked Uploaded outright when all four file ids are present.
            if (!cloud.contentId.isNullOrEmpty() && !cloud.voiceId.isNullOrEmpty() && !cloud.mp3Id.isNullOrEmpty() && !cloud.voiceInfo.isNullOrEmpty()) {
                cloud.status = CloudStatus.Uploaded
            }
            cloud.contentVersion = it.contentVersion
            cloud.voiceVersion = it.voiceVersion
            cloud.createdAt = it.createdAt
            cloud.updatedAt = it.updatedAt
            // The session is re-read so that only its updatedAt changes, taking the server's
            // timestamp.
            val updatedSession = sessionDao.getSessionByType(App.getInstance()?.userId, cloud.remoteId)
            if (updatedSession != null) {
                updatedSession.updatedAt = cloud.updatedAt
                sessionDao.updateSession(updatedSession)
            }
            cloudDao.deleteCloud(cloud)
            if (continueQueue) {
                uploadQueue!!.notifyNext()
            }
        }, { msg: String, code: String ->
            logDebug("updateCloudSession fail, $msg, $code")
            // Code 803 always advances the queue, even when continueQueue is false. It marks the
            // Cloud as Downloading and posts 803 for observers.
            if (!code.isEmpty() && code.toInt() == 803) {
                cloud.status = CloudStatus.Downloading
                cloudDao.deleteCloud(cloud)
                statusCode.postValue(803)
                uploadQueue!!.notifyNext()
            } else {
                if (continueQueue) {
                    uploadQueue!!.notifyNext()
                }
                errorMessage.postValue(null)
            }
        })
    }

    /**
     * Summaries longer than 60 characters are cut to their first 60, so a 75-character summary
     * keeps characters 0 to 59. A null stored metadata parses to null, which leaves from and pcmId
     * null.
     */
    private fun buildMetaData(metadata: String?, session: Session): String {
        var summary: String = session.summary
        summary = if (summary == null || summary.length <= 60) {
            summary
        } else {
            summary.substring(0, 60)
        }
        val cloud: Cloud? = cloudDao.getCloud(App.getInstance()?.userId, session.remoteId)
        val data: MetaData? = Gson().fromJson(metadata, MetaData::class.java)
        // Speaker fields fall back to 0 and empty strings when no Cloud row exists.
        return Gson().toJson(MetaData(session.title, summary, session.type, session.duration, session.updatedAt, data?.from, data?.pcmId, session.smoothFlag == 1, RecordType.getCode(session.recordType), cloud?.distinguishFlag == 1, cloud?.selectSpeaker ?: 0, cloud?.speakers ?: "", cloud?.speakersName ?: "", session.address))
    }

    /**
     * Upload tasks are registered under tags that end in the file id, so the short tag is first
     * mapped through uploadTags. For example, A1_42_mp3 becomes A1_42_mp3_77. Returns null when
     * UploadManager holds no such task.
     */
    private fun findProgressStatus(tag: String): Int? {
        val task = UploadManager.instance.getTask(uploadTags[tag] ?: tag)
        val progress: Progress? = task?.progress
        return progress?.status
    }

    /**
     * Picks the local file for a part and checks that it is non-empty. It then sends its md5, size
     * and suffix to get an upload URL, and starts the upload once the server answers.
     */
    private fun requestUploadUrl(session: Session, type: String) {
        val user = userDao.getLoginUser()
        if (user?.userId == null) {
            return
        }
        // Any type other than avc, mp3 or json maps to the ext.json file.
        val file = when (type) {
            "avc" -> TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, session.remoteId, session.sn)
            "mp3" -> TranslatePenFiles.getMp3File(App.getInstance()!!.userId, session.remoteId)
            "json" -> TranslatePenFiles.getJsonFile(App.getInstance()!!.userId, session.remoteId)
            else -> TranslatePenFiles.getExtJsonFile(App.getInstance()!!.userId, session.remoteId)
        }
        // When the plain avc file is missing but the variant addressed with 1 exists, that variant
        // is copied into the plain path before the checks below.
        if (type == "avc") {
            val mixFile = TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, session.remoteId, 1, session.sn)
            if (!file.exists() && mixFile.exists()) {
                copyFile(mixFile, TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, session.remoteId, session.sn))
            }
        }
        // A missing or empty part is never requested. Its upload task then does not exist, and
        // onSuccess counts a missing task as finished.
        if (!file.exists() || file.length() == 0L) {
            logDebug("getUploadUrl file is null or empty")
            return
        }
        val md5 = Md5Utils.md5Hex(file)
        if (md5.isNullOrEmpty()) {
            return
        }
        // The TreeMap keeps the request parameters in key order.
        val params = TreeMap<String, String>()
        // The id joins deviceId, remoteId and part type, for example A1_42_mp3. onSuccess later
        // splits this on underscores.
        params.put("id", "${session.deviceId}_${session.remoteId}_$type")
        // The avc and mp3 parts are sent as type 1 with their own suffix. Both json parts fall
        // through to type 2 with suffix json.
        if ("json" != type) {
            if ("ext.json" != type) {
                params.put("type", "1")
                params.put("suffix", type)
                params.put("app_package_id", "2")
                params.put("md5", md5!!)
                params.put("token", user.token)
                params.put("file_size", file.length().toString())
                APIManager.getInstance().getFileUploadUrl(App.getApplication()!!, params, { fileId, fileUrl ->
                    logDebug("getUploadUrl success, fileId:$fileId, fileUrl:$fileUrl")
                    // The upload tag appends the server's file id, giving for example
                    // A1_42_mp3_77. That fourth piece is what onSuccess stores on the Cloud row.
                    uploadFile(params["id"]!! + "_" + fileId, fileUrl, file)
                }, { msg, code -> logDebug("getUploadUrl fail, $msg, $code") })
                return
            }
        }
        params.put("type", "2")
        params.put("suffix", "json")
        params.put("app_package_id", "2")
        params.put("md5", md5!!)
        params.put("token", user.token)
        params.put("file_size", file.length().toString())
        APIManager.getInstance().getFileUploadUrl(App.getApplication()!!, params, { fileId, fileUrl ->
            logDebug("getUploadUrl success, fileId:$fileId, fileUrl:$fileUrl")
            uploadFile(params["id"]!! + "_" + fileId, fileUrl, file)
        }, { msg, code -> logDebug("getUploadUrl fail, $msg, $code") })
        return
    }

    /**
     * A single listener shared by every upload task. It reads the remoteId, part type and file id
     * back out of the task tag.
     */
    private val uploadCallback: TransferListener<String> = object : TransferListener<String>("fileListener") {
        override fun onStart(progress: Progress) {
            logDebug("OkUpload onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
        }

        // Posts 1001 and the network error text, then sets the Cloud status back to Uploading. The
        // queue is not advanced here.
        @Synchronized
        override fun onError(progress: Progress) {
            statusCode.postValue(1001)
            errorMessage.postValue(APIManager.getInstance().getNetworkErrorMsg())
            // tag: deviceId_remoteId_type_fileId
            val parts: List<String> = progress.tag!!.split("_")
            // The second tag piece is the remoteId, so in A1_42_avc_77 it is 42.
            val cloud: Cloud? = cloudDao.getCloud(App.getInstance()?.userId, parts[1].toInt())
            if (cloud != null) {
                cloud.status = CloudStatus.Uploading
                cloudDao.deleteCloud(cloud)
            }
            logDebug("OkUpload onError, ${progress.tag}, ${progress.exception?.message}")
        }

        override fun onProgress(progress: Progress) {
            logDebug("OkUpload onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
        }

        // Synchronized on the listener, so parts that finish at the same time update the Cloud row
        // and check completion one after another.
        @Synchronized
        override fun onSuccess(t: String, progress: Progress) {
            logDebug("OkUpload onFinish, $t")
            // tag: deviceId_remoteId_type_fileId
            val parts: List<String> = progress.tag!!.split("_")
            val cloud: Cloud? = cloudDao.getCloud(App.getInstance()?.userId, parts[1].toInt())
            if (cloud != null) {
                var needTrans = false
                // Looks up the state of all four parts of the session, whichever part just
                // finished.
                val avcStatus: Int? = findProgressStatus(parts[0] + "_" + parts[1] + "_avc")
                val mp3Status: Int? = findProgressStatus(parts[0] + "_" + parts[1] + "_mp3")
                val jsonStatus: Int? = findProgressStatus(parts[0] + "_" + parts[1] + "_json")
                val extJsonStatus: Int? = findProgressStatus(parts[0] + "_" + parts[1] + "_ext.json")
                val session: Session? = sessionDao.getSessionByType(App.getInstance()?.userId, parts[1].toInt())
                val isOffline = session != null && session.offline == 1
                logDebug("OkUpload onFinish, needTrans:$isOffline")
                // The finished part's file id goes into the matching Cloud field, and the other
                // fields keep their values.
                when (parts[2]) {
                    "avc" -> cloud.voiceId = parts[3]
                    "ext.json" -> cloud.voiceInfo = parts[3]
                    "json" -> cloud.contentId = parts[3]
                    "mp3" -> cloud.mp3Id = parts[3]
                }
                cloudDao.deleteCloud(cloud)
                // an offline session needs its avc part finished, the other parts count when missing or finished
                var isUpload = if (session != null && session.offline == 1) {
                    avcStatus != null && avcStatus == Progress.FINISH && (mp3Status == null || mp3Status == Progress.FINISH) && (jsonStatus == null || jsonStatus == Progress.FINISH) && (extJsonStatus == null || extJsonStatus == Progress.FINISH)
                } else if (session != null && session.offline == 0) {
                    (avcStatus == null || avcStatus == Progress.FINISH) && (mp3Status == null || mp3Status == Progress.FINISH) && (jsonStatus == null || jsonStatus == Progress.FINISH) && (extJsonStatus == null || extJsonStatus == Progress.FINISH)
                } else {
                    false
                }
                // Once syncing has finished, all four parts being missing or done makes the
                // session count as uploaded, even for an offline session without avc.
                if (session != null && session.syncStatus == SyncStatus.Finish) {
                    if ((avcStatus == null || avcStatus == Progress.FINISH) && (mp3Status == null || mp3Status == Progress.FINISH) && (jsonStatus == null || jsonStatus == Progress.FINISH) && (extJsonStatus == null || extJsonStatus == Progress.FINISH)) {
                        isUpload = true
                    } else {
                        // For an offline session with parts still pending, needTrans lets
                        // updateCloudSession mark it Uploaded once voice and voiceInfo are
                        // present.
                        needTrans = isOffline
                    }
                    // On 502-model pens, finished avc, mp3 and ext.json with no json task set the
                    // sync status back to Synchronized and request needTrans.
                    if (PenModelHelper.isModel502(session.sn) && avcStatus == Progress.FINISH && mp3Status == Progress.FINISH && jsonStatus == null && extJsonStatus == Progress.FINISH) {
                        sessionDao.updateSyncStatus(App.getInstance()?.userId, session.remoteId, SyncStatus.Synchronized)
                        needTrans = true
                    }
                } else {
                    needTrans = isOffline
                }
                logDebug("OkUpload onFinish avc:${avcStatus}, mp3:${mp3Status}, json:${jsonStatus}, extJson:${extJsonStatus}, isUpload:${isUpload}, needTrans:${needTrans}")
                // Example: an online session with avc finished and mp3 still running gives false.
                // When mp3 then finishes with json and ext.json done, this passes.
                // updateCloudSession then runs with continueQueue true and advances the queue.
                if (isUpload) {
                    uploadedRemoteId.postValue(cloud.remoteId)
                    currentSession.postValue(sessionDao.getSessionByType(App.getInstance()?.userId, cloud.remoteId))
                    updateCloudSession(cloud.remoteId, needTrans)
                }
            }
        }

        override fun onRemove(progress: Progress) {
            logDebug("OkUpload onRemove, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }
    }

    /**
     * Synchronized on the manager, so recording the tag and registering the task happen together.
     */
    @Synchronized
    private fun uploadFile(id: String, url: String, file: File) {
        logDebug("uploadFile id:$id, url:$url, file:${file.path}")
        val request = CloudClient.put<String?>(url).upFile(file).converter(ResponseBodyParser())
        // The key drops the file id, so A1_42_ext.json_77 is stored under A1_42_ext.json. A later
        // upload of the same part replaces the entry.
        uploadTags[id.substringBeforeLast("_")] = id
        UploadManager.createUpload(id, request).register(uploadCallback).start()
    }

    /**
     * Runs on a background thread. The cloud id is the third dash-separated piece of recordId, so
     * x-y-123 gives 123. Records with fewer pieces are only logged.
     */
    fun deleteCloudSession(remoteId: Int) {
        ThreadUtil.runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.userId, remoteId) ?: return@runInBackground
            val user = userDao.getLoginUser() ?: return@runInBackground
            val parts: List<String> = record.recordId.split("-")
            if (parts.isNotEmpty() && parts.size >= 3) {
                val cloudId: String = parts[2]
                APIManager.getInstance().deleteCloudSession(App.getApplication()!!, cloudId, user.token, {
                    logDebug("deleteCloudSession success, $it")
                    recordDao.updateRecord(record)
                }, { msg: String, code: String ->
                    logDebug("deleteCloudSession fail, $msg, $code")
                })
                return@runInBackground
            }
            logDebug("record id == null")
        }
    }

    /**
     * Runs on a background thread and reads the cloud id from recordId the same way
     * deleteCloudSession does. After fetching the cloud session, it starts downloads only for
     * local files that are missing or too short. The avc part is never requested here.
     */
    fun downloadCloudSession(session: Session, listener: DownloadListener) {
        ThreadUtil.runInBackground {
            val user = userDao.getLoginUser()
            if (user == null) {
                logDebug("user == null")
                return@runInBackground
            }
            val record = recordDao.getRecord(App.getInstance()?.userId, session.remoteId)
            if (record == null) {
                logDebug("record == null")
                return@runInBackground
            }
            val parts: List<String> = record.recordId.split("-")
            if (parts.isNotEmpty() && parts.size >= 3) {
                val cloudId: String = parts[2]
                APIManager.getInstance().getCloudSession(App.getApplication()!!, cloudId, user.token, { remoteCloud: RemoteCloud ->
                    val jsonFile = TranslatePenFiles.getJsonFile(App.getInstance()?.userId, record.remoteId)
                    // Only a missing json is downloaded. Before that, a non-empty summary from the
                    // remote metadata is written as the session title.
                    if (!jsonFile.exists()) {
                        val data = Gson().fromJson(remoteCloud.metadata, MetaData::class.java)
                        if (!data.summary.isNullOrEmpty()) {
                            sessionDao.updateSessionTitle(App.getInstance()?.userId, session.remoteId, data.summary)
                        }
                        downloadFile(remoteCloud, listener, "json")
                    }
                    val extJsonFile = TranslatePenFiles.getExtJsonFile(App.getInstance()?.userId, record.remoteId)
                    if (!extJsonFile.exists()) {
                        downloadFile(remoteCloud, listener, "ext.json")
                    }
                    val mp3File = TranslatePenFiles.getMp3File(App.getInstance()?.userId, record.remoteId)
                    if (mp3File.exists()) {
                        val mp3Duration = getMediaDuration(mp3File)
                        logDebug("Download MP3 file:$mp3Duration, session:${session.duration}")
                        val duration: Int = session.duration ?: 0
                        // The mp3 is fetched again when the session runs more than 1000 past the
                        // local file. For example, 65000 against 63500 leaves 1500, so it is
                        // downloaded.
                        if (duration - mp3Duration > 1000) {
                            downloadFile(remoteCloud, listener, "mp3")
                        }
                    } else {
                        downloadFile(remoteCloud, listener, "mp3")
                    }
                    // Posted right after the downloads are started, not when they finish.
                    errorMessage.postValue(null)
                }, { msg: String, code: String -> logDebug("getRecordSession fail, $msg, $code") })
                return@runInBackground
            }
            logDebug("cloud id == null")
        }
    }

    /**
     * At most one branch runs, the one matching type, and only when its URL is non-empty. The task
     * tag is remoteId_type, for example 42_mp3. Each file is saved at the path the upload side
     * reads, so later existence checks find it.
     */
    fun downloadFile(cloud: RemoteCloud, listener: DownloadListener, type: String) {
        logDebug("downloadFile ${cloud.remoteId}, type: $type")
        if (!cloud.contentUrl.isNullOrEmpty() && type == "json") {
            val request = CloudClient.get<File>(cloud.contentUrl!!)
            val jsonFile = TranslatePenFiles.getJsonFile(App.getInstance()?.userId, cloud.remoteId)
            val task = DownloadManager2.createTask("${cloud.remoteId}_$type", request)
            val parentFile = jsonFile.parentFile
            task.folder(parentFile.absolutePath).fileName(jsonFile.name).save().priority(1).register(listener).start()
        }
        if (!cloud.voiceInfoUrl.isNullOrEmpty() && type == "ext.json") {
            val request = CloudClient.get<File>(cloud.voiceInfoUrl!!)
            val jsonFile = TranslatePenFiles.getExtJsonFile(App.getInstance()?.userId, cloud.remoteId)
            val task = DownloadManager2.createTask("${cloud.remoteId}_$type", request)
            val parentFile = jsonFile.parentFile
            task.folder(parentFile.absolutePath).fileName(jsonFile.name).save().priority(1).register(listener).start()
        }
        if (!cloud.mp3Url.isNullOrEmpty() && type == "mp3") {
            val request = CloudClient.get<File>(cloud.mp3Url!!)
            val mp3File = TranslatePenFiles.getMp3File(App.getInstance()?.userId, cloud.remoteId)
            val task = DownloadManager2.createTask("${cloud.remoteId}_$type", request)
            val parentFile = mp3File.parentFile
            task.folder(parentFile.absolutePath).fileName(mp3File.name).save().priority(1).register(listener).start()
        }
        if (!cloud.voiceUrl.isNullOrEmpty() && type == "avc") {
            val request = CloudClient.get<File>(cloud.voiceUrl!!)
            val avcFile = TranslatePenFiles.getSessionFile(App.getInstance()?.userId, cloud.remoteId, cloud.sn)
            val task = DownloadManager2.createTask("${cloud.remoteId}_$type", request)
            val parentFile = avcFile.parentFile
            task.folder(parentFile.absolutePath).fileName(avcFile.name).save().priority(1).register(listener).start()
        }
    }

    /**
     * Joins the session's avc segments into one file. An existing merged file is kept only when
     * there is exactly one file task; otherwise it is deleted and rebuilt.
     */
    fun mergeFileTasks(remoteId: Int, sn: String?) {
        val fileTasks = fileTaskDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, remoteId)
        val avcFile = TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, remoteId, sn)
        if (avcFile.exists()) {
            if (fileTasks.size == 1) {
                return
            } else {
                avcFile.delete()
            }
        }
        val ids = ArrayList<Int>()
        val files = ArrayList<File>()
        // Segments are taken once per fileId in DAO order. fileIds 1, 1, 2 yield segments 1 and 2.
        fileTasks.forEach {
            if (!ids.contains(it.fileId)) {
                ids.add(it.fileId)
                val segment = TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, remoteId, it.fileId, it.sn)
                files.add(segment)
            }
        }
        // A segment that fails to append is logged and skipped, so the result can lack that
        // segment.
        files.forEach {
            try {
                appendAudioFile(avcFile, it, "")
            } catch (e: Exception) {
                logVerbose(e.message ?: "")
            }
        }
    }

    /**
     * Unlike mergeFileTasks, this always deletes the merged mp3 first. It then appends one mp3
     * segment per distinct fileId, in DAO order.
     */
    fun clearFileTasks(remoteId: Int) {
        val mp3File = TranslatePenFiles.getMp3File(App.getInstance()!!.userId, remoteId)
        if (mp3File.exists()) {
            mp3File.delete()
        }

        val ids = ArrayList<Int>()
        val files = ArrayList<File>()
        fileTaskDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, remoteId).forEach {
            if (!ids.contains(it.fileId)) {
                ids.add(it.fileId)
                val segment = TranslatePenFiles.getMp3File(App.getInstance()!!.userId, remoteId, it.fileId)
                files.add(segment)
            }
        }
        files.forEach {
            try {
                appendAudioFile(mp3File, it, "")
            } catch (e: Exception) {
                logVerbose(e.message ?: "")
            }
        }
    }

    /**
     * Writes the sentence json first and then ext.json. writeSessionJsonById writes only ext.json.
     */
    fun rebuildSessionContent(remoteId: Int) {
        val session: Session = sessionDao.getSessionByType(App.getInstance()?.userId, remoteId) ?: return
        writeSentenceJson(session)
        writeSessionJson(session)
    }

    fun writeSessionJsonById(remoteId: Int) {
        val session: Session = sessionDao.getSessionByType(App.getInstance()?.userId, remoteId) ?: return
        writeSessionJson(session)
    }

    /**
     * ext.json holds the start of the first retransmission row when there is one, the session's
     * mark points, and the wave data.
     */
    private fun writeSessionJson(session: Session) {
        val retransmissions = retransmissionDao.getRetransmissions(App.getInstance()?.userId, session.remoteId)
        val sentenceJson = JSONObject()
        if (!retransmissions.isEmpty()) {
            sentenceJson.put("retransmission", retransmissions[0].start)
        }
        sentenceJson.put("points", session.markPoints)
        logDebug("sentenceJson???${session.remoteId} - $sentenceJson")
        val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()!!.userId, session.remoteId)
        // The wave data comes from the existing wave file first. Next comes audio stored on the
        // session, which is also cached to the wave file. Last comes a concatenation of the
        // segment files.
        val wave = if (waveFile.exists()) {
            waveFile.readBytes()
        } else {
            val audio = sessionDao.getSessionAudio(App.getInstance()!!.userId, session.remoteId)
            if (audio != null) {
                waveFile.writeBytes(audio)
                audio
            } else {
                mergeWaveFiles(session)
            }
        }
        sentenceJson.put("wave", toJsonString(wave))
        val extJsonFile: File = TranslatePenFiles.getExtJsonFile(App.getInstance()?.userId, session.remoteId)
        extJsonFile.writeText(sentenceJson.toString())
    }

    /**
     * FileOutputStream truncates any existing wave file, so segments are never appended twice.
     * Missing segments are skipped, and the rest are joined in DAO order.
     */
    private fun mergeWaveFiles(session: Session): ByteArray {
        val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()!!.userId, session.remoteId)
        waveFile.createNewFile()
        FileOutputStream(waveFile).channel.use { outChannel ->
            fileTaskDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, session.remoteId).forEach {
                val segment = TranslatePenFiles.getSegmentFile(App.getInstance()?.userId, it.sessionId, it.fileId)
                if (!segment.exists()) {
                    return@forEach
                }
                FileInputStream(segment).channel.use { inChannel ->
                    inChannel.transferTo(0, inChannel.size(), outChannel)
                }
            }
        }
        return waveFile.readBytes()
    }

    /**
     * Each sentence's entry is written when the next sentence is reached, so that its stop flag
     * can look at the following start. With sentences A, B and C, the entries are A against B, B
     * against C, and then C against itself. A single sentence is paired with itself at once.
     */
    private fun writeSentenceJson(session: Session) {
        val sentences: List<Sentence> = loadSentences(session)
        var pre: Sentence? = null
        val sentenceJson = JSONObject()
        val sentencesJson = JSONArray()
        val smoothSentencesJson = JSONArray()
        var content = StringBuilder()
        var smoothContent = StringBuilder()
        if (!sentences.isEmpty()) {
            // Runs asynchronously, so the stored paragraph length may be updated after this file
            // is written.
            patchSentenceLength(sentences, session.remoteId)
            sentences.forEach {
                if (sentences.size == 1) {
                    pre = it
                }
                if (pre == null) {
                    content.append(it.content)
                    if (session.isSmoothed == 1) {
                        smoothContent.append(it.smoothContent)
                    }
                } else {
                    val itemJson = buildSentenceJson(content, pre, it, sentences)
                    sentencesJson.put(itemJson)

                    if (session.isSmoothed == 1) {
                        val smoothItemJson = buildSmoothSentenceJson(smoothContent, pre, it)
                        smoothSentencesJson.put(smoothItemJson)
                    }

                    // the last sentence is written once more as its own entry
                    if (it === sentences.last() && sentences.size != 1) {
                        val lastJson = buildSentenceJson(content, it, it, sentences)
                        sentencesJson.put(lastJson)
                        if (session.isSmoothed == 1) {
                            val smoothLastJson = buildSmoothSentenceJson(smoothContent, it, it)
                            smoothSentencesJson.put(smoothLastJson)
                        }
                    }
                }
                pre = it
            }
        }
        // Both arrays are stored as JSON strings inside the outer object rather than as nested
        // arrays.
        sentenceJson.put("sentences", sentencesJson.toString())
        sentenceJson.put("smoothSentences", smoothSentencesJson.toString())
        val jsonFile: File = TranslatePenFiles.getJsonFile(App.getInstance()?.userId, session.remoteId)
        jsonFile.writeText(sentenceJson.toString())
        logDebug("sentenceJson???${session.remoteId} - $sentenceJson")
        content.delete(0, content.length)
        if (session.isSmoothed == 1) {
            smoothContent.delete(0, smoothContent.length)
        }
    }

    /**
     * Sums the content lengths on a background thread, so "hi" and "hello" store 7. It uses
     * UserManager's userId instead of App's.
     */
    private fun patchSentenceLength(sentences: List<Sentence>, remoteId: Int) {
        ThreadUtil.runInBackground {
            var length = 0
            sentences.forEach { length += it.content.length }
            logInfo("mergeSentence patch paragraphLength=======$length")
            sessionDao.updateParagraphLength(UserManager.getInstance().userId, remoteId, length)
        }
    }

    /**
     * Returns copies with times shifted, and leaves the stored sentences unchanged. A null or
     * empty query result gives an empty list.
     */
    private fun loadSentences(session: Session): List<Sentence> {
        var length = 0
        var preFileId = 0
        val result = ArrayList<Sentence>()
        val sentences = sentenceDao.getSentencesBySession(App.getInstance()?.userId, session.remoteId)
        if (sentences != null) {
            if (!sentences.isEmpty()) {
                sentences.forEach {
                    // shift times by the duration of the preceding files
                    // The first fileId never adds to the offset. At the first sentence of each
                    // later fileId, the previous segment's mp3 duration / 1000 is added,
                    // truncated (42500 adds 42), before that file's sentences are shifted.
                    if (preFileId == 0) {
                        preFileId = it.fileId
                    }
                    if (it.fileId != preFileId) {
                        val segment = TranslatePenFiles.getMp3File(App.getInstance()!!.userId, session.remoteId, preFileId)
                        length += getMediaDuration(segment) / 1000
                        preFileId = it.fileId
                    }
                    val startOfTime = length.toLong()
                    // Only the listed fields are carried into the copy; all other Sentence fields
                    // keep their constructor defaults.
                    val shifted = Sentence(it.deviceId, it.sessionRemoteId, it.fileId, it.startAt + startOfTime, startOfTime + it.endAt, it.content, it.contentForeign, it.smoothContent, tag = it.tag)
                    result.add(shifted)
                }
            }
        }
        return result
    }

    /**
     * The entry describes pre. It gets stop 1 when current starts more than 3 after pre ends, so
     * an end at 10 and a start at 15 gives 5. It also gets stop 1 when the buffered text already
     * exceeds 100 characters, which clears the buffer. Otherwise pre's text is added to the
     * buffer, so a paragraph can pass 100 by one sentence.
     */
    private fun buildSentenceJson(content: StringBuilder, pre: Sentence?, current: Sentence, sentences: List<Sentence>): JSONObject {
        val sentenceJson = JSONObject()
                .put("fileId", pre?.fileId)
                .put("begin", pre?.startAt)
                .put("end", pre?.endAt)
                .put("text", pre?.content)
                .put("translation", pre?.contentForeign)
                .put("tag", pre?.tag)
        if ((pre != null && current.startAt - pre.endAt > 3) || content.length > 100) {
            sentenceJson.put("stop", 1)
            content.delete(0, content.length)
        } else {
            content.append(pre?.content)
            sentenceJson.put("stop", 0)
        }
        return sentenceJson
    }

    /**
     * Follows the same stop and buffer rule as buildSentenceJson, but uses the smoothed text. The
     * translation is still contentForeign.
     */
    private fun buildSmoothSentenceJson(smoothContent: StringBuilder, pre: Sentence?, current: Sentence): JSONObject {
        val smoothSentenceJson = JSONObject()
                .put("fileId", pre?.fileId)
                .put("begin", pre?.startAt)
                .put("end", pre?.endAt)
                .put("text", pre?.smoothContent)
                .put("translation", pre?.contentForeign)
                .put("tag", pre?.tag)
        if ((pre != null && current.startAt - pre.endAt > 3) || smoothContent.length > 100) {
            smoothSentenceJson.put("stop", 1)
            smoothContent.delete(0, smoothContent.length)
        } else {
            smoothContent.append(pre?.smoothContent)
            smoothSentenceJson.put("stop", 0)
        }
        return smoothSentenceJson
    }
}
