/*
 * Sends one request on an UploadManager's executor and tracks it in a shared Progress. start
 * queues the task as WAITING. run sets LOADING and hooks request.uploadProgress, so each write of
 * the body adds to the progress and notifies the listeners. It then executes the call and converts
 * the response when the request has a converter. Success reports onProgress and then onFinish with
 * the converted value, or null without a converter. A failure reports onError unless cancel has
 * set PAUSE first, and cancel also removes the task by its tag from the tasks of the same manager.
 */
package com.evrovan.teemo.translatepen.cloud.transfer.upload

import com.evrovan.teemo.translatepen.cloud.model.Progress
import com.evrovan.teemo.translatepen.cloud.request.PutRequest
import com.evrovan.teemo.translatepen.cloud.request.Request
import com.evrovan.teemo.translatepen.cloud.transfer.UploadManager
import com.evrovan.teemo.translatepen.cloud.transfer.callback.ProgressListener
import okhttp3.Call

/**
 * One upload: sends the request on the executor of its UploadManager (the silent one when silent)
 * and tells its listeners the progress, the converted answer or the error.
 */
@Suppress("UNCHECKED_CAST")
class UploadTask<T>(val silent: Boolean, val tag: String, val request: Request<T, *>) : Runnable {
    /**
     * Without the flag, the task runs on the normal, non-silent manager.
     */
    constructor(tag: String, request: Request<T, *>) : this(false, tag, request)

    val progress = Progress(tag).also { it.url = request.url }
    /**
     * Typed as Any? so that onFinish can take either the converted T or null.
     */
    private val listeners = ArrayList<ProgressListener<Any?>>()
    @Volatile
    private var call: Call? = null

    fun register(listener: ProgressListener<*>?): UploadTask<T> {
        listener?.let { listeners.add(it as ProgressListener<Any?>) }
        return this
    }

    /**
     * This does not replace earlier listeners; like register, it adds one.
     */
    fun setListener(listener: ProgressListener<*>?): UploadTask<T> = register(listener)

    fun unRegister(listener: ProgressListener<*>) {
        listeners.remove(listener)
    }

    /** Queues the upload unless it is already waiting or running. */
    fun start(): UploadTask<T> {
        // A start while queued or running does nothing; any other status queues the task again.
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return this
        progress.status = Progress.WAITING
        progress.exception = null
        // start and cancel make the same silent choice, so cancel removes the task from the
        // manager it was queued on.
        val manager = if (silent) UploadManager.silentInstance else UploadManager.instance
        manager.getListenerHub().executor.execute(this)
        return this
    }

    override fun run() {
        // A task cancelled before the executor reached it returns without callbacks.
        if (progress.status != Progress.WAITING) return
        progress.status = Progress.LOADING
        // Reset so that a restarted upload counts from zero.
        progress.currentSize = 0
        listeners.forEach { it.onStart(progress) }
        try {
            // The total is known only for a PutRequest, through fileLength; otherwise it is -1.
            progress.totalSize = (request as? PutRequest<*>)?.fileLength() ?: -1L
            // Request wraps the body in a counting body only when this hook is set, so it has to
            // be assigned before getRawCall.
            request.uploadProgress = { count ->
                progress.add(count)
                listeners.forEach { it.onProgress(progress) }
            }
            val raw = request.getRawCall()
            call = raw
            val response = raw.execute()
            // An HTTP status of 400 or more becomes an exception, and the catch below reports it
            // through onError.
            if (response.code() >= 400) {
                response.close()
                throw Exception("response error code:" + response.code())
            }
            val converter = request.getConverter()
            // Without a converter, the response is closed here and the listeners get null; with
            // one, the open response goes to convert.
            if (converter == null) response.close()
            val body = converter?.convert(response)
            progress.fraction = 1f
            progress.status = Progress.FINISH
            listeners.forEach { it.onProgress(progress) }
            listeners.forEach { it.onFinish(body, progress) }
        } catch (e: Throwable) {
            // A throw caused by cancel's call.cancel is not reported, because cancel set PAUSE
            // first.
            if (progress.status == Progress.PAUSE) return
            progress.exception = e
            progress.status = Progress.ERROR
            listeners.forEach { it.onError(progress) }
        }
    }

    /** Stops the upload and takes it out of its manager. */
    fun cancel() {
        // Set before the call is cancelled, so the catch in run already sees PAUSE.
        progress.status = Progress.PAUSE
        call?.cancel()
        (if (silent) UploadManager.silentInstance else UploadManager.instance).getTasks().remove(tag)
        listeners.forEach { it.onRemove(progress) }
    }
}
