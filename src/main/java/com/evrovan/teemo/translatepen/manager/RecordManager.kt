package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.k
import android.os.Handler
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.TagUpdateListener
import com.evrovan.teemo.translatepen.business.pay.TranslateCallback
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SessionType

class RecordManager {
    companion object {

        private var instance: RecordManager? = null

        fun getInstance(): RecordManager {
            if (instance == null) {
                // The second null check stops two threads that both saw null from each creating an
                // instance.
                synchronized(this) {
                    if (instance == null) {
                        instance = RecordManager()
                    }
                }
            }
            return instance!!
        }
    }

    private var downloadInterceptor: PacketInterceptor? = null
    private var uploadInterceptor: MessageInterceptor? = null
    private var orderCallback: TagUpdateListener? = null
    private var counter = 0

    /**
     * Each DAO is looked up on first use, so App.getInstance() must be non-null by then or the !!
     * throws.
     */
    val sessionDao by lazy { App.getInstance()!!.sessionDb.sessionDao() }
    val memoDao by lazy { App.getInstance()!!.sessionDb.memoDao() }
    val userDao by lazy { App.getInstance()!!.sessionDb.userDao() }
    val recordDao by lazy { App.getInstance()!!.sessionDb.recordDao() }
    val imageDao by lazy { App.getInstance()!!.sessionDb.imageDao() }
    val fileTaskDao by lazy { App.getInstance()!!.sessionDb.fileTaskDao() }
    val sentenceDao by lazy { App.getInstance()!!.sessionDb.sentenceDao() }
    val outlineDao by lazy { App.getInstance()!!.sessionDb.outlineDao() }
    val outlineSentenceDao by lazy { App.getInstance()!!.sessionDb.outlineSentenceDao() }
    val emphasisDao by lazy { App.getInstance()!!.sessionDb.emphasisDao() }
    val soundInfoDao by lazy { App.getInstance()!!.sessionDb.soundInfoDao() }

    private val progressLiveData = k<List<SessionProgress>>()
    private val progressList = ArrayList<SessionProgress>()
    private val uploadingIds = ArrayList<Int>()
    private val downloadingIds = ArrayList<Int>()
    private val uploadingIdsLiveData = k<List<Int>>()
    private val downloadingIdsLiveData = k<List<Int>>()
    private val progressMap = HashMap<Int, SessionProgress>()

    class IntPair constructor(a: Int, b: Int) {
        companion object

        // For example, IntPair(3, 7) prints as "3_7".
        override fun toString(): String {
            return "${first}_${second}"
        }

        var first: Int = a
            private set
        var second: Int = b
            private set
    }

    private val decodeListener = object : TaskQueueThread.TaskCallback<Int> {
        override fun onTask(task: Int) {
            mergeRecord(task)
        }
    }

    /**
     * Declared after decodeListener because properties initialize top to bottom, so moving a queue
     * above its callback would hand it a null callback. The same holds for uploadQueue and
     * downloadQueue.
     */
    private var uploadDecodeQueue = TaskQueueThread<Int>("UploadDecodeQueue", decodeListener)

    private val taskListener = object : TaskQueueThread.TaskCallback<IntPair> {
        override fun onTask(task: IntPair) {
            processTask(task)
        }
    }

    private var uploadQueue = TaskQueueThread<IntPair>("UploadQueue", taskListener)

    private val downloadTaskCallback = object : TaskQueueThread.TaskCallback<RecognizeRequest> {
        override fun onTask(task: RecognizeRequest) {

            if (SessionType.Memo.name == task.sessionType) {
                // Memo tasks set the session to Downloading first, then load by memoId rather than
                // by record.
                sessionDao.updateCloudSyncStatus(App.getInstance()?.userId, task.mode, CloudSyncStatus.Downloading)
                loadConversionMemo(task.memoId, task.mode)
            } else {
                // With no record for this user and mode the task is dropped before any sync status
                // is written.
                val record = recordDao.getRecord(App.getInstance()?.userId, task.mode) ?: return
                // A "wave" request only loads the wave and leaves the cloud sync status as it was.
                if ("wave" == task.type) {
                    loadSessionWave(record)
                } else {
                    sessionDao.updateCloudSyncStatus(App.getInstance()?.userId, task.mode, CloudSyncStatus.Downloading)
                    val session = sessionDao.getSessionByType(App.getInstance()?.userId, task.mode)
                    // Only Music sessions ask for high-definition audio; any other type, or no
                    // session at all, gets AQT_UNDEFINED.
                    val content = if (session?.recordType == RecordType.Music) {
                        "AQT_HIGH_DEFINITION_AUDIO"
                    } else {
                        "AQT_UNDEFINED"
                    }
                    loadConversionTxt(record.recordId, content)
                }
            }
        }
    }


    private var downloadQueue = TaskQueueThread<RecognizeRequest>("DownloadQueue", downloadTaskCallback)


    private val statusMessage = k<String>()
    private val listeners = HashSet<TranslateCallback>()

    private var handler: Handler? = null
}
