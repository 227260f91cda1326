/*
 * Runs imports of external media chosen by URI through one shared manager. startTransfer builds an
 * OuterMediaImporter, queues the URIs on its executor and starts it, while a process helper turns
 * each URI into a Session row. Importer events come back through workerListener, which feeds the
 * LiveData fields and posts DialogEvents for the UI via the main-thread handler. The cancelled
 * flag and the worker reference are read by both the caller and the executor task, and
 * resetTransfer returns counters to zero and the dialog to idle.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toastAtGravity
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.DialogEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ImportCancelWithFailuresEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ImportFailEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ShowDialogEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ViewportChangeEvent
import com.evrovan.teemo.translatepen.business.filetrans.fragments.MediaDurationHelper
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.TimeUtils

class FileReceiverManager private constructor() {

    /**
     * Used to reach the main thread before setting LiveData values and showing toasts.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val ID_INCREMENTOR = 1

    /**
     * The database is opened only on first DAO access, through the sessionDao getter.
     */
    private val sessionDaoLazy: Lazy<SessionDao> = lazy { MyDatabase.getInstance(appContext).sessionDao() }

    val totalCount = MutableLiveData<Int>()
    private val finishedCount = MutableLiveData<Int>()
    private val progress = MutableLiveData<Float>()

    val fileNames = MutableLiveData<List<String>>()
    val status = MutableLiveData<DialogEvent>()

    /**
     * Updates go through postValue or the main handler, so these callbacks can be invoked from any
     * thread.
     */
    private val workerListener = object : FileImportCallback {

        // Switches the dialog state, then reports progress 0 for the current file, defaulting the
        // finished count to 0 when it is unset.
        override fun onCompleted(total: Int) {
            status.postValue(ShowDialogEvent(2))

            if (finishedCount.value == null) {
                finishedCount.postValue(0)
            }
            totalCount.postValue(total)
            // postValue is delivered later on the main thread, so these reads can still see values
            // from before the posts above.
            if (finishedCount.value != null && totalCount.value != null) {
                val finished = finishedCount.value!!
                postProgress(0f, finished, total)
            }
        }

        override fun onProgress(total: Int, finished: Int, fileLength: Long, copiedBytes: Long) {
            totalCount.postValue(total)
            finishedCount.postValue(finished)

            // A fileLength of 0 reports no progress for the current file.
            val localFileProgress = if (fileLength > 0) copiedBytes.toFloat() / fileLength else 0f
            progress.postValue(localFileProgress)
            postProgress(localFileProgress, finished, total)
        }

        // Shows the received list as a cancel-with-failures event, then clears the importer and
        // resets the counters.
        override fun onFilesReceived(filePaths: List<String>) {
            postFileList(filePaths)
            resetTransfer()
        }

        // Reports the error code and affected paths, then resets the same way as onFilesReceived.
        override fun onFailed(errorCode: Int, filePaths: MutableList<String>) {
            postResult(errorCode, filePaths)
            resetTransfer()
        }
    }

    /**
     * Replaced on each accepted startTransfer; the executor task compares against it to detect
     * that a newer transfer took over.
     */
    private var worker:OuterMediaImporter? = null
    private var processHelper: OuterMediaImporter.FileReceiverProcessHelper? = null

    /**
     * Set by cancel and cleared by startTransfer; the executor task checks it after enqueue, so a
     * cancel during enqueue leads to a reset instead of an import.
     */
    private var cancelled:Boolean = false

    /**
     * Throws if the application instance is not available.
     */
    private val appContext: Context
        get() = App.getApplication()!!.applicationContext

    /**
     * Marks the batch cancelled before cancelling the importer, so a still-running enqueue task
     * resets instead of starting.
     */
    fun cancel() {
        cancelled = true
        worker?.cancel()
        postIdleState()
    }

    /**
     * @return boolean
     * true -> 成功开启任务
     * false -> 开启任务失败,此时上一个文件队列还没有传完
     */
    fun startTransfer(uris: List<Uri>): Boolean {
        cancelled = false
        // An earlier worker with pending files blocks the new batch; an idle one is detached
        // first, so its events stop reaching workerListener, and then cancelled.
        if (worker != null) {
            if (worker?.pendingCount != 0) {
                mainHandler.post(RetryToastTask)
                return false
            } else {
                worker!!.removeListener(workerListener)
                worker!!.cancel()
            }
        }
        worker = OuterMediaImporter(createProcessHelper())
        worker!!.addListener(workerListener)
        // Captured so the background task keeps using this importer even if worker is replaced
        // meanwhile.
        val current = worker!!
        current.executor.execute {
            current.enqueue(uris)
            // A later startTransfer replaced the worker during enqueue, so this batch stops
            // without touching the new one.
            if (worker !== current) {
                return@execute
            }
            if (cancelled) {
                resetTransfer()
                return@execute
            }
            logDebug("debug_ang", "run: performTransferFile")
            releaseWorker()
        }
        return true
    }

    fun handleTransferFile(uris: List<Uri>, callback: ErrorCallback? = null) {
        PhoneRecordLog.log("stick-plugin", "FileReceiverManager handleTransferFile")
        // Only a user with a non-empty token can start a transfer; otherwise the request is only
        // logged and the callback is not called.
        if (!TextUtils.isEmpty(UserManager.getInstance().token)) {
            val start = startTransfer(uris)
            if (!start) {
                if (callback != null) {
                    // Reached only when startTransfer refuses the batch.
                    callback.onError(lastId)
                }
            }
        } else {
            PhoneRecordLog.log("stick-plugin", "FileReceiverManager user not check in")
        }
    }

    private fun createProcessHelper(): OuterMediaImporter.FileReceiverProcessHelper {
        // Created once and reused by every importer this manager builds.
        if (processHelper == null) {
            processHelper = object : OuterMediaImporter.FileReceiverProcessHelper {

                override fun getSession(uri: Uri): Session? {
                    val scheme = uri.scheme
                    var filePath:String? = null
                    // Content URIs take the name from the _data column, or from _display_name when
                    // _data is absent, keeping the part after the last '/'; /sdcard/a/b.mp3 gives
                    // b.mp3.
                    if ("content" == scheme) {
                        val cursor = appContext.contentResolver.query(uri, null, null, null, null)
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    var columnIndex = cursor.getColumnIndex("_data")
                                    val fileName: String = cursor.getString(if (columnIndex == -1) cursor.getColumnIndex("_display_name") else columnIndex) //文件路径名
                                    filePath = fileName.substring(fileName.lastIndexOf('/') + 1)
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            } finally {
                                cursor.close()
                            }
                        }
                        if (TextUtils.isEmpty(filePath)) {
                            filePath = uri.getLastPathSegment()
                        }
                    } else if ("file" == scheme) {
                        filePath = uri.getLastPathSegment()
                    } else {
                        return null
                    }
                    //如果连文件名都获取不到，做到下层就无效了,此处文件名为空
                    if (null == filePath) {
                        filePath = ""
                    }

                    val time = System.currentTimeMillis()
                    // Epoch seconds minus IntervalTime, passed through nextId; 1000000 ms gives
                    // 1000 - 30 = 970, or idCounter + 1 if 970 is not above idCounter.
                    val sessionId = nextId((time/1000 - IntervalTime).toInt())

                    val dur = MediaDurationHelper.getDurationFromUri(appContext, uri).toInt()

                    // The creation time also serves as updatedAt.
                    return Session("0001", sessionId, "0000000000000001", SessionType.Shorthand, filePath, "", time,
                            SyncStatus.Synchronized, FrontStatus.Created, RecognizeStatus.Created, 0, null, dur, 0, 0,"",1, updatedAt = time, isFrom = 1)
                }

                override fun updateSession(session: Session) {
                    // Inserts the row through the lazily opened DAO.
                    sessionDao.insertSession(session)
                }

                override fun deleteSession(session: Session?):Boolean {
                    // Deletes the local file stored under the session's remoteId and returns false
                    // when the file is absent or the delete fails; a null session throws.
                    val remote = TranslatePenFiles.getRemoteFile(App.getInstance()!!.getUserId(), session!!.remoteId)
                    return if (remote.exists()) {
                        remote.delete()
                    } else {
                        false
                    }
                }
            }
        }
        return processHelper as OuterMediaImporter.FileReceiverProcessHelper
    }

    private fun postFileList(filePaths: List<String>) {
        mainHandler.post {
            status.postValue(ImportCancelWithFailuresEvent(filePaths))
        }
    }

    private fun postIdleState() {
        mainHandler.post {
            status.postValue(ShowDialogEvent(1))
        }
    }

    private fun postResult(errorCode: Int, filePaths: List<String>) {
        mainHandler.post {
            // This runs on the main thread, so setValue is allowed here, and fileNames is updated
            // before the failure event is posted.
            fileNames.setValue(filePaths)
            // Uses 0 when totalCount has not been set yet.
            val total = totalCount.value ?: 0
            status.postValue(ImportFailEvent(errorCode,filePaths, total))
        }
    }

    private fun postProgress(scale: Float, finished: Int, total: Int) {
        mainHandler.post {
            status.postValue(ViewportChangeEvent(scale, finished, total))
        }
    }

    private fun resetTransfer() {
        // Requires a worker. The importer's queues are cleared first, then the counters are zeroed
        // and the idle dialog is shown on the main thread.
        worker!!.clearAll()
        mainHandler.post {
            finishedCount.postValue(0)
            totalCount.postValue(0)
            progress.postValue(0f)
            postIdleState()
        }
    }

    private fun releaseWorker() {
        // Queued URIs move to pending before the import starts, in that order.
        worker!!.moveQueuedToPending()
        worker!!.startImport()
    }

    private val sessionDao: SessionDao
        get() = sessionDaoLazy.value

    companion object {

        /**
         * Together with the synchronized getInstance, this keeps a single manager per process.
         */
        @Volatile
        private var instance: FileReceiverManager? = null

        /**
         * Readable from anywhere but assignable only inside the class; starts at -1.
         */
        var lastId: Int = -1
            private set

        /** The code handleTransferFile reports when it cannot start because an earlier batch is still pending. */
        fun getCancelCode() = lastId

        /**
         * Shows the retry toast at the top of the screen, and is skipped when no application is
         * available.
         */
        private object RetryToastTask : Runnable{
            override fun run() {
                App.getApplication()?.let {
                    toastAtGravity(it, TimeUtils.getString(R.string.import_retry), Gravity.TOP)
                }
            }
        }

        @Synchronized
        fun getInstance(): FileReceiverManager {
            return getOrCreateInstance()
        }

        private fun getOrCreateInstance(): FileReceiverManager {
            if (instance == null) {
                instance = FileReceiverManager()
            }
            return instance!!
        }

    }

    private val IntervalTime = 30
    @Volatile
    private var idCounter:Int = 0

    /**
     * Stores and returns time, or idCounter + 1 when time is not above idCounter, so ids strictly
     * increase. With idCounter 970, a time of 960 gives 971 and a time of 980 gives 980.
     * Synchronized so concurrent callers never receive the same id.
     */
    @Synchronized
    fun nextId(time:Int): Int {
        var localTime = time
        if (time <= idCounter) {
            localTime = idCounter + ID_INCREMENTOR
        }
        idCounter = localTime
        return idCounter
    }

}
