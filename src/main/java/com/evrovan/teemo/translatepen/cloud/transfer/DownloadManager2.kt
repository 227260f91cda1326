/*
 * Process-wide registry of download task builders keyed by string tag, next to a TaskQueue whose
 * executor carries the all-tasks-ended listeners. createTask looks up the shared tasks map first,
 * so every caller using the same tag gets the same builder. cancelByIds matches ids against the
 * keys, unregisters the matching builders, and only then cancels them. Creating the single
 * instance also creates the download folder under external storage. getTasks hands out the live
 * map, so code outside this class can add or remove entries directly.
 */
package com.evrovan.teemo.translatepen.cloud.transfer

import android.os.Environment
import com.evrovan.teemo.translatepen.cloud.transfer.task.listener.AllTaskEndListener
import com.evrovan.teemo.translatepen.cloud.io.FileUtils2
import com.evrovan.teemo.translatepen.cloud.request.Request
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTaskBuilder
import com.evrovan.teemo.translatepen.cloud.transfer.download.TaskQueue
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class DownloadManager2 private constructor() {
    private val taskQueue: TaskQueue = TaskQueue()
    private val tasks: ConcurrentHashMap<String, DownloadTaskBuilder> = ConcurrentHashMap()
    /**
     * Built as the external storage root plus "download" and a trailing separator, so a file name
     * can be appended directly. For example, root /storage/emulated/0 gives
     * /storage/emulated/0/download/.
     */
    private val downloadDir: String = Environment.getExternalStorageDirectory().toString() + File.separator + "download" + File.separator

    init {
        FileUtils2.createFolder(downloadDir)
    }


    fun getTaskQueue(): TaskQueue = taskQueue

    // Removes and cancels every task whose key contains one of the given ids
    fun cancelByIds(ids: ArrayList<Long>) {
        val dtValues = arrayListOf<DownloadTaskBuilder>()
        val dkeys = arrayListOf<String>()
        for (entry in tasks.entries) {
            for (id in ids) {
                // The lookarounds require the id to stand as a whole digit run. Id 12 matches
                // "dl_12" or "12_voice" but not "dl_123" or "112".
                if (Regex("(?<!\\d)" + Regex.escape(id.toString()) + "(?!\\d)").containsMatchIn(entry.key)) {
                    dtValues.add(entry.value)
                    dkeys.add(entry.key)
                    break
                }
            }
        }

        // Keys leave the map before any cancel call, so a createTask for the same tag from then on
        // builds a new builder instead of returning the cancelled one.
        dkeys.forEach {
            tasks.remove(it)
        }

        dtValues.forEach {
            it.cancel()
        }
    }

    fun getDownloadDir(): String {
        return downloadDir
    }

    /**
     * Returns the live map itself, not a copy, so writes change the manager's state.
     */
    fun getTasks(): MutableMap<String, DownloadTaskBuilder> {
        return tasks
    }

    fun getTask(tag: String): DownloadTaskBuilder? {
        return tasks[tag]
    }

    fun removeTask(tag: String): DownloadTaskBuilder? {
        return tasks.remove(tag)
    }

    fun addOnAllTaskEndListener(listener: AllTaskEndListener) {
        taskQueue.executor.addOnAllTaskEndListener(listener)
    }

    fun removeOnAllTaskEndListener(listener: AllTaskEndListener) {
        taskQueue.executor.removeOnAllTaskEndListener(listener)
    }

    companion object {
        /**
         * The first call builds the instance, and its init creates the download folder. Every
         * later call returns that same instance.
         */
        fun getInstance(): DownloadManager2 {
            if (instance == null) {
                instance = DownloadManager2()
            }
            return instance!!
        }

        private var instance: DownloadManager2? = null

        fun createTask(tag: String, request: Request<File, *>) : DownloadTaskBuilder {
            val tasks = getInstance().getTasks()
            // When a builder is already registered for this tag, it is returned and the request
            // argument is ignored. Otherwise a new builder is stored under the tag.
            return tasks[tag] ?: let {
                DownloadTaskBuilder(tag, request).also { tasks[tag] = it }
            }
        }
    }
}
