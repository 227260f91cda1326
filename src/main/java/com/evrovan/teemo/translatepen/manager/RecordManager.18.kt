package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread.TaskCallback
import com.evrovan.teemo.translatepen.room.EmphasisDao
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.OutlineDao
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SoundInfoDaoProxy
import com.evrovan.teemo.translatepen.room.StorageDao
import com.evrovan.teemo.translatepen.room.UserDao

class RecordManager {

    /**
     * Each DAO is fetched from the database only on its first use.
     */
    val sessionDao: UserDao by lazy {
        PenAppDatabase.getDatabase().sessionDao()
    }

    val contentDao: SessionDao by lazy {
        PenAppDatabase.getDatabase().contentDao()
    }

    val memoDao: MemoDao by lazy {
        PenAppDatabase.getDatabase().memoDao()
    }

    val recordDao: RecordDao by lazy {
        PenAppDatabase.getDatabase().recordDao()
    }

    val tagDao: SentenceDao by lazy {PenAppDatabase.getDatabase().sentenceDao()}

    val audioDao: FileTaskDao by lazy {PenAppDatabase.getDatabase().audioDao()}

    val configDao: OutlineDao by lazy {PenAppDatabase.getDatabase().configDao()}

    val apiDao: EmphasisDao by lazy {PenAppDatabase.getDatabase().apiDao()}

    private val logDao: SoundInfoDaoProxy by lazy {PenAppDatabase.getDatabase().logDao()}

    private val storageDao: StorageDao by lazy {PenAppDatabase.getDatabase().storageDao()}

    private val idListData = android.arch.lifecycle.k<List<Int>>()

    /**
     * This must be declared before uploadDecodeQueue. Property initializers run in order, so
     * otherwise the queue would be built with a null listener.
     */
    private val decodeListener = object : TaskCallback<Int> {
        override fun onTask(task: Int) {
            mergeRecord(task)
        }
    }

    private var uploadDecodeQueue = TaskQueueThread<Int>("UploadDecodeQueue", decodeListener)

    class IntPair(val first: Int, val second: Int) {
        override fun toString(): String {
            // IntPair(3, 7) gives "3_7".
            return "${first}_$second"
        }

        companion object
    }

    class RecognizeRequest(val mode: Int,
                           val priority: Int = 1,
                           val type: String = "mp3",
                           val sessionType: String = "",
                           val memoId: String = "") {
        override fun toString(): String {
            // RecognizeRequest(2) gives "2_1_mp3__".
            return "${mode}_${priority}_${type}_${sessionType}_${memoId}"
        }

        companion object
    }

    inner class RecognizeThread: HandlerThread("RecognizeThread"), Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            // The type msg.obj is cast to depends on what: Int for 1, ArrayList<String> for 2,
            // String for 3. A null msg or any other what is ignored but still counted as handled.
            when(msg?.what) {
                1 -> {
                    pollRecordStatus(msg.obj as Int)
                }
                2 -> {
                    speedUpTransferDays(msg.obj as ArrayList<String>)
                }
                3 -> {
                    handleTranscodeStatus(msg.arg1, msg.obj as String)
                }
            }
            return true
        }
    }

    companion object {
        private var instance: RecordManager? = null

        /**
         * The first null check skips the lock once an instance exists. The second check, inside
         * the lock, stops two threads that both saw null from each creating a RecordManager.
         */
        fun getInstance(): RecordManager {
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
}
