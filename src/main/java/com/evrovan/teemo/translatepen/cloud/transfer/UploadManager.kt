/*
 * Keeps two independent upload registries, instance and silentInstance. Each has its own tag-keyed
 * UploadTask map and its own TaskListenerHub, whose executor holds the all-tasks-ended listeners.
 * createUpload puts a new task into instance, and createSilentUpload puts one built with a true
 * flag into silentInstance. Either one replaces any task already stored under that tag. Lookups go
 * by exact tag, by substring in findTask, or by whole-number id in cancelByIds.
 */
package com.evrovan.teemo.translatepen.cloud.transfer

import com.evrovan.teemo.translatepen.cloud.transfer.task.listener.AllTaskEndListener
import com.evrovan.teemo.translatepen.cloud.transfer.upload.TaskListenerHub
import com.evrovan.teemo.translatepen.cloud.transfer.upload.UploadTask
import com.evrovan.teemo.translatepen.cloud.request.Request
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

class UploadManager private constructor() {
    private val tasks: ConcurrentHashMap<String, UploadTask<*>> = ConcurrentHashMap<String, UploadTask<*>>()
    private val listenerHub = TaskListenerHub()

    fun getTasks() = tasks

    fun getListenerHub() = listenerHub

    /**
     * Matches by substring, so key "12" also finds "up_123". When several keys match, the first
     * one met while iterating the ConcurrentHashMap is returned, and that order is not defined.
     */
    fun findTask(key: String): UploadTask<*>? {
        tasks.forEach {
            if (it.key.contains(key)) {
                return it.value
            }
        }
        return null
    }

    fun getTask(tag: String): UploadTask<*>? {
        return tasks[tag]
    }

    // Removes and cancels every task whose key contains one of the given ids
    fun cancelByIds(ids: ArrayList<Long>) {
        val utValues = arrayListOf<UploadTask<*>>()
        val ukeys = arrayListOf<String>()
        for (entry in tasks.entries) {
            for (id in ids) {
                // Matches only a whole digit run. Id 7 matches "up_7_a" but not "up_17" or
                // "up_70".
                if (Regex("(?<!\\d)" + Regex.escape(id.toString()) + "(?!\\d)").containsMatchIn(entry.key)) {
                    utValues.add(entry.value)
                    ukeys.add(entry.key)
                    break
                }
            }
        }
        // Entries are unregistered before cancel runs, so a later getTask with the same tag
        // returns null.
        ukeys.forEach { tasks.remove(it) }
        utValues.forEach {
            it.cancel()
        }
    }


    fun addOnAllTaskEndListener(listener: AllTaskEndListener) {
        listenerHub.executor.addOnAllTaskEndListener(listener)
    }


    fun removeOnAllTaskEndListener(listener: AllTaskEndListener) {
        listenerHub.executor.removeOnAllTaskEndListener(listener)
    }

    companion object {
        /**
         * Created once on first access, with initialization guarded by a lock.
         */
        val instance: UploadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadManager()
        }

        val silentInstance: UploadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadManager()
        }

        fun <T> createUpload(tag: String, request: Request<T, *>): UploadTask<T> {
            val tasks = com.evrovan.teemo.translatepen.cloud.transfer.UploadManager.Companion.instance.getTasks()
            val task = UploadTask<T>(tag, request)
            // A task already stored under this tag is overwritten in the map and is not cancelled
            // here.
            tasks[tag] = task
            return task
        }

        fun <T> createSilentUpload(tag: String, request: Request<T, *>): UploadTask<T> {
            val tasks = com.evrovan.teemo.translatepen.cloud.transfer.UploadManager.Companion.silentInstance.getTasks()
            // The true argument is the only difference from createUpload. The task is registered
            // in silentInstance's map, not in instance's.
            val task = UploadTask<T>(true, tag, request)
            tasks[tag] = task
            return task
        }
    }

}
