/*
 * Keeps recording sessions in step between the local Room tables and the cloud: it pulls the
 * server list and merges it into Cloud and Session rows, and pushes local sessions up file by
 * file. Uploads run one session at a time through UploadBlockQueue. uploadSession creates or
 * reuses the Cloud row and asks for an upload URL per file type. The shared fileListener stores
 * each returned file id and, once the tracked uploads are finished, calls updateCloudSession,
 * which releases the queue with notifyNext. Results reach screens through the MutableLiveData
 * fields and LoadFromNetListener callbacks.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import android.util.SparseArray
import com.evrovan.teemo.k.util.appendFile
import com.evrovan.teemo.k.util.copy
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.getDuration
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.CloudCreateResult
import com.evrovan.teemo.translatepen.bean.CloudListResult
import com.evrovan.teemo.translatepen.bean.MetaData
import com.evrovan.teemo.translatepen.bean.QueryCondition
import com.evrovan.teemo.translatepen.bean.QueryOrderType
import com.evrovan.teemo.translatepen.bean.RemoteCloud
import com.evrovan.teemo.translatepen.business.home.UploadBlockQueue
import com.evrovan.teemo.translatepen.cloud.TRCloud
import com.evrovan.teemo.translatepen.cloud.convert.StringConvert
import com.evrovan.teemo.translatepen.cloud.manager.OkDownload
import com.evrovan.teemo.translatepen.cloud.manager.OkUpload
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadListener
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener as UploadListener
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.common.WifiControlManager
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.CloudStatus
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.UserDao
import com.evrovan.teemo.translatepen.util.Md5Util
import com.evrovan.teemo.translatepen.util.SharePreferencesUtil
import com.google.gson.Gson
import java.io.File
import java.util.ArrayList
import java.util.TreeMap
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Writes each byte as its signed decimal string in a JSON array, so bytes 1 and -2 give
 * ["1","-2"]; a null or empty array gives an empty string, and stringConvertWave reads the same
 * format back.
 */
fun waveConvertString(byteArray: ByteArray?): String {
    if (byteArray != null && byteArray.isNotEmpty()) {
        val array = JSONArray()
        byteArray.forEach { array.put(it.toString()) }
        return array.toString()
    }
    return ""
}

/**
 * Reverses waveConvertString: empty input or text that is not a JSON array returns null, an entry
 * that does not parse as an integer stays 0, and out-of-range values wrap through toByte, so "200"
 * becomes -56.
 */
fun stringConvertWave(string: String?): ByteArray? {
    if (!TextUtils.isEmpty(string)) {
        try {
            val array = JSONArray(string)
            val size = array.length()
            val waveData = ByteArray(size)
            for (index in 0 until size) {
                val item = array.getString(index)
                try {
                    waveData[index] = item.toInt().toByte()
                } catch (e: NumberFormatException) {

                }
            }
            return waveData
        } catch (e: JSONException) {
        }
    }


    return null
}

/**
 * Single shared instance obtained from getInstance; the init block at the end of the body runs
 * after every property initializer above it, so uploadCallback and fileListener already exist when
 * the queue starts.
 */
class CloudService {

    companion object {
        private var instance: CloudService? = null
        /**
         * Double-checked creation: the unlocked null check skips the lock once the instance
         * exists, and the second check inside synchronized stops two threads from both
         * constructing one.
         */
        fun getInstance(): CloudService {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CloudService()
                    }
                }
            }
            return instance!!
        }

        /**
         * File type tags used in upload ids ("<deviceId>_<remoteId>_<type>") and download tags
         * ("<remoteId>_<type>"); getUploadUrl and downloadFile each pick the local file by
         * matching these strings.
         */
        const val CLOUD_FILE_TYPE_AVC = "avc"
        const val CLOUD_FILE_TYPE_MP3 = "mp3"
        const val CLOUD_FILE_TYPE_JSON = "json"
        const val CLOUD_FILE_TYPE_EXT_JSON = "ext.json"
        /**
         * Same values getUploadUrl sends as the server "type" parameter: "1" for avc and mp3, "2"
         * for both json kinds.
         */
        const val CLOUD_FILE_TYPE_VOICE = "1"
        const val CLOUD_FILE_TYPE_TEXT = "2"
    }

    /**
     * Each DAO is obtained through its provider only on the first access of the property.
     */
    val sessionDao: SessionDao by lazy(SessionDaoProvider)
    val userDao: UserDao by lazy(UserDaoProvider)
    val cloudDao: CloudDao by lazy(CloudDaoProvider)
    val sentenceDao: SentenceDao by lazy(SentenceDaoProvider)
    val fileTaskDao: FileTaskDao by lazy(FileTaskDaoProvider)
    val retransmissionDao: RetransmissionDao by lazy(RetransmissionDaoProvider)
    /**
     * uploadEnd is posted with the Session, looked up again by remoteId, when fileListener sees
     * all of its uploads finished; uploadIng is posted once the cloud session has been created.
     */
    val uploadEnd = MutableLiveData<Session>()
    val uploadIng = MutableLiveData<Session>()
    /**
     * exceptionToast carries the network error message, or null after a failed metadata update;
     * sucessToast is posted after updateCloudSession succeeds.
     */
    val exceptionToast = MutableLiveData<String?>()
    val sucessToast = MutableLiveData<String>()
    /**
     * errorCodeCall posts 803 when a metadata update fails with that code and 1001 on any file
     * upload error; cloudMoreResult carries getMoreSession's status text; uploadReslut carries the
     * remoteId of a session whose files all finished.
     */
    val errorCodeCall= MutableLiveData<Int>()
    val cloudMoreResult= MutableLiveData<String>()
    val uploadReslut = MutableLiveData<Int>()

    /**
     * The queue hands each queued remoteId here, and id!! throws on a null entry. The queue moves
     * on only when notifyNext is called: uploadSession does so on its early exits and on creation
     * failure, updateCloudSession once the server answers.
     */
    private val uploadCallback = object : UploadBlockQueue.UploadQueueCallback<Int> {
        override fun call(id: Int?) {
            uploadSession(id!!)
        }
    }

    /**
     * Never reassigned to null in this class; quitUploadQueue stops the queue but leaves the field
     * set.
     */
    private var uploadQueue: UploadBlockQueue<Int>? = UploadBlockQueue(uploadCallback)

    fun quitUploadQueue() {
        uploadQueue?.quit()
    }

    /**
     * Queues a session's remoteId for uploadSession.
     */
    fun addUploadQueue(remoteId: Int) {
        uploadQueue?.add(remoteId)
    }

    /**
     * Pages older sessions out of the local cloud table into the session table on a new thread.
     * The oldest local session time is the cursor; null or 0 means no sessions yet, so
     * Int.MAX_VALUE starts from the newest rows. Each Cloud row with parsable metadata becomes a
     * Session whose statuses follow from which file ids the row holds.
     */
    fun getMoreSession() {
        thread() {
            var time = sessionDao.getLastTime(App.app?.userId)
            if (time == null || time == 0) {
                time = Int.MAX_VALUE
            }
            d("time = $time")
            // 20 is the page size handed to the DAO query.
            val clouds = cloudDao.getMoreCloud(time, 20,App.app?.userId)
            if (clouds != null && clouds.isNotEmpty()) {
                clouds.forEach {
                    // Rows without metadata, or whose metadata Gson parses to null, are skipped
                    // and produce no Session.
                    if(it.metadata.isNullOrEmpty()){
                        return@forEach
                    }
                    val jsonMeta = Gson().fromJson(it.metadata, MetaData::class.java) ?: return@forEach
                    // remoteId * 1000L uses Long arithmetic, so a large remoteId cannot overflow
                    // Int; remoteId 42 gives 42000.
                    val session = Session(it.equSessionId, it.remoteId, "", jsonMeta.type, jsonMeta.title, jsonMeta.summary, it.remoteId * 1000L,
                            SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 0, duration = jsonMeta.duration,updatedAt = jsonMeta.modifystamp,userId = App.app?.userId)


                    // voiceId gives Synchronized, mp3Id gives Processed, contentId gives
                    // Recognized; only Processed plus Recognized makes it Finish with offline 0.
                    // Example: a row with voiceId and mp3Id but no contentId ends as Synchronized,
                    // Processed, Created with offline 1.
                    if (!it.voiceId.isNullOrEmpty()) {
                        session.syncStatus = SyncStatus.Synchronized
                    }
                    if (!it.mp3Id.isNullOrEmpty()) {
                        session.frontStatus = FrontStatus.Processed
                    }
                    if (!it.contentId.isNullOrEmpty()) {
                        session.recognizeStatus = RecognizeStatus.Recognized
                    }
                    if (session.frontStatus == FrontStatus.Processed && session.recognizeStatus == RecognizeStatus.Recognized) {
                        session.syncStatus = SyncStatus.Finish
                        session.offline = 0
                    } else {
                        session.offline = 1
                    }
                    val summaryEmpty = session.summary.isEmpty()
                    // A session with an empty summary and a duration under 10 * 1000 (null counts
                    // as 0) is deleted on the server and still inserted locally, with status
                    // Delete.
                    if (summaryEmpty) {
                        // 已联网但识别结果为空的异常数据
                        if ((session.duration?:0) < 10 * 1000) {
                            d("delete BAD SESSION (${it.remoteId}), summary=${jsonMeta.summary}, duration=${jsonMeta.duration}")
                            CloudService.getInstance().deleteCloudSession(it.remoteId)
                            session.syncStatus = SyncStatus.Delete
                        }
                    }
                    sessionDao.addNew(session)
                }
                // Posts one text when the page had rows and another when it was empty.
                cloudMoreResult.postValue("加载完成")
            } else {
                cloudMoreResult.postValue("没有更多了")
            }
        }
    }

    /**
     * Fetches the server's session list on a new thread for the logged-in user; without a user or
     * userId nothing is requested and no listener is told. A non-empty list is merged, and
     * mergeCloudData notifies loadFromNetListeners at its end; an empty list or a failure notifies
     * them directly.
     */
    fun getCloudSessionList() {

        thread() {
            val tempData = userDao.getLoginUser() ?: return@thread
            tempData.userId ?: return@thread
            val finishSessions = sessionDao.getUnsyncMaxId(userId = App.app?.userId)
            val condition = QueryCondition().apply {
                // 当最老的同步未完成的session，比最老的已完成session还较老时，使用最老的已完成session时间作为查询条件
                val finishSessionMax = sessionDao.getFinishSessionMax(userId = App.app?.userId)
                if(TextUtils.isEmpty(finishSessionMax?.sn)){
                    lastSn = finishSessionMax?.sn
                } else {
                    lastSn = finishSessions?.sn ?: ""
                }
                orderType = QueryOrderType.Desc
            }
            APIManager.getInstance().getCloudSessionList(App.application!!, tempData.token, tempData.version,
                    { result: CloudListResult ->
                        d("getCloudSessionList success, ${Gson().toJson(result)}")
                        if (result?.cloudList != null && result.cloudList?.isNotEmpty() == true) {
                            d("getCloudSessionList step into merge, ${Gson().toJson(result)}")
                            // 同步才执行
                            if ((result?.status == 1) && result?.cloudList!!.size > 5) {
                                SharePreferencesUtil.storeSyncProgress(100)
                            }
                            mergeCloudData(result)
                        } else loadFromNetListeners.forEach { it.onLoadFinish() }   // nothing to merge: the load is over all the same
                    }, { msg: String, code: String ->
                d("getCloudSessionList fail, $msg, $code")
                loadFromNetListeners.forEach { it.onLoadFinish() }   // as CloudSessionListFailCallback: a failed load ends too
            })
        }
    }

    /**
     * Reconciles the server list with local rows. Local state is indexed by remoteId in three
     * SparseArrays, and handleDelete applies server deletions and drops matches that need no work.
     * Unknown server rows are then inserted into the cloud table and get Sessions within limits,
     * known rows gain missing file ids and newer metadata, and every session left in updateArray
     * is queued for upload. Listeners are notified at the end.
     */
    fun mergeCloudData(cloudListResult: CloudListResult) {
        // remoteCloudArray holds local Cloud rows with a server id; localSessionArray holds
        // finished local sessions not marked Remove or Delete; updateArray holds those whose
        // deviceId is not "0000", the candidates for re-upload.
        val remoteCloudArray = SparseArray<Cloud>()
        val localSessionArray = SparseArray<Session>()
        val updateArray = SparseArray<Session>()
        // 本次最多新建的本地session数量
        var createLimit = Int.MAX_VALUE
        // 本地已完成session中最小的remoteId，只为比它新的云端数据新建session
        var minRemoteId = Int.MAX_VALUE
        // minRemoteId becomes the smallest remoteId among the re-upload candidates, and only
        // server rows above it get a local Session. Example: candidates 500 and 800 give 500, so
        // server row 400 is stored in the cloud table without a Session and 600 gets one.
        sessionDao.getAllFinishSession(App.app?.userId)?.let {
            for (item in it) {
                // 没有同步到云端前的脏数据
                if (item.syncStatus != SyncStatus.Remove &&
                        item.syncStatus != SyncStatus.Delete) {
                    localSessionArray.put(item.remoteId, item)
                    if(item.deviceId != "0000"){
                        updateArray.put(item.remoteId, item)
                    }
                    if (item.remoteId < minRemoteId && item.deviceId != "0000") {
                        minRemoteId = item.remoteId
                    }
                }
            }
        }
        // With no candidate there is no lower bound: any server row may create a Session, but
        // createLimit caps them at 20.
        if (minRemoteId == Int.MAX_VALUE) {
            createLimit = 20
            minRemoteId = 0
        }
        cloudDao.getAllCloud(App.app?.userId)?.let {
            for (cloud in it) {
                // A Cloud row with id 0 has no server id yet, so its session is neither matched
                // nor re-queued here; if that session set the lower bound, the code falls back to
                // the same 20-row, no-bound rule.
                if (cloud.id == 0L) {
                    localSessionArray.remove(cloud.remoteId)
                    updateArray.remove(cloud.remoteId)
                    if (cloud.remoteId == minRemoteId) {
                        createLimit = 20
                        minRemoteId = 0
                    }
                    continue
                }
                remoteCloudArray.put(cloud.remoteId, cloud)
            }
        }

        // handleDelete removes server-deleted and unchanged entries from all three arrays and
        // returns the server rows still to be stored or turned into Sessions.
        val needCreateLocalSessionServerData = handleDelete(cloudListResult, remoteCloudArray, localSessionArray, updateArray)
        // Newest first, so when createLimit is 20 the 20 highest remoteIds are the ones that get
        // Sessions.
        needCreateLocalSessionServerData.sortByDescending { it.remoteId }
        var createdCount = 0
        for(item in needCreateLocalSessionServerData){
            // No local Cloud row: the server row is inserted first, which also lets
            // deleteCloudSession find its server id if the new Session is judged bad below.
            val localCloud = cloudDao.getBySessionIdAndUserId(item.remoteId,App.app?.userId)
            if (localCloud == null) {
                d("mergeCloudData remoteId:" + item.remoteId)
                cloudDao.addNew(item)
                // A Session is created only with metadata, above the lower bound and while under
                // the limit; createdCount counts Sessions across both creation branches.
                if (!item.metadata.isNullOrEmpty() && item.remoteId > minRemoteId && createdCount < createLimit) {
                    createdCount++
                    val jsonMeta = Gson().fromJson(item.metadata, MetaData::class.java)
                    val sessionWillAdd = Session(item.equSessionId,item.remoteId,item.sn,jsonMeta.type,jsonMeta.title,jsonMeta.summary,item.remoteId * 1000L,
                            SyncStatus.Created,
                            FrontStatus.Created,
                            RecognizeStatus.Created,
                            0,
                            duration = jsonMeta.duration,updatedAt = jsonMeta.modifystamp,userId = App.app?.userId)
                    if (!item.voiceId.isNullOrEmpty()) {
                        sessionWillAdd.syncStatus = SyncStatus.Synchronized
                    }
                    if (!item.mp3Id.isNullOrEmpty()) {
                        sessionWillAdd.frontStatus = FrontStatus.Processed
                    }
                    if (!item.contentId.isNullOrEmpty()) {
                        sessionWillAdd.recognizeStatus = RecognizeStatus.Recognized
                    }
                    if (sessionWillAdd.frontStatus == FrontStatus.Processed && sessionWillAdd.recognizeStatus == RecognizeStatus.Recognized) {
                        sessionWillAdd.syncStatus = SyncStatus.Finish
                        sessionWillAdd.offline = 0
                    } else {
                        sessionWillAdd.offline = 1
                    }
                    val badSession = sessionWillAdd.summary.isEmpty()
                    if (badSession) {
                        // 已联网但识别结果为空的异常数据
                        if ((sessionWillAdd.duration?:0) < 10 * 1000) {
                            d("delete BAD SESSION (${item.remoteId}), summary=${jsonMeta.summary}, duration=${jsonMeta.duration}")
                            CloudService.getInstance().deleteCloudSession(item.remoteId)
                            sessionWillAdd.syncStatus = SyncStatus.Delete
                        }
                    }
                    sessionDao.addNew(sessionWillAdd)
                }
                continue
            }
            remoteCloudArray.remove(item.remoteId)
            // The Cloud row exists but no usable local Session matched it (none, or one dropped
            // above), so a Session is created under the same rules as for a new row.
            val localSession = localSessionArray.get(localCloud.remoteId)
            if (localSession == null) {
                if (!item.metadata.isNullOrEmpty() && item.remoteId > minRemoteId && createdCount < createLimit) {
                    createdCount++
                    val jsonMeta = Gson().fromJson(item.metadata, MetaData::class.java)
                    val sessionWillAdd = Session(item.equSessionId,item.remoteId,item.sn,jsonMeta.type,jsonMeta.title,jsonMeta.summary,item.remoteId * 1000L,
                            SyncStatus.Created,
                            FrontStatus.Created,
                            RecognizeStatus.Created,
                            0,
                            duration = jsonMeta.duration,updatedAt = jsonMeta.modifystamp,userId = App.app?.userId)
                    if (!item.voiceId.isNullOrEmpty()) {
                        sessionWillAdd.syncStatus = SyncStatus.Synchronized
                    }
                    if (!item.mp3Id.isNullOrEmpty()) {
                        sessionWillAdd.frontStatus = FrontStatus.Processed
                    }
                    if (!item.contentId.isNullOrEmpty()) {
                        sessionWillAdd.recognizeStatus = RecognizeStatus.Recognized
                    }
                    if (sessionWillAdd.frontStatus == FrontStatus.Processed && sessionWillAdd.recognizeStatus == RecognizeStatus.Recognized) {
                        sessionWillAdd.syncStatus = SyncStatus.Finish
                        sessionWillAdd.offline = 0
                    } else {
                        sessionWillAdd.offline = 1
                    }
                    val badSession = sessionWillAdd.summary.isEmpty()
                    if (badSession) {
                        // 已联网但识别结果为空的异常数据
                        if ((sessionWillAdd.duration?:0) < 10 * 1000) {
                            d("delete BAD SESSION (${item.remoteId}), summary=${jsonMeta.summary}, duration=${jsonMeta.duration}")
                            CloudService.getInstance().deleteCloudSession(item.remoteId)
                            sessionWillAdd.syncStatus = SyncStatus.Delete
                        }
                    }
                    sessionDao.addNew(sessionWillAdd)
                }
                continue
            }
            // 本地已有对应数据，补全云端新增的文件信息和元数据
            var needUpdate = false
            // Only ids missing locally are filled in, each moving the Session to the matching
            // status; ids already present are left unchanged.
            if (localCloud.mp3Id.isNullOrEmpty() && !item.mp3Id.isNullOrEmpty()) {
                localCloud.mp3Id = item.mp3Id
                localSession.frontStatus = FrontStatus.Processed
                needUpdate = true
            }
            if (localCloud.contentId.isNullOrEmpty() && !item.contentId.isNullOrEmpty()) {
                localCloud.contentId = item.contentId
                localCloud.contentVersion = item.contentVersion
                localSession.recognizeStatus = RecognizeStatus.Recognized
                needUpdate = true
            }
            // Metadata is replaced only when it differs and the server contentVersion is at least
            // the local one; both versions are dereferenced with !!, so a null version throws.
            // Example: server 3 against local 2 is applied, server 1 against local 2 is kept.
            if (!item.metadata.isNullOrEmpty() && item.metadata != localCloud.metadata
                    && item.contentVersion!! >= localCloud.contentVersion!!) {
                localCloud.metadata = item.metadata
                val jsonMeta = Gson().fromJson(item.metadata, MetaData::class.java)
                localSession.title = jsonMeta.title
                localSession.summary = jsonMeta.summary
                localSession.duration = jsonMeta.duration
                localSession.updatedAt = jsonMeta.modifystamp
                needUpdate = true
            }
            // Session and Cloud rows are saved together, and only when something changed.
            if (needUpdate) {
                sessionDao.save(localSession)
                cloudDao.save(localCloud)
            }
        }

        // Every re-upload candidate that survived handleDelete goes to WifiControlManager's upload
        // queue, not to this class's own queue.
        for (index in 0 until updateArray.size()) {
            val session = updateArray[updateArray.keyAt(index)]
            e("updateArray = $session")
            WifiControlManager.getInstance().addUploadQueue(session.remoteId)
        }
        for(listener in loadFromNetListeners){
            listener.onLoadFinish()
        }
    }


    /**
     * Runs inside mergeCloudData and changes the three arrays it is given. For each server row, a
     * server-side Delete removes the local Cloud row, the session data and all array entries.
     * Otherwise zero local versions are filled from the server, and the row is returned unless the
     * local row is marked Delete, or the local session has equal metadata and is not mid-upload.
     * Local rows left over are then checked against the server set.
     */
    private fun handleDelete(cloudListResult: CloudListResult, cloudArray: SparseArray<Cloud>,
                             sessionArray: SparseArray<Session>, updateArray: SparseArray<Session>): ArrayList<Cloud> {// 从网络同步时，因为新建和删除有延迟，需要处理如下的情况：
        // 1. 本地如果有对应存储文件，而服务器也有对应存储文件信息，则忽略，相当于版本保护
        // 2. 本地删除，网络没删除，需要删除相应网络文件
        // 3. 网络删除，本地就要删除相应文件
        // 首先查找云端状态已经为删除的数据，直接删除之，同时，如果改metadata也被删除，也要删除该数据
        val needRemoveCloudIds: ArrayList<Int> = ArrayList()
        val needSaveLocalSession = ArrayList<Cloud>()
        // remoteServerDts indexes every server row by remoteId, so the second loop can tell which
        // local rows the server no longer lists.
        val remoteServerDts = SparseArray<Cloud>()
        if (cloudListResult.cloudList != null) {
            for (itemCloud in cloudListResult.cloudList!!.map { it.toCloud() }) {
                remoteServerDts.put(itemCloud.remoteId, itemCloud)
                val localCloud = cloudArray.get(itemCloud.remoteId)
                if (itemCloud.status == CloudStatus.Delete) {
                    // 云端已删除，本地对应的数据也删除
                    if (localCloud != null) {
                        cloudDao.remove(localCloud)
                        TeemoService.getInstance().deleteSessionData(itemCloud.remoteId)
                        cloudArray.remove(itemCloud.remoteId)
                        sessionArray.remove(itemCloud.remoteId)
                        updateArray.remove(itemCloud.remoteId)
                    }
                    continue
                }
                var needUpdateCloud = false
                // A local version of 0 counts as unset and is taken from the server; a non-zero
                // local version is left as is.
                if (localCloud?.voiceVersion != null
                        && localCloud.voiceVersion == 0L
                        && itemCloud.voiceVersion != 0L) {
                    needUpdateCloud = true
                    localCloud.voiceVersion = itemCloud.voiceVersion
                }
                if (localCloud?.contentVersion != null
                        && localCloud.contentVersion == 0L
                        && itemCloud.contentVersion != 0L) {
                    // 由于本地已经是被服务器抹除了contentId的文件，需要同步服务器的元数据
                    needUpdateCloud = true
                    localCloud.contentVersion = itemCloud.contentVersion
                    localCloud.metadata = itemCloud.metadata
                    // 元数据变化，要更新Session的元数据
                    val localSession = sessionArray.get(localCloud.remoteId)
                    if (localSession != null) {
                        val jsonMeta = Gson().fromJson(itemCloud.metadata, MetaData::class.java)
                        localSession.title = jsonMeta.title
                        localSession.summary = jsonMeta.summary
                        localSession.updatedAt = jsonMeta.modifystamp
                        localSession.duration = jsonMeta.duration
                        sessionDao.save(localSession)
                    }
                }
                // 版本有变化时保存本地记录
                if (needUpdateCloud) {
                    cloudDao.save(localCloud!!)
                }
                needSaveLocalSession.add(itemCloud)
                // A server row matching an existing local session with identical metadata, while
                // the local row is not Uploading, needs no work either way: it is dropped from the
                // result and from all three arrays, so it is neither recreated nor re-uploaded.
                if(sessionArray.get(itemCloud.remoteId) != null){
                    if(localCloud?.status != CloudStatus.Uploading){
                        if(itemCloud.status == CloudStatus.Delete || localCloud?.metadata == itemCloud.metadata){
                            needSaveLocalSession.remove(itemCloud)
                            cloudArray.delete(itemCloud.remoteId)
                            sessionArray.delete(itemCloud.remoteId)
                            updateArray.delete(itemCloud.remoteId)
                        }
                    }
                }
                // A row deleted locally but still on the server is not returned; the loop below
                // asks the server to delete it.
                if(localCloud?.status == CloudStatus.Delete){
                    needSaveLocalSession.remove(itemCloud)
                }
            }
        }
        //先删除重复数据
        for (index in cloudArray.size() - 1 downTo 0) {
            val item = cloudArray.get(cloudArray.keyAt(index))
            if (item != null) {
                // Local Delete status: the server copy is deleted asynchronously, and the same row
                // is still processed by the steps below.
                if (item.status == CloudStatus.Delete) {
                    // 执行的是本地删除，云端也要删除
                    deleteCloudSession(item.remoteId)
                }
                // Rows not in Uploading state are collected and dropped from cloudArray and
                // updateArray after the loop, so among sessions that have a Cloud row here only
                // Uploading ones stay re-upload candidates.
                if(item.status!= CloudStatus.Uploading){
                    needRemoveCloudIds.add(item.remoteId)
                }
                // 如果没有文件相关信息，则忽略该项
                if (item.contentId.isNullOrEmpty()
                        && item.voiceId.isNullOrEmpty()
                        && item.mp3Id.isNullOrEmpty()) {
                    continue
                }
                // 云端已没有该数据，本地对应的数据一并删除
                if (remoteServerDts.get(item.remoteId) == null) {
                    cloudDao.remove(item)
                    TeemoService.getInstance().deleteSessionData(item.remoteId)
                    cloudArray.remove(item.remoteId)
                    sessionArray.remove(item.remoteId)
                    updateArray.remove(item.remoteId)
                }
            }
        }
        needRemoveCloudIds?.forEach {
            cloudArray?.delete(it)
            updateArray?.delete(it)
        }
        return needSaveLocalSession
    }




    /**
     * Uploads one queued session. Missing sessions, Chat sessions and those from deviceId "0000"
     * are skipped and the queue advances. With an existing Cloud row only the missing pieces are
     * sent: absent avc and mp3, then json, which is rebuilt first when metadata changed and the
     * session is recognized. Without one, local files are merged, the cloud session is created and
     * all four files are uploaded, and the queue advances later through updateCloudSession.
     */
    fun uploadSession(sessionId: Int) {
        val session = sessionDao.getSessionByRId(App?.app?.userId, sessionId)
        if (session == null) {
            uploadQueue?.notifyNext()
            return
        }
        // 演讲模式不同步到云端
        if (session.type == SessionType.Chat || session.deviceId == "0000") {
            uploadQueue?.notifyNext()
            return
        }
        val cloud = cloudDao.getBySessionId(App.app?.userId,session.remoteId)
        if (cloud != null) {
            if (cloud.voiceId.isNullOrEmpty()) {
                getUploadUrl(session, CLOUD_FILE_TYPE_AVC)
            }
            if (cloud.mp3Id.isNullOrEmpty()) {
                getUploadUrl(session, CLOUD_FILE_TYPE_MP3)
            }
            // Marked Uploading before saving on both paths below; handleDelete keeps Uploading
            // rows as re-upload candidates.
            cloud.status = CloudStatus.Uploading
            val meta = getMetaData(cloud.metadata, session)
            if (!cloud.contentId.isNullOrEmpty()
                    && !cloud.metadata.isNullOrEmpty()
                    && cloud.metadata == meta) {
                // 当前内容已经上传过，且metadata没有变化，直接重新上传文本
                cloudDao.save(cloud)
                getUploadUrl(session, CLOUD_FILE_TYPE_JSON)
                return
            }
            if (session.recognizeStatus == RecognizeStatus.Recognized) {
                // 当前内容已经识别完成，需要重新生成文本
                mergeJSON(cloud.remoteId)
            }
            // The rebuilt metadata is stored, so a later uploadSession finds it equal and re-sends
            // the json without regenerating it.
            cloud.metadata = meta
            cloudDao.save(cloud)
            getUploadUrl(session, CLOUD_FILE_TYPE_JSON)
            return
        }
        // 只考虑离线状态才需要合并文件，否则肯定是网络组包完成的，本地不需要合并。
        // 这个文件合并其实不依赖同步，因为有可能出现的情况是网络组包后，本地发现没有合并
        // 但也仅仅是为了避免本地空间占用过大，才进行合并（云端本身已经有组包文件了）
        if (session.syncStatus == SyncStatus.Synchronized && !FileCenter.getCompleteAvc(App.app?.userId, session.remoteId).exists()) {
            CloudService.getInstance().mergeAvcFile(sessionId)
        }
        // 同样，本地才进行音频MP3合并
        if (session.frontStatus == FrontStatus.Processed && !FileCenter.getCompleteMp3(App.app?.userId, session.remoteId).exists()) {
            CloudService.getInstance().mergeMp3File(sessionId)
        }
        // 识别回来的文本肯定在本地是没有合并过的，需要合并
        if (session.recognizeStatus == RecognizeStatus.Recognized) {
            // 合并服务端返回文件
            CloudService.getInstance().mergeJSON(sessionId)
        } else {
            // 合并原始摩尔文件
            CloudService.getInstance().mergeExtJson(session.remoteId)
        }
        // createCloudSession returns before any request when no logged-in user with a userId
        // exists, and then neither callback runs.
        createCloudSession(session, { cloudCreateResult ->
            d("createCloudSession success, $cloudCreateResult")
            // 先创建session，如果创建成功，更新状态，说明可以开始文件上传了
            // 先保存session-cloud的对应关系，缺少内容，contentId、voiceId、mp3Id，且还没有创建
            val cloud = Cloud(session.deviceId, session.remoteId, cloudCreateResult.id, status = CloudStatus.Uploading)
            cloudDao.addNew(cloud)
            uploadIng?.postValue(session)
            // 开始上传原始文件
            getUploadUrl(session, CLOUD_FILE_TYPE_AVC)
            // 开始上传mp3文件
            getUploadUrl(session, CLOUD_FILE_TYPE_MP3)
            // 开始上传文本文件
            getUploadUrl(session, CLOUD_FILE_TYPE_JSON)
            // All four uploads start at once; fileListener decides when the session is complete.
            getUploadUrl(session, CLOUD_FILE_TYPE_EXT_JSON)
        }, { msg, code ->
            d("createCloudSession fail, $msg, $code")
            exceptionToast?.postValue(APIManager.getInstance().getNetworkErrorMsg())
            uploadQueue?.notifyNext()
        })
    }


    /**
     * Creates a cloud session and obtains its remote id.
     */
    private fun createCloudSession(session: Session, success: (CloudCreateResult) -> Unit, fail: (String, String) -> Unit) {
        val tempData = userDao.getLoginUser() ?: return
        tempData.userId ?: return

        // The server key joins remoteId then deviceId, so 42 and "A1" give "42_A1";
        // getCloudSession sends deviceId first instead.
        APIManager.getInstance().createCloudSession(App.getApplication()!!, session.sn,
                session.remoteId.toString() + "_" + session.deviceId, tempData.token, session.language, success, fail)
    }

    /**
     * Pushes rebuilt metadata for a session whose Cloud row has a server id, then releases the
     * upload queue on every server answer. Nothing is sent, and the queue is not released, when
     * the user, the Cloud row, the Session or the server id is missing.
     */
    fun updateCloudSession(remoteId: Int, isTransOnline: Boolean = false) {
        val tempData = userDao.getLoginUser() ?: return
        tempData.userId ?: return
        val cloud = cloudDao.getBySessionId(App.app?.userId,remoteId)
        val session = sessionDao.getSessionByRId(App?.app?.userId, remoteId)
        if (cloud == null || session == null || cloud.id == 0L) {
            return
        }
        // Mode 3 (full) as CloudSyncManager sends it: sync Finish, no retransmission, session online; otherwise 1.
        val fullSync = session.syncStatus == SyncStatus.Finish && retransmissionDao.getRetransmissions(App.app?.userId, remoteId).isEmpty() && session.offline == 0
        APIManager.getInstance().updateCloudSession(App.getApplication()!!, getMetaData(cloud.metadata, session), cloud, tempData.token, if (fullSync) 3 else 1, {
            d("updateCloudSession success, $it")
            sucessToast.postValue("云同步完成")
            // 下面的操作主要是为了修复如果中途云上传成功，但是断网，到联网后，都没有将音频&文本信息转换完毕
            // 再次刷新云端列表才会切换到“已上传”的状态，用户体验不好，通过“重新转换”让其去重新获取一把下载地址，反馈才是正常的
            // ，体验好一些
            if (isTransOnline) {
                // isTransOnline is true when the upload came from an offline == 1 session; then
                // voiceId plus voiceInfo is enough for Uploaded, otherwise all four ids are
                // required.
                if (!cloud.voiceId.isNullOrEmpty() && !cloud.voiceInfo.isNullOrEmpty()) {
                    cloud.status = CloudStatus.Uploaded
                }
            }
            if (!cloud.contentId.isNullOrEmpty() && !cloud.voiceId.isNullOrEmpty() && !cloud.mp3Id.isNullOrEmpty() && !cloud.voiceInfo.isNullOrEmpty()) {
                cloud.status = CloudStatus.Uploaded
            }
            // Versions and timestamps come from the server response and overwrite the local
            // values.
            cloud.contentVersion = it.contentVersion
            cloud.voiceVersion = it.voiceVersion
            cloud.createdAt = it.createdAt
            cloud.updatedAt = it.updatedAt

            // 更新一下同步时间，方便列表生效
            val tempSession = sessionDao.getSessionByRId(App?.app?.userId, cloud.remoteId)
            if (tempSession != null) {
                tempSession.updatedAt = cloud.updatedAt
                sessionDao.save(tempSession)
            }

            // For those sessions a recognition job is posted with 2 and the server's remoteId.
            if (isTransOnline) {
                // 转换文本
                RecognizeManager.INSTANCE.post(2, it.remoteId)
            }
            cloudDao.save(cloud)
            uploadQueue!!.notifyNext()
        }, { msg, code ->
            d("updateCloudSession fail, $msg, $code")
            // code.toInt() throws NumberFormatException for a non-empty, non-numeric code. Code
            // 803 marks the row Downloading and releases the queue without the generic error
            // toast.
            if(code.isNotEmpty() && code.toInt()==803){
                cloud.status = CloudStatus.Downloading
                cloudDao.save(cloud)
                //提前释放队列，告诉页面同步中。
                errorCodeCall.postValue(803)
                uploadQueue!!.notifyNext()
                return@updateCloudSession
            }
            uploadQueue!!.notifyNext()
            exceptionToast?.postValue(null)
        })
    }

    // 重新生成metadata，并将云端记录标记为待上传
    fun updateContent(remoteId: Int) {
        // Runs only when both the Cloud row and the Session exist; no upload starts here, the row
        // is only marked Uploading with fresh metadata.
        val cloud = cloudDao.getBySessionId(App.app?.userId,remoteId)
        if (cloud != null) {
            val session = sessionDao.getSessionByRId(App?.app?.userId, remoteId)
            if (session != null) {
                if (session.recognizeStatus == RecognizeStatus.Recognized) {
                    mergeJSON(remoteId)
                }
                cloud.metadata = getMetaData(cloud.metadata, session)
                cloud.status = CloudStatus.Uploading
                cloudDao.save(cloud)
            }
        }
    }

    /**
     * Builds the metadata JSON from the Session's current title, summary, type, duration and
     * updatedAt, keeping from and pcmId from the previous metadata; a null origin parses to null
     * and leaves both null. Example: a 75-character summary is stored as its first 60 characters.
     */
    private fun getMetaData(origin: String?, session: Session): String {
        var summary = session.summary
        // 节约备份数据，超过60个字，只备份前60个字
        if (summary.length > 60) {
            summary = summary.substring(0, 60)
        }
        val metaData = Gson().fromJson(origin, MetaData::class.java)
        return Gson().toJson(MetaData(session.title, summary, session.type,
                session.duration, session.updatedAt, metaData?.from, metaData?.pcmId))
    }

    /**
     * Status of the OkUpload task found for key, or null when there is none; fileListener treats
     * null as a file not being uploaded, not as unfinished.
     */
    private fun getUploadStatus(key: String): Int? {
        val task = OkUpload.getInstance().filter<String>(key)
        if (task != null) {
            return task.progress?.status
        }
        return null
    }


    /**
     * 获取上传文件的url，然后上传文件
     */
    private fun getUploadUrl(session: Session, type: String) {
        val tempData = userDao.getLoginUser() ?: return
        tempData.userId ?: return
        // 封装一个请求体
        val file: File
        // Resolves the complete local file for type; any type string other than avc, mp3 and json
        // maps to the ext text file.
        if (type == CLOUD_FILE_TYPE_AVC) {
            file = FileCenter.getCompleteAvc(App.app!!.userId, session.remoteId)
            val partAvc = FileCenter.getAvc(App.app!!.userId, session.remoteId, 1)
            if (!file.exists() && partAvc.exists()) {
                // avc为合包内容，如果不存在，但是第一个文件存在（无论第一个文件是完整包还是服务器分发的连接，都能正常使用）
                // 则可以复制第一份到上传记录包就可以了
                partAvc.copy(FileCenter.getCompleteAvc(App.app!!.userId,session.remoteId))
            }
        } else if (type == CLOUD_FILE_TYPE_MP3) {
            file = FileCenter.getCompleteMp3(App.app!!.userId,session.remoteId)
        } else if (type == CLOUD_FILE_TYPE_JSON) {
            file = FileCenter.getSessionText(App.app!!.userId,session.remoteId)
        } else {
            file = FileCenter.getSessionExtText(App.app!!.userId,session.remoteId)
        }
        // A missing file or an empty MD5 ends the attempt quietly, with no callback and no queue
        // step.
        if (!file.exists()) {
            return
        }
        val md5 = Md5Util.getFileMd5(file)
        if (md5.isNullOrEmpty()) {
            return
        }
        // TreeMap iterates the parameters in key order.
        val paramsMap = TreeMap<String, String>()
        // id is "<deviceId>_<remoteId>_<type>", for example "A1_42_mp3"; uploadFile appends the
        // server file id to form the tag that fileListener splits on "_".
        paramsMap["id"] = session.deviceId + "_" + session.remoteId + "_" + type
        // 写死一些固定的值
        if (type == "json" || type == "ext.json") {
            paramsMap["type"] = "2"
            paramsMap["suffix"] = "json"
        } else {
            paramsMap["type"] = "1"
            paramsMap["suffix"] = type
        }
        paramsMap["app_package_id"] = "2"
        paramsMap["md5"] = md5
        paramsMap["token"] = tempData.token
        paramsMap["file_size"] = file.length().toString()
        APIManager.getInstance().getFileUploadUrl(App.getApplication()!!, paramsMap, { fileId, fileUrl ->
            d("getUploadUrl success, fileId:$fileId, fileUrl:$fileUrl")
            // Example tag "A1_42_mp3_9001": fileListener reads 42 as the remoteId and 9001 as the
            // mp3 id, so this parsing needs deviceId, remoteId and fileId free of underscores.
            uploadFile(paramsMap["id"]!! + "_" + fileId, fileUrl, file)
        }, { msg, code ->
            d("getUploadUrl fail, $msg, $code")
        })
    }

    private val fileListener = object : UploadListener<String>("UploadListener") {
        override fun onStart(progress: Progress) {
            d("OkUpload onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
        }

        @Synchronized
        override fun onFinish(t: String, progress: Progress) {
            d("OkUpload onFinish, $t")
            // Tag parts: [0] deviceId, [1] remoteId, [2] type, [3] server file id.
            val strs = progress.tag!!.split("_")
            val cloud = cloudDao.getBySessionId(App.app?.userId,strs[1].toInt())
            if (cloud != null) {
                val avcUploadStatus = getUploadStatus(strs[0] + "_" + strs[1] + "_" + CLOUD_FILE_TYPE_AVC)
                val mp3UploadStatus = getUploadStatus(strs[0] + "_" + strs[1] + "_" + CLOUD_FILE_TYPE_MP3)
                val contentTextUploadStatus = getUploadStatus(strs[0] + "_" + strs[1] + "_" + CLOUD_FILE_TYPE_JSON)
                val extTextUploadStatus = getUploadStatus(strs[0] + "_" + strs[1] + "_" + CLOUD_FILE_TYPE_EXT_JSON)
                val currentSession = sessionDao.getSessionByRId(App?.app?.userId,strs[1].toInt())
                // offline 0 and offline 1 select different completion rules below; a missing
                // Session matches neither, so nothing is reported.
                val currentSessionEnd = currentSession != null && currentSession?.offline == 0
                val currentSessionLocalEnd = currentSession != null && currentSession?.offline == 1
                if (strs[2] == CLOUD_FILE_TYPE_AVC) {
                    cloud.voiceId = strs[3]
                } else if (strs[2] == CLOUD_FILE_TYPE_MP3) {
                    cloud.mp3Id = strs[3]
                } else if (strs[2] == CLOUD_FILE_TYPE_JSON) {
                    cloud.contentId = strs[3]
                } else if (strs[2] == CLOUD_FILE_TYPE_EXT_JSON) {
                    cloud.voiceInfo = strs[3]
                }
                cloudDao.save(cloud)
                var isUpload = false
                run outside@{
                    // Offline session: complete only when the avc task exists and is FINISH and
                    // every other task is FINISH or absent.
                    if (currentSessionLocalEnd) {
                        if (avcUploadStatus == Progress.FINISH) {
                            if (mp3UploadStatus != null && mp3UploadStatus != Progress.FINISH) {
                                return@outside
                            }
                            if (contentTextUploadStatus != null && contentTextUploadStatus != Progress.FINISH) {
                                return@outside
                            }
                            if (extTextUploadStatus != null && extTextUploadStatus != Progress.FINISH) {
                                return@outside
                            }
                            isUpload = true
                        }
                    }
                }
                run outside@{
                    // Online session: complete when each of the four tasks is FINISH or absent, as
                    // when only a json re-upload was in flight and has finished.
                    if (currentSessionEnd) {
                        if (avcUploadStatus != null && avcUploadStatus != Progress.FINISH) {
                            return@outside
                        }
                        if (mp3UploadStatus != null && mp3UploadStatus != Progress.FINISH) {
                            return@outside
                        }
                        if (contentTextUploadStatus != null && contentTextUploadStatus != Progress.FINISH) {
                            return@outside
                        }
                        if (extTextUploadStatus != null && extTextUploadStatus != Progress.FINISH) {
                            return@outside
                        }
                        isUpload = true
                    }
                }
                d("UploadListener avc:$avcUploadStatus, mp3:$mp3UploadStatus, json:$contentTextUploadStatus, extJson:$extTextUploadStatus, isUpload:$isUpload")
                // Completion posts the remoteId and the refreshed Session, then calls
                // updateCloudSession, which releases the upload queue.
                if (isUpload) {
                    uploadReslut.postValue(cloud.remoteId)
                    uploadEnd?.postValue(sessionDao.getSessionByRId(App?.app?.userId,cloud.remoteId))
                    updateCloudSession(cloud.remoteId, currentSessionLocalEnd)
                }
            }
        }

        @Synchronized
        override fun onError(progress: Progress) {
            // Error code 1001 and the network message are posted before the row is touched; the
            // tag is parsed the same way as in onFinish.
            errorCodeCall.postValue(1001)
            exceptionToast?.postValue(APIManager.getInstance().getNetworkErrorMsg())
            val strs = progress.tag!!.split("_")
            val cloud = cloudDao.getBySessionId(App.app?.userId,strs[1].toInt())
            if (cloud != null) {
                // 任意单一文件上传失败，就认为上传失败
                cloud.status = CloudStatus.Uploading
                cloudDao.save(cloud)
            }
            d("OkUpload onError, ${progress.tag}, ${progress.speed}, ${progress.fraction}, ${progress.exception?.message}")

        }

        override fun onProgress(progress: Progress) {
            d("OkUpload onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")

        }

        override fun onRemove(progress: Progress) {
            d("OkUpload onRemove, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }
    }

    /**
     * Sends file with an HTTP PUT to url, reads the response as a String, and registers the task
     * under tag id so fileListener can parse it.
     */
    @Synchronized
    private fun uploadFile(id: String, url: String, file: File) {
        d("uploadFile id:$id, url:$url, file:${file.path}")
        val request = TRCloud.put<String>(url).upFile(file)
                .converter(StringConvert())
        OkUpload.request(id, request).register(fileListener).start()
    }

    /**
     * On a new thread, maps each Session to its Cloud row's server id, skipping sessions without
     * one, and deletes them in one request; success gets true or false from the server answer.
     * Without a logged-in user it returns and success is never called.
     */
    fun delCoudSessions(sessionList: ArrayList<Session>, success: (Boolean) -> Unit) {
        thread() {
            val tempData = userDao.getLoginUser() ?: return@thread
            tempData.userId ?: return@thread
            val idList = ArrayList<String>()
            sessionList.forEach { session ->
                val remoteId = cloudDao.getBySessionId(App?.app?.userId,session.remoteId)?.id
                if (remoteId != null) {
                    idList.add(remoteId.toString())
                }
            }
            APIManager.getInstance().delCloudSessionList(App.getApplication()!!, idList, tempData.token, {
                d("delCoudSessions Success, $it")
                success(true)
            }, { msg, code ->
                d("delCoudSessions fail, $msg, $code")
                success(false)
            })
        }
    }

    /**
     * Asynchronous server delete for the Cloud row of sessionId: nothing happens without a
     * logged-in user or a Cloud row, and the result is only logged. The Cloud row must exist
     * before the call, as mergeCloudData ensures.
     */
    fun deleteCloudSession(sessionId: Int) {
        thread() {
            val tempData = userDao.getLoginUser() ?: return@thread
            tempData.userId ?: return@thread
            val cloudSessionId = cloudDao.getBySessionId(App.app?.userId,sessionId)?.id ?: return@thread
            APIManager.getInstance().deleteCloudSession(App.getApplication()!!, cloudSessionId.toString(), tempData.token, {
                d("deleteCloudSession success, $it")
            }, { msg, code ->
                d("deleteCloudSession fail, $msg, $code")
            })
        }
    }

    /**
     * Asks the server for the session's file URLs under "<deviceId>_<remoteId>", stores them on
     * the local Cloud row, and starts a download for each of the four file types that has a URL;
     * listener receives the events of every download.
     */
    fun getCloudSession(session: Session, listener: DownloadListener) {
        thread() {
            val tempData = userDao.getLoginUser() ?: return@thread
            tempData.userId ?: return@thread
            APIManager.getInstance().getCloudSession(App.getApplication()!!,
                    session.deviceId + "_" + session.remoteId,
                    tempData.token, {
                d("getCloudSession success, $it")
                val cloud = cloudDao.getBySessionId(App.app?.userId,session.remoteId)
                cloud?.voiceInfoUrl = it.voiceInfoUrl
                cloud?.voiceUrl = it.voiceUrl
                cloud?.contentUrl = it.contentUrl
                cloud?.mp3Url = it.mp3Url
                if (cloud != null) {
                    cloudDao.save(cloud)
                        downloadFile(it, listener, CLOUD_FILE_TYPE_VOICE)
                        downloadFile(it, listener, CLOUD_FILE_TYPE_TEXT)
                }
                downloadFile(it, listener, CLOUD_FILE_TYPE_AVC)
                downloadFile(it, listener, CLOUD_FILE_TYPE_MP3)
                downloadFile(it, listener, CLOUD_FILE_TYPE_JSON)
                downloadFile(it, listener, CLOUD_FILE_TYPE_EXT_JSON)
            }, { msg, code ->
                d("getCloudSession fail, $msg, $code")
            })
        }
    }

    // 按type下载云端文件到本地对应的文件：
    // json 识别文本，ext.json 摩尔音频信息，mp3 完整mp3，avc 完整录音
    fun downloadFile(cloud: RemoteCloud, listener: DownloadListener, type: String) {
        // 下载识别完成的内容
        if (!cloud.contentUrl.isNullOrEmpty() && type == CLOUD_FILE_TYPE_JSON) {
            val request = TRCloud.get<File>(cloud.contentUrl!!)
            val file = FileCenter.getSessionText(App?.app?.userId,cloud.remoteId)
            val tag = cloud.remoteId.toString() + "_" + type
            OkDownload.request(tag, request)
                    .folder(file.parentFile.absolutePath).fileName(file.name).save().priority(1)
                    .register(listener).start()
        }
        // 下载摩尔音频信息识别完成的内容
        if (!cloud.voiceInfoUrl.isNullOrEmpty() && type == CLOUD_FILE_TYPE_EXT_JSON) {
            val request = TRCloud.get<File>(cloud.voiceInfoUrl!!)
            val file = FileCenter.getSessionExtText(App?.app?.userId,cloud.remoteId)
            val tag = cloud.remoteId.toString() + "_" + type
            OkDownload.request(tag, request)
                    .folder(file.parentFile.absolutePath).fileName(file.name).save().priority(1)
                    .register(listener).start()
        }
        // 下载mp3文件
        if (!cloud.mp3Url.isNullOrEmpty() && type == CLOUD_FILE_TYPE_MP3) {
            val request = TRCloud.get<File>(cloud.mp3Url!!)
            val file = FileCenter.getCompleteMp3(App?.app?.userId,cloud.remoteId)
            val tag = cloud.remoteId.toString() + "_" + type
            OkDownload.request(tag, request)
                    .folder(file.parentFile.absolutePath).fileName(file.name).save().priority(1)
                    .register(listener).start()
        }
        // 下载完整avc文件
        if (!cloud.voiceUrl.isNullOrEmpty() && type == CLOUD_FILE_TYPE_AVC) {
            val request = TRCloud.get<File>(cloud.voiceUrl!!)
            val file = FileCenter.getCompleteAvc(App?.app?.userId,cloud.remoteId)
            val tag = cloud.remoteId.toString() + "_" + type
            OkDownload.request(tag, request)
                    .folder(file.parentFile.absolutePath).fileName(file.name).save().priority(1)
                    .register(listener).start()
        }
    }

    // 按文件任务把分段的avc文件合并成完整文件
    fun mergeAvcFile(sessionId: Int) {
        val fileTasks = fileTaskDao.getBySessionId(App?.app?.userId,sessionId)
        val completeAvc = FileCenter.getCompleteAvc(App.app!!.userId,sessionId)
        if(completeAvc.exists()) {
            if(fileTasks.size == 1)return
            completeAvc.delete()
        }
        val avcFileIds = ArrayList<Int>()
        val avcFiles = ArrayList<File>()
        fileTasks.forEach {
            if (!avcFileIds.contains(it.fileId)) {
                avcFileIds.add(it.fileId)
                avcFiles.add(FileCenter.getAvc(App.app!!.userId,sessionId, it.fileId))
            }
        }
        avcFiles.forEach {
            try {
                completeAvc.appendFile(it, "")
            } catch (e: Exception) {
                log(e.message ?: "")
                completeAvc.delete()
                return
            }
        }
    }

    /**
     * Always rebuilds "<sessionId>.mp3" from the distinct fileId parts; unlike mergeAvcFile, a
     * failing part is logged and skipped while merging goes on with the rest.
     */
    fun mergeMp3File(sessionId: Int) {
        val completeMp3 = FileCenter.getCompleteMp3(App.app!!.userId,sessionId)
        if(completeMp3.exists()) completeMp3.delete()
        val mp3FileIds = ArrayList<Int>()
        val mp3Files = ArrayList<File>()
        fileTaskDao.getBySessionId(App?.app?.userId,sessionId).forEach {
            if (!mp3FileIds.contains(it.fileId)) {
                mp3FileIds.add(it.fileId)
                mp3Files.add(FileCenter.getMp3(App.app!!.userId,sessionId, it.fileId))
            }
        }
        mp3Files.forEach {
            try {
                completeMp3.appendFile(it, "")
            } catch (e: Exception) {
                log(e.message ?: "")
            }
        }
    }

    // Session对应的Sentence合并
    // statrtAt、endAt均需要修正
    fun mergeJSON(sessionId: Int) {
        // Does nothing when the Session is missing; otherwise writes both the sentence json and
        // the ext json.
        val session = sessionDao.getSessionByRId(App?.app?.userId,sessionId)
        if (session != null) {
            mergeSentence(session)
            mergeExtSentence(session)
        }
    }

    // Session对应的旧音频数据合并
    fun mergeExtJson(sessionId: Int) {
        val session = sessionDao.getSessionByRId(App?.app?.userId,sessionId)
        if (session != null) {
            mergeExtSentence(session)
        }
    }

    /**
     * Writes the ext json: "retransmission" holds the first retransmission's start when any exist,
     * "points" the markPoints, and "wave" the waveConvertString text, stored as a string rather
     * than a nested array. The file is overwritten each time.
     */
    private fun mergeExtSentence(session: Session) {
        val transmissionRetransmissions =
                retransmissionDao.getRetransmissions(App?.app?.userId,session.remoteId)
        val ret = JSONObject()
        if (transmissionRetransmissions.isNotEmpty()) {
            ret.put("retransmission", transmissionRetransmissions[0].start)
        }
        ret.put("points", session.markPoints)
        ret.put("wave", waveConvertString(session.wave))
        FileCenter.getSessionExtText(App?.app?.userId,session.remoteId).writeText(ret.toString())
        d("sentenceJson???$ret")
    }

    /**
     * Text gathered for the current paragraph, shared by mergeSentence and generateSessionJson;
     * cleared when a sentence ends a paragraph and at the end of mergeSentence.
     */
    var temp = StringBuilder()

    /**
     * Writes each sentence once, judging whether it ends a paragraph by the sentence after it; the
     * final sentence is judged against itself. Trace with A, B, C: A only seeds temp, B emits A, C
     * emits B and then C. A single sentence emits itself once. An empty list writes nothing and
     * leaves the file unchanged. The "sentences" value is the array's string form.
     */
    private fun mergeSentence(session: Session) {
        val result = getSentences(session)
        if (result.isEmpty()) {
            return
        }
        patch(result, session.remoteId)
        val ret = JSONObject()
        val sentencesArray = JSONArray()
        var last: Sentence? = null
        result.forEach {
            if (result.size == 1) {
                last = it
            }
            if (last == null) {
                temp.append(it.content)
            } else {
                sentencesArray.put(generateSessionJson(last, it, result))
                if (it === result.last() && result.size != 1) {
                    sentencesArray.put(generateSessionJson(it, it, result))
                }
            }
            last = it
        }
        ret.put("sentences", sentencesArray.toString())
        FileCenter.getSessionText(App?.app?.userId,session.remoteId).writeText(ret.toString())
        d("sentenceJson???$ret")
        temp.delete(0, temp.length)
    }

    /**
     * On a background thread, stores the total character count of all sentence contents as the
     * session's word count; "ab" and "cde" give 5.
     */
    private fun patch(result: MutableList<Sentence>, remoteId: Int) {
        thread {
            var paragraphLength = 0
            if (UserManager.getInstance().introduceSessionIds.contains(remoteId.toString())) {
                result.forEach {
                    paragraphLength += it.content.length
                }
            } else {
                result.forEach {
                    paragraphLength += it.content.length
                }
            }
            e("mergeSentence patch paragraphLength=======$paragraphLength")
            sessionDao.updateWordCount(UserManager.getInstance().userId,remoteId, paragraphLength)
        }
    }

    /**
     * JSON for last, with stop 1 when the gap to the next sentence exceeds 3 or temp holds over
     * 100 characters; && binds tighter than ||, so the length test applies on its own. Example:
     * last ends at 10 and it starts at 14, a gap of 4, so stop is 1 and temp is cleared.
     */
    private fun generateSessionJson(last: Sentence?, it: Sentence, result: MutableList<Sentence>): JSONObject {
        val sentenceJson = JSONObject().put("fileId", last?.fileId)
                .put("begin", last?.startAt).put("end", last?.endAt).put("text", last?.content)
                .put("translation", last?.contentForeign)
        // 句子中的间隔超过3s，或者累计的文本超过100字
        if (last != null && it.startAt - last!!.endAt > 3
                || temp.length > 100) {
            // last变成了句尾
            sentenceJson.put("stop", 1)
            temp.delete(0, temp.length)
        } else {
            temp.append(last?.content)
            sentenceJson.put("stop", 0)
        }
        return sentenceJson
    }

    // 根据各个mp3文件的时长修正句子的时间点

    private fun getSentences(session: Session): MutableList<Sentence> {
        val result = mutableListOf<Sentence>()
        var removeTime = 0
        var lastIndex = 0
        val sentences = sentenceDao.getSentencesBySessionId(App?.app?.userId, session.remoteId)
        if (sentences.isNotEmpty()) {
            val iterable = sentences.iterator()
            while (iterable.hasNext()) {
                val sentence = iterable.next()
                if (lastIndex == 0) {
                    lastIndex = sentence.fileId
                }
                if (sentence.fileId != lastIndex) {
                    // Mp3长度是毫秒，需要转换成秒
                    removeTime += FileCenter.getMp3(App.app!!.userId, session.remoteId, lastIndex).getDuration() / 1000
                    lastIndex = sentence.fileId
                }
                result.add(Sentence(deviceId = sentence.deviceId,
                        startAt = sentence.startAt + removeTime, endAt = sentence.endAt + removeTime,
                        content = sentence.content,contentForeign = sentence.contentForeign,
                        sessionRemoteId = sentence.sessionRemoteId, fileId = sentence.fileId))
            }
        }
        return result
    }

    /**
     * Listeners told through onLoadFinish that a cloud list load has ended, whether after merging,
     * on an empty result or on failure.
     */
    val loadFromNetListeners = ArrayList<LoadFromNetListener>()

    init {
        uploadQueue?.start()
    }

    /**
     * Adding the same listener twice has no effect.
     */
    fun addLoadFromNetListener(listener: LoadFromNetListener) {
        if (!loadFromNetListeners.contains(listener)) {
            loadFromNetListeners.add(listener)
        }
    }

    fun removeLoadFromNetListener(listener: LoadFromNetListener) {
        loadFromNetListeners.remove(listener)
    }
}
