/*
 * Gives access to DownloadManager2's task map. request creates a task builder under a tag, and
 * removeAll cancels every task, then empties the map.
 */
package com.evrovan.teemo.translatepen.cloud.manager

import com.evrovan.teemo.translatepen.cloud.request.Request
import com.evrovan.teemo.translatepen.cloud.transfer.DownloadManager2
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTaskBuilder
import java.io.File

/** The downloads of DownloadManager2, reached by tag. */
class OkDownload private constructor() {
    /** Cancels and forgets every download. */
    fun removeAll() {
        val tasks = DownloadManager2.getInstance().getTasks()
        // Cancelling works on a copy of the values, so the loop never walks the live map while
        // cancel runs.
        ArrayList(tasks.values).forEach { it.cancel() }
        tasks.clear()
    }

    companion object {
        @get:JvmName("instance")
        private val instance by lazy { OkDownload() }

        @JvmStatic
        fun getInstance(): OkDownload = instance

        /**
         * The tag keys the new task in DownloadManager2.
         */
        @JvmStatic
        fun request(tag: String, request: Request<File, *>): DownloadTaskBuilder = DownloadManager2.createTask(tag, request)
    }
}
