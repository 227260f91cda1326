/*
 * Copies media files that arrive as content URIs into app-private storage, one at a time on a
 * single background executor, and reports progress and results to registered FileImportCallback
 * listeners. Callers stage URIs with enqueue, move them to the pending queue with
 * moveQueuedToPending, then call startImport. The worker peeks each pending URI and asks
 * FileReceiverProcessHelper for its Session. It checks the extension, size and duration, streams
 * the bytes, updates or deletes the session, and only then removes the URI. Counts, byte progress,
 * isRunning and the failure fields are written by the worker and read by the publishers when
 * listeners are notified.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

import android.content.Context
import android.net.Uri
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.filetrans.download.ListenerRegistry
import com.evrovan.teemo.translatepen.business.filetrans.download.NamedExecutors
import com.evrovan.teemo.translatepen.business.filetrans.fragments.MediaDurationHelper
import com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick.MediaStoreAudioQuery
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.NetworkUtils
import org.json.JSONArray
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService

/**
 * Each of the four publisher objects below forwards current state to one callback method when
 * passed to notifyListeners.
 */
class OuterMediaImporter(val mFileReceiverProcessHelper: FileReceiverProcessHelper) : ListenerRegistry<FileImportCallback>() {
    private val appContext: Context
        get() = App.getApplication()!!.applicationContext
    /**
     * Snapshot of the pending size taken when a run starts; URIs added later do not change it.
     */
    private var totalCount: Int = 0
    /**
     * Counts every URI handled while running, success or failure.
     */
    @Volatile
    private var finishedCount = 0

    /**
     * Cleared by cancel, clearAll or the end of a run; both the copy loop and the URI loop stop at
     * their next check.
     */
    @Volatile
    var isRunning = false
        private set
    /**
     * Both byte counters describe only the file being copied, because streamCopy resets them for
     * each URI.
     */
    private var fileLength: Long = 0 // 文件总大小
    private var copiedBytes: Long = 0 // 复制了多少
    /**
     * Session ids of successful imports; the list is reused and cleared at the start of each run.
     */
    private var succeededIds: MutableList<String>? = null

    /**
     * pendingUris is drained by the worker, while queuedUris only stages URIs until
     * moveQueuedToPending.
     */
    private val pendingUris = ConcurrentLinkedQueue<Uri>()
    private val queuedUris = ConcurrentLinkedQueue<Uri>()

    private var failedTitles: MutableList<String>? = null
    /**
     * A copy failure sets 1 and cancel sets 2; resetProgress and clearAll leave it unchanged.
     */
    private var failureReason = 0

    /**
     * Single named executor, so runs never overlap in the worker.
     */
    val executor: ExecutorService = NamedExecutors.newNamedExecutor("file-receiver")

    val pendingCount: Int
        get() = pendingUris.size

    private val progressPublisher = object : ListenerRegistry.Publisher<FileImportCallback> {
        override fun deliver(listenerType: FileImportCallback) {
            listenerType.onProgress(totalCount, finishedCount, fileLength, copiedBytes)
        }
    }

    /**
     * Sent as each URI starts and to listeners added mid-run, carrying totalCount.
     */
    private val countPublisher = object : ListenerRegistry.Publisher<FileImportCallback> {
        override fun deliver(listenerType: FileImportCallback) {
            listenerType.onCompleted(totalCount)
        }
    }

    private val idsPublisher = object : ListenerRegistry.Publisher<FileImportCallback> {
        override fun deliver(listenerType: FileImportCallback) {
            listenerType.onFilesReceived(succeededIds ?: ArrayList())
        }
    }

    private val failurePublisher = object : ListenerRegistry.Publisher<FileImportCallback> {
        override fun deliver(listenerType: FileImportCallback) {
            listenerType.onFailed(failureReason, failedTitles ?: ArrayList())
        }
    }

    /**
     * Accepts URIs only while nothing is pending; with 3 URIs pending it returns false and drops
     * the given list.
     */
    fun enqueue(uris: List<Uri>): Boolean {
        if (pendingUris.size == 0) {
            queuedUris.addAll(uris)
            return true
        } else {
            return false
        }
    }

    fun moveQueuedToPending() {
        pendingUris.addAll(queuedUris)
        queuedUris.clear()
    }

    fun resetProgress() {
        logDebug(this, "debug_cl",  "file transfer reset")
        finishedCount = 0
        fileLength = 0
        copiedBytes = 0
    }

    /**
     * Emptying both queues makes the worker exit without listing any leftover titles as failed.
     */
    fun clearAll() {
        pendingUris.clear()
        queuedUris.clear()
        resetProgress()
        logDebug(this, "debug_cl", "file transfer clear")
        isRunning = false
    }

    /**
     * Keeps pending URIs, so the worker reports their titles as failed after its loop stops.
     */
    fun cancel() {
        failureReason = 2
        logDebug(this, "debug_cl", "file transfer cancel")
        isRunning = false
    }

    /**
     * No-op when a run is active or nothing is pending.
     */
    fun startImport() {
        if (isRunning || pendingUris.size == 0) {
            return
        }

        totalCount = pendingUris.size
        logDebug(this, "debug_cl", "total count: $totalCount")
        resetProgress()
        isRunning = true

        executor.execute {
            if (succeededIds == null) {
                succeededIds = ArrayList()
            } else {
                succeededIds!!.clear()
            }
            val titles = ArrayList<String>()
            val formats = JSONArray()
            val durations = JSONArray()
            // peek, not poll: the URI stays pending until it is handled, so an interrupted file is
            // still listed among the leftovers.
            while (pendingUris.size != 0 && isRunning) {
                val uri = pendingUris.peek() ?:continue

                notifyListeners(countPublisher)

                var session = mFileReceiverProcessHelper.getSession(uri)
                val extensions = FileUtils2.getExtension(session?.title)
                var success = false

                if (session != null) {
                    // 支持的文件格式
                    val queryHelper = MediaStoreAudioQuery(appContext)
                    val format = extensions.toLowerCase()
                    // Unsupported extensions leave success false, so the URI counts as a failure
                    // without touching the session.
                    if (queryHelper.isSupportedExtension(format)) {
                        // Drops the extension from the title, e.g. "talk.mp3" becomes "talk".
                        session.title = session.title!!.substring(0, session.title.lastIndexOf('.'))
                        val path = TranslatePenFiles.getExtFile(App.getInstance()!!.userId, session.remoteId, extensions).absolutePath

                        /** 拷贝前检测文件大小和时长 **/
                        val flen = readFileLength(appContext, uri)

                        var isOk: Boolean
                        // readFileLength returns 0 when the length cannot be read, which passes
                        // this limit.
                        isOk = FileUtils2.bytesToGb(flen) <= 2
                        if (!isOk) {
                            logDebug(this@OuterMediaImporter, "file trans", "file's size too big, fileLength: $flen")
                        } else {
                            // 文件时长校验
                            val duration = MediaDurationHelper.getDurationFromUri(appContext, uri)
                            isOk = MediaDurationHelper.millisToHours(duration.toLong()) <= 5
                            if (!isOk) {
                                logDebug(this@OuterMediaImporter, "file trans", "file's duration is too long, duration: $duration")
                            }
                        }

                        // A file over either limit is counted as failed, but its session is
                        // neither updated nor deleted.
                        if (isOk) {
                            success = copyToPrivateDir(uri, path)
                            if (success) {
                                val helper2 = MediaStoreAudioQuery(appContext)
                                val videoFormat = extensions.toLowerCase()
                                // Videos go to FrontStatus.Created only when wifiDecode is 1 and
                                // the network count exceeds 1; every other video is handed to
                                // waitForTransfer. Non-video files become Processed.
                                if (helper2.isVideoExtension(videoFormat)) {
                                    /**
                                     * 如果开启了非wifi下自动批量解析，而且当前不是wifi
                                     * 则状态设置未上传
                                     */
                                    if (UserManager.getInstance().wifiDecode == 1
                                            && NetworkUtils.getNetworkCount(appContext) > 1) {
                                        session.frontStatus = FrontStatus.Created
                                    } else if (UserManager.getInstance().wifiDecode != 1
                                            || NetworkUtils.getNetworkCount(App.getApplication()) <= 1) {
                                        RecordManager.getInstance().waitForTransfer(session.remoteId)
                                    }
                                } else {
                                    session.frontStatus = FrontStatus.Processed
                                }
                            } else {
                                // Only a failure while running sets 1, so a cancel's 2 is kept
                                // when cancel interrupted the copy.
                                if (isRunning) {
                                    failureReason = 1
                                }
                                // After deleting the session, the break leaves this URI and all
                                // later ones pending, and the loop below reports them as failed.
                                mFileReceiverProcessHelper.deleteSession(session)
                                // 拷贝文件失败，跳出循环，不再处理剩余所有文件
                                break
                            }
                            mFileReceiverProcessHelper.updateSession(session)
                        }
                    }
                }

                // finishedCount and the result lists change only while running; a URI finished
                // after cancel is removed without being counted.
                synchronized(FileReceiverManager::class.java) {
                    pendingUris.poll()
                    if (isRunning) {
                        if (success) {
                            formats.put(extensions)
                            // Seconds, truncated: a duration of 90500 ms gives 90.
                            durations.put((session!!.duration ?: 0) / 1000)
                            succeededIds!!.add(session.id)
                        } else {
                            failureReason = 1
                            titles.add(session?.title ?: "未知音频")
                        }
                        finishedCount++
                        logDebug(this, "debug_cl",  "filetransfer finishedCount: $finishedCount")
                    }
                }
            }
            // URIs left after a break or cancel are all reported as failed.
            for (uri in pendingUris) {
                val session = mFileReceiverProcessHelper.getSession(uri)
                titles.add(session?.title ?: "未知音频")
            }
            pendingUris.clear()

            setFailedTitles(titles)
            // Success is reported only when no title failed; the pingback's numbers field equals
            // the count of successful formats.
            if (failedTitles!!.isEmpty()) {
                notifyListeners(idsPublisher)
                PingbackManager.getInstance(App.getApplication()!!).pingPageWithParams(Page.ImportFile, Tag.M_DRYPCG,
                        mapOf("audiosource" to "share", "duration" to durations.toString(), "format" to formats.toString(), "numbers" to formats.length().toString()))
            } else {
                notifyListeners(failurePublisher)
            }

            if (isRunning) {
                isRunning = false
            }
        }
    }

    /**
     * A listener that registers mid-run immediately gets the total count.
     */
    override fun addListener(listener: FileImportCallback) = synchronized(this) {
        super.addListener(listener)
        if (isRunning) {
            notifyListeners(countPublisher)
        }
    }

    private fun copyToPrivateDir(uri: Uri, destination: String?): Boolean {
        return streamCopy(uri, destination)
    }

    /**
     * Copies in 8192-byte chunks, sending progress once with 0 bytes and then after each chunk. It
     * returns true only if the stream ended while still running. Any exception is swallowed and
     * yields false. With a null destination, the last segment of the URI path is used as the
     * target path.
     */
    private fun streamCopy(uri: Uri, destination: String?): Boolean {
        val absPath = destination ?: getFileName(uri)
        var success = false

        var `in`: InputStream? = null
        var out: FileOutputStream? = null
        try {
            `in` = appContext.contentResolver.openInputStream(uri)
            logDebug(this, "debug_ang", "copyToPrivateDir: $uri")
            if (`in` == null) return false

            fileLength = readFileLength(appContext, uri)
            copiedBytes = 0

            val dst = createFile(absPath!!)
            out = FileOutputStream(dst)
            val buf = ByteArray(8192)
            var len = `in`.read(buf)
            notifyListeners(progressPublisher)
            while (len != -1 && isRunning) {
                out.write(buf, 0, len)
                copiedBytes += len.toLong()
                notifyListeners(progressPublisher)
                len = `in`.read(buf)
            }
            success = isRunning
        } catch (ignored: Exception) {
        } finally {
            try {
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return success
    }

    /**
     * "/a/b/c.mp3" gives "c.mp3", a path without '/' is returned as is, and a null path gives "".
     */
    private fun getFileName(uri: Uri): String {
        var fileName = uri.path ?: return ""
        val idx = fileName.lastIndexOf('/')
        if (idx != -1) {
            fileName = fileName.substring(idx + 1)
        }
        return fileName
    }

    /**
     * Clearing the old list also empties it for any listener that kept the reference handed over
     * by failurePublisher.
     */
    private fun setFailedTitles(titles: MutableList<String>?) {
        if (failedTitles != null) {
            failedTitles!!.clear()
            failedTitles = null
        }
        failedTitles = titles
    }

    /**
     * Uses the descriptor's statSize, which is -1 when the size is unknown, and returns 0 when no
     * descriptor opens or an IOException occurs.
     */
    private fun readFileLength(context: Context, uri: Uri): Long {
        try {

            val fd = context.contentResolver.openFileDescriptor(uri, "r")
            if (fd != null) {
                return fd.use { it.statSize }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * Creates missing parent directories; an existing file is kept here and then truncated when
     * FileOutputStream opens it.
     */
    private fun createFile(filename: String): File {
        val dst = File(filename)
        val parentDir = File(dst.parent)
        parentDir.mkdirs()

        try {
            dst.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return dst
    }

    /**
     * Supplies session lookup and persistence for each URI; the importer deletes sessions whose
     * copy failed and updates those whose copy succeeded.
     */
    interface FileReceiverProcessHelper {
        fun getSession(uri: Uri): Session?
        fun updateSession(session: Session)
        fun deleteSession(session: Session?): Boolean
    }
}
