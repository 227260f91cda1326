package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.hasAVCFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.parseDurationMs
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.AudioSpecialEncoding
import com.evrovan.teemo.translatepen.business.home.TaskQueueThread
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.cloud.transfer.upload.UploadTask
import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.room.CloudSyncStatus
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecordStorageType
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.TransferStatus
import java.io.File

// Progress tags are '#'-separated values with the session id first.
class RecordManager {

    private var uploadDecodeQueue = TaskQueueThread<Int>("UploadDecodeQueue", uploadDecodeCallback)

    private var uploadQueue = TaskQueueThread<IntPair>("UploadQueue", uploadCallback)

    private var downloadQueue = TaskQueueThread<RecognizeRequest>("DownloadQueue", downloadCallback)

    private var handler: Handler

    private val decodeDownloadListener = object : DownloadTask("decodeDownloadListener") {

        override fun onStart(progress: Progress) {
            logDebug("decodeDownloadListener onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onRemove(progress: Progress) {

        }

        override fun onProgress(progress: Progress) {
            logDebug("decodeDownloadListener onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onSuccess(file: File, progress: Progress) {
            logDebug("decodeDownloadListener onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            // The tag must be non-null and start with a numeric session id. Otherwise `!!` or
            // `toInt()` throws inside the callback.
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            // When no session matches, nothing is updated and the decode callbacks are not
            // notified.
            if (session == null) {
                return
            }
            session.frontStatus = FrontStatus.Processed
            val duration = RecordBrowser.getDuration(App.instance?.userId, session.remoteId).parseDurationMs()
            contentDao.setSessionLevel(App.instance?.userId, session.remoteId, duration)
            contentDao.updateFrontStatus(App.instance?.userId, session.remoteId, session.frontStatus)
            val fi = SaveTimeInfo(1f, strs[0].toInt())
            // Iterates over a copy, so a listener can add or remove itself during `onResult`
            // without a ConcurrentModificationException.
            val iterator = ArrayList(decodeCallbacks).iterator()
            while (iterator.hasNext()) {
                (iterator.next() as ErrorResultListener).onResult(fi)
            }
            val type = session.recordType
            if (RecordType.Memo == type) {
                // A memo that is already transferred stops here, so its date flag is not set and
                // it is not uploaded again.
                if (session.transferStatus == TransferStatus.Transferred) {
                    return
                }
                contentDao.updateSessionDateFlag(App.instance?.userId, session.remoteId, 1)
                uploadMemo(file, session)
            }

        }

        override fun onError(progress: Progress) {
            logDebug("decodeDownloadListener onError, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            session?.let {
                session.frontStatus = FrontStatus.Fail
                contentDao.updateFrontStatus(App.instance?.userId, session.remoteId, session.frontStatus)
                // A null exception message becomes an empty string here, whereas the upload error
                // path passes the text "null".
                val item = ErrorItem(progress.exception?.message ?: "", session.remoteId)
                val iterator = ArrayList(decodeCallbacks).iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as ErrorResultListener).onError(item)
                }
            }
        }
    }

    private val decodeUploadListener = UploadListener(this, "decodeUploadListener")

    private val uploadListener = object : UploadTask<String>("UploadListener") {
        override fun onStart(progress: Progress) {
            logDebug("uploadListener onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            for (callback in translateCallbacks) {
                callback.onTranslateCancelled(strs[0].toLong())
            }
        }

        override fun onRemove(progress: Progress) {}

        override fun onProgress(progress: Progress) {
            logDebug("uploadListener onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            for (callback in translateCallbacks) {
                callback.onProgress(strs[0].toLong(), progress.fraction)
            }
            // The final 1f progress is skipped because `onSuccess` publishes the completed entry
            // itself.
            if (progress.fraction == 1f) {
                return
            }
            val info = SaveTimeInfo(progress.fraction, strs[0].toInt())
            // Entries selected by the matcher from these tag parts are dropped before the new
            // entry is added. This way the list carries the latest progress instead of collecting
            // every step.
            selectedRecords.removeAll(UploadProgressMatcher(strs))
            selectedRecords.add(info)
            records.postValue(selectedRecords)
            for (itemListener in ArrayList(audioListeners)) {
                itemListener.onItemAdded(info)
            }
        }

        override fun onError(progress: Progress) {
            logDebug("uploadListener onError, ${progress.tag}, ${progress.exception}, ${progress.exception?.message}")
            val strs = progress.tag!!.split("#")
            for (callback in translateCallbacks) {
                // `toString()` on a null message yields the literal "null", so callbacks always
                // receive a non-null string.
                callback.onResult(strs[0].toLong(), progress.exception?.message.toString())
            }
            // A failed upload puts the session back to Created in the database.
            contentDao.updateCloudSyncStatus(App.instance?.userId, strs[0].toInt(), CloudSyncStatus.Created)
            selectedRecords.removeAll(UploadErrorMatcher(strs))
            logDebug("uploading error - ${strs[0].toInt()} - ${selectedRecords.size}")
            val item = ErrorItem(App.application!!.getString(R.string.shorthand_upload_net_error), strs[0].toInt())
            for (itemListener in ArrayList(audioListeners)) {
                itemListener.onError(item)
            }
            // The error path advances `uploadQueue` here. The success path with a session does not
            // call `notifyNext` in this listener.
            uploadQueue.notifyNext()
        }

        override fun onSuccess(t: String, progress: Progress) {
            logDebug("uploadListener onFinish, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            if (session != null) {
                val info = SaveTimeInfo(1f, strs[0].toInt())
                selectedRecords.removeAll(UploadFinishMatcher(strs))
                selectedRecords.add(info)
                records.postValue(selectedRecords)
                // The first matching branch wins. A model 524 pen or a Music recording always gets
                // ASE_DEFAULT before any other model check.
                val enc = when {
                    PenModelHelper.isModel524(session.sn) || session.recordType == RecordType.Music -> AudioSpecialEncoding.ASE_DEFAULT.name
                    PenModelHelper.isModel506Or520(session.sn) || PenModelHelper.isModel101720(session.sn) || PenModelHelper.isModel102520(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                    PenModelHelper.isModel502(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_1.name
                    PenModelHelper.isModel521(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVO.name
                    PenModelHelper.isModel101710(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVM.name
                    // For this model the encoding follows which AVC file slot exists, checked from
                    // 1 to 4. Slot 4 and no file at all both give ASE_DEFAULT.
                    PenModelHelper.isModelZeroCode(session.sn) -> {
                        if (session.hasAVCFile(1))
                            AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                        else if (session.hasAVCFile(2))
                            AudioSpecialEncoding.ASE_SOGOU_AVO.name
                        else if (session.hasAVCFile(3))
                            AudioSpecialEncoding.ASE_SOGOU_AVM.name
                        else if (session.hasAVCFile(4))
                            AudioSpecialEncoding.ASE_DEFAULT.name
                        else
                            AudioSpecialEncoding.ASE_DEFAULT.name
                    }
                    else -> AudioSpecialEncoding.ASE_DEFAULT.name
                }
                // The third tag part selects storage: 1 is member storage, and 2 is temporary
                // storage with an extra argument of 2. Any other value creates no record. A tag
                // with fewer than three parts throws here. For example, "12#abc#2" creates a temp
                // record for session 12 with "abc".
                when (strs[2].toInt()) {
                    1 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_MEMBER.name)
                    }
                    2 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_TEMP.name, 2)
                    }
                }
            } else {
                // A missing session is reported to the item listeners, and the queue is advanced
                // so later uploads are not held behind it.
                val item = ErrorItem("session is null.", strs[0].toInt())
                for (itemListener in ArrayList(audioListeners)) {
                    itemListener.onError(item)
                }
                uploadQueue.notifyNext()
            }
        }
    }

    private val transUploadListener = object : UploadTask<String>("TransUploadListener") {
        override fun onStart(progress: Progress) {
            logDebug("transUploadListener onStart, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            // `uploadQueue` is shared with `uploadListener`, so the error paths here advance the
            // same queue.
            val strs = progress.tag!!.split("#")
            for (callback in translateCallbacks) {
                callback.onTranslateCancelled(strs[0].toLong())
            }
        }

        override fun onRemove(progress: Progress) {

        }

        override fun onProgress(progress: Progress) {
            logDebug("transUploadListener onProgress, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            for (callback in translateCallbacks) {
                callback.onProgress(strs[0].toLong(), progress.fraction)
            }
        }

        override fun onError(progress: Progress) {
            logDebug("transUploadListener onError, ${progress.tag}, ${progress.exception}, ${progress.exception?.message}")
            val strs = progress.tag!!.split("#")
            for (callback in translateCallbacks) {
                callback.onResult(strs[0].toLong(), progress.exception?.message.toString())
            }
            uploadQueue.notifyNext()
        }

        override fun onSuccess(t: String, progress: Progress) {
            logDebug("transUploadListener onFinish, ${progress.tag}, ${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            val session = contentDao.getSessionByType(App.instance?.userId, strs[0].toInt())
            if (session != null) {
                // Unlike `uploadListener`, a Music recording is not forced to ASE_DEFAULT here;
                // only the pen model decides.
                val enc = when {
                    PenModelHelper.isModel524(session.sn) -> AudioSpecialEncoding.ASE_DEFAULT.name
                    PenModelHelper.isModel506Or520(session.sn) || PenModelHelper.isModel101720(session.sn) || PenModelHelper.isModel102520(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                    PenModelHelper.isModel502(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVC_1.name
                    PenModelHelper.isModel521(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVO.name
                    PenModelHelper.isModel101710(session.sn) -> AudioSpecialEncoding.ASE_SOGOU_AVM.name
                    PenModelHelper.isModelZeroCode(session.sn) -> {
                        if (session.hasAVCFile(1))
                            AudioSpecialEncoding.ASE_SOGOU_AVC_2.name
                        else if (session.hasAVCFile(2))
                            AudioSpecialEncoding.ASE_SOGOU_AVO.name
                        else if (session.hasAVCFile(3))
                            AudioSpecialEncoding.ASE_SOGOU_AVM.name
                        else if (session.hasAVCFile(4))
                            AudioSpecialEncoding.ASE_DEFAULT.name
                        else
                            AudioSpecialEncoding.ASE_DEFAULT.name
                    }
                    else -> AudioSpecialEncoding.ASE_DEFAULT.name
                }
                when (strs[2].toInt()) {
                    1 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_MEMBER.name)
                    }
                    2 -> {
                        createRecord(strs[0].toInt(), strs[1], enc, RecordStorageType.RST_TEMP.name, 2)
                    }
                }

            } else {
                for (callback in translateCallbacks) {
                    callback.onResult(strs[0].toLong(), "session is null.")
                }
                // A missing session is reported through the translate callbacks only, and then the
                // upload queue moves on.
                uploadQueue.notifyNext()
            }
        }
    }

    private val downloadListener = ThumbnailSaveListener("DownloadListener")

    private val defaultListener = object : DownloadTask("DownloadListener") {
        override fun onStart(progress: Progress) {
            logDebug("downloadListener onStart, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onRemove(progress: Progress) {
            logDebug("downloadListener onRemove, ${progress.tag},${progress.speed}, ${progress.fraction}")
        }

        override fun onProgress(progress: Progress) {
            logDebug("downloadListener onProgress, ${progress.tag},${progress.speed}, ${progress.fraction}, ${progress.totalSize}")
            val strs = progress.tag!!.split("#")
            val info = DownloadProgress(progress.fraction, strs[0].toInt(), strs[1])
            // Only intermediate progress is sent from here; the completed state comes from
            // `onSuccess`.
            if (progress.fraction < 1f) {
                for (callback in ArrayList(downloadCallbacks)) {
                    callback.onResult(info)
                }
            }
        }

        override fun onError(progress: Progress) {
            logDebug("downloadListener onError, ${progress.tag}, ${progress.exception?.message}")
            val strs = progress.tag!!.split("#")
            // Listeners get a localized network error text rather than the exception message.
            val item = ErrorItem(App.application!!.getString(R.string.net_error), strs[0].toInt())
            for (callback in ArrayList(downloadCallbacks)) {
                callback.onError(item)
            }
            // On failure the session returns to Created, and the queue moves on to the next
            // download.
            contentDao.updateCloudSyncStatus(App.instance?.userId, strs[0].toInt(), CloudSyncStatus.Created)
            downloadQueue.notifyNext()
        }

        override fun onSuccess(file: File, progress: Progress) {
            logDebug("downloadListener onFinish, ${progress.tag},${progress.speed}, ${progress.fraction}")
            val strs = progress.tag!!.split("#")
            // Both statuses are written before the callbacks run, so a listener that reads the
            // database sees the finished state.
            contentDao.updateCloudSyncStatus(App.instance?.userId, strs[0].toInt(), CloudSyncStatus.Downloaded)
            contentDao.updateFrontStatus(App.instance?.userId, strs[0].toInt(), FrontStatus.Processed)
            val info = DownloadProgress(progress.fraction, strs[0].toInt(), strs[1])
            for (callback in ArrayList(downloadCallbacks)) {
                callback.onResult(info)
            }
            downloadQueue.notifyNext()
        }
    }

    /*
    listeners
     */
    private val listeners2 = ArrayList<ServiceCallback>()

    private val bcListeners = ArrayList<TranslateCallback>()

    private val decodeCallbacks = ArrayList<ErrorResultListener>()

    private val downloadCallbacks = ArrayList<TypedResultListener>()

    private val audioListeners = ArrayList<ItemListener>()

    private val listeners3 = ArrayList<Callback>()

    companion object {

        private var instance: RecordManager? = null

        // The instance is created lazily on first call, with a second null check inside the lock
        // so two racing callers create only one.
        fun getInstance() : RecordManager {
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

    init {

        // The thread is started before its looper is taken for the handler. The thread itself is
        // the handler's message callback.
        val thread = RecognizeThread()
        thread.start()
        handler = Handler(thread.looper, thread)

        // All three queues start with the manager, so work enqueued after `getInstance()` is
        // processed without a separate start call.
        uploadQueue.start()
        downloadQueue.start()
        uploadDecodeQueue.start()

        // `initPay()` runs after the queues and the handler exist.
        initPay()

        // creates the language manager instance early
        LanguageManager.instance
    }


    /**
     * `toString()` joins both values with an underscore, for example IntPair(3, 7) gives "3_7".
     */
    class IntPair(val first: Int, val second: Int) {

        override fun toString(): String {
            return "${first}_${second}"
        }

        companion object
    }
}
