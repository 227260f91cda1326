/*
 * Runs one file download on DownloadManager2's executor, with the shared Progress object as its
 * state. start marks the task WAITING and queues it. run moves it to LOADING, picks the target
 * file, asks for only the missing bytes when resuming, streams the body into the file while
 * updating Progress and the listeners, and then reports FINISH or ERROR. cancel sets PAUSE, which
 * the copy loop and the catch block both check, so a cancelled download ends with no error
 * callback. Listeners sit in a copy-on-write list, so they can be added or removed while callbacks
 * iterate over it.
 */
package com.evrovan.teemo.translatepen.cloud.transfer.download

import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.request.Request
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadManager2
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener
import okhttp3.Call
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One download into folder/fileName (default: DownloadManager2's folder and the last part of the
 * url). When resumable, a file already there is continued with a Range request.
 */
@Suppress("UNCHECKED_CAST")
class DownloadTaskBuilder(val tag: String, val request: Request<File, *>) : Runnable {
    /**
     * folder, fileName and priority from the builder methods are stored here as well, so run reads
     * its destination from this object.
     */
    val progress = Progress(tag).also { it.url = request.url }
    private val listeners = CopyOnWriteArrayList<ProgressListener<File>>()
    /**
     * Only when this is true does run keep an existing file and send a Range header; otherwise the
     * file is rewritten from byte 0.
     */
    private var resumable = false
    /** The mode the caller gave; kept with the task. */
    var taskMode = 0
        private set
    /**
     * Written by run on the worker thread and read by cancel on the caller's thread.
     */
    @Volatile
    private var call: Call? = null

    fun folder(folder: String) = apply { progress.folder = folder }

    fun fileName(name: String) = apply { progress.fileName = name }

    /** The task is kept by DownloadManager2 from createTask on, so it can be found by its tag. */
    fun save() = this

    fun resumable(resumable: Boolean) = apply { this.resumable = resumable }

    fun taskMode(mode: Int) = apply { taskMode = mode }

    fun priority(priority: Int) = apply { progress.priority = priority }

    /**
     * A null listener is ignored. The unchecked cast admits a listener of any type, and onFinish
     * always passes it the File.
     */
    fun register(listener: ProgressListener<*>?) = apply { listener?.let { listeners.add(it as ProgressListener<File>) } }

    fun unRegister(listener: ProgressListener<*>) {
        listeners.remove(listener)
    }

    /** Queues the download unless it is already waiting or running. */
    fun start(): DownloadTaskBuilder {
        // A start while the task is queued or running does nothing, so it is never queued twice;
        // any other status queues it again.
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return this
        progress.status = Progress.WAITING
        progress.exception = null
        DownloadManager2.getInstance().getTaskQueue().executor.execute(this)
        return this
    }

    override fun run() {
        // If cancel set PAUSE before the executor reached this task, run returns without any
        // callback.
        if (progress.status != Progress.WAITING) return
        progress.status = Progress.LOADING
        val folder = progress.folder ?: DownloadManager2.getInstance().getDownloadDir()
        val file = File(folder, progress.fileName ?: request.url.substringAfterLast('/').substringBefore('?'))
        progress.filePath = file.absolutePath
        listeners.forEach { it.onStart(progress) }
        try {
            file.parentFile?.mkdirs()
            // Example: a resumable task with 1000 bytes on disk sends "Range: bytes=1000-".
            var start = if (resumable && file.exists()) file.length() else 0L
            if (start > 0) request.headers("Range", "bytes=$start-")
            val raw = request.getRawCall()
            // Stored before the blocking execute so that cancel on another thread can abort it.
            call = raw
            val response = raw.execute()
            if (response.code() == 416 || response.code() >= 400) response.close()
            // 416: the file already holds every byte the server has.
            if (response.code() != 416) {
                if (response.code() >= 400) throw Exception("response error code:" + response.code())
                // Any success other than 206 carries the whole file, so start goes back to 0 and
                // the stream below overwrites the file instead of appending.
                if (response.code() != 206) start = 0L
                val body = response.body()!!
                progress.currentSize = start
                // Example: 1000 bytes on disk plus a 4000-byte body gives a total of 5000; an
                // unknown length gives -1.
                progress.totalSize = if (body.contentLength() >= 0) start + body.contentLength() else -1L
                FileOutputStream(file, start > 0).use { out ->
                    body.byteStream().use { input ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            // Checked once per chunk so cancel stops the copy. Returning here
                            // keeps the partial file and skips both finish and error; use still
                            // closes both streams.
                            if (progress.status == Progress.PAUSE) return
                            out.write(buffer, 0, n)
                            progress.add(n.toLong())
                            listeners.forEach { it.onProgress(progress) }
                        }
                    }
                }
            }
            // The final sizes come from the file itself, which also covers the 416 path, where
            // nothing was read.
            progress.totalSize = file.length()
            progress.currentSize = file.length()
            progress.fraction = 1f
            progress.status = Progress.FINISH
            listeners.forEach { it.onProgress(progress) }
            listeners.forEach { it.onFinish(file, progress) }
        } catch (e: Throwable) {
            // call.cancel makes execute or read throw; the PAUSE status keeps that from being
            // reported as an error.
            if (progress.status == Progress.PAUSE) return
            progress.exception = e
            progress.status = Progress.ERROR
            listeners.forEach { it.onError(progress) }
        }
    }

    /** Stops the download; the part already written stays for a resumable restart. */
    fun cancel() {
        // The status is set before the call is cancelled, so the resulting exception in run
        // already sees PAUSE.
        progress.status = Progress.PAUSE
        call?.cancel()
        listeners.forEach { it.onRemove(progress) }
    }
}
