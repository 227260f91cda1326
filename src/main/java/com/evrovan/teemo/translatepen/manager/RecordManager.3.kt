package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.k
import android.os.Handler
import android.util.Log
import com.evrovan.teemo.log.util2.logDebug
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.PayListener
import com.evrovan.teemo.translatepen.util.NetworkUtils

class RecordManager {

    companion object {
        private var sharedInstance: RecordManager? = null

        // Double-checked creation of the shared instance
        val INSTANCE: RecordManager
            get() {
                if (sharedInstance == null) {
                    // The lock is the companion object; the second null check stops two threads
                    // that both saw null from each creating an instance.
                    synchronized(this) {
                        if (sharedInstance == null) {
                            sharedInstance = RecordManager()
                        }
                    }
                }
                return sharedInstance!!
            }
    }

    class IntPair(val first: Int, val second: Int) {
        companion object

        /**
         * Joins both values with an underscore, e.g. IntPair(3, 1) gives "3_1".
         */
        override fun toString(): String {
            return first.toString() + "_" + second
        }
    }
    private var uploadInterceptor: MessageInterceptor? = null
    private var downloadInterceptor: PacketInterceptor? = null

    /**
     * Declared before uploadDecodeQueue because properties initialize in declaration order, so the
     * listener already exists when the queue is built.
     */
    private val decodeListener = object : TaskQueueThread.TaskCallback<Int> {
        override fun onTask(index: Int) {
            mergeRecord(index)
        }
    }
    private var uploadDecodeQueue: TaskQueueThread<Int> = TaskQueueThread("UploadDecodeQueue", decodeListener)
    var uploadState = 0

    val statusMessage: k<String> = k<String>()
    val records: k<List<SaveTimeInfo>> = k<List<SaveTimeInfo>>()
    val selectedRecords: ArrayList<SaveTimeInfo> = ArrayList<SaveTimeInfo>()
    val selectedIds = ArrayList<Int>()
    val checkedIds = ArrayList<Int>()
    val selectedIdsData: k<List<Int>> = k<List<Int>>()
    val checkedIdsData: k<List<Int>> = k<List<Int>>()
    private val recordMap = HashMap<Int, SaveTimeInfo>()

    private var uploadQueue: TaskQueueThread<IntPair> = TaskQueueThread("UploadQueue", taskListener)
    private var downloadQueue: TaskQueueThread<RecognizeRequest> = TaskQueueThread("DownloadQueue", downloadTaskListener)
    private val listeners = HashSet<PayListener>()
    private var handler: Handler? = null
    private val defaultListener: DefaultRecordListener
    private val transUploadListener: TransUploadListener
    private val uploadListener: RecordUploadListener
    private val decodeUploadListener: UploadListener
    private val downloadListener: ThumbnailSaveListener
    private val decodeDownloadListener: DecodeDownloadListener
    private val bcListeners = ArrayList<TranslateCallback>()
    private val listeners3 = ArrayList<Callback>()
    private val downloadCallbacks = ArrayList<TypedResultListener>()
    private val decodeCallbacks = ArrayList<ErrorResultListener>()
    private val audioListeners = ArrayList<ItemListener>()

    fun setUploadInterceptor(interceptor: MessageInterceptor?) {
        uploadInterceptor = interceptor
    }

    /**
     * first is logged as the id and second as the mode.
     */
    fun addUploadTask(task: IntPair) {
        logDebug(this, "MiddleService addUploadQueue id = ${task.first}, mode:${task.second}")
        // When the interceptor accepts the task it is dropped and never enqueued; with no
        // interceptor set, every task is queued.
        if (uploadInterceptor != null && uploadInterceptor!!.shouldIntecepted(task)) {
            return
        }
        uploadQueue.enqueue(task)
        Log.d("transfer", "try uploading...")
    }

    fun setDownloadInterceptor(interceptor: PacketInterceptor?) {
        downloadInterceptor = interceptor
    }

    fun addDownloadTask(task: RecognizeRequest) {
        logDebug(this, "MiddleService addDownloadQueue id = ${task.mode}, type:${task.type}")
        // An intercepted request is dropped and never reaches downloadQueue; a null interceptor
        // lets every request through.
        if (downloadInterceptor != null && downloadInterceptor!!.shouldIntecepted(task)) {
            return
        }
        downloadQueue.enqueue(task)
    }

    fun addUploadDecodeTask(id: Int) {
        // While offline the id is discarded, not kept for a later retry.
        if (NetworkUtils.isConnected()) {
            logDebug(this,"MiddleService addUploadDecodeQueue id = ${id}")
            uploadDecodeQueue.enqueue(id)
        }
    }

}
