package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Wraps a FileTaskDao so that every method takes this wrapper's ReentrantLock, calls checkOpen(),
 * and forwards to the delegate with the same arguments, returning the same result. Calls are
 * serialized only among threads that share this wrapper; code that holds the delegate directly
 * bypasses the lock. Because the lock is reentrant, a thread that already holds it, for example
 * through nested calls on this wrapper, can take it again without blocking.
 */
class SynchronizedFileTaskDao(fileTaskDao: FileTaskDao) : FileTaskDao {
    private val delegate: FileTaskDao = fileTaskDao
    /**
     * One lock per wrapper instance guards all its methods, so no read overlaps a write made
     * through the same wrapper.
     */
    private val  lock : ReentrantLock = ReentrantLock()
    override fun findAllFileTasks(): List<FileTask> {
        // withLock releases the lock in a finally block, so an exception from checkOpen() or from
        // the delegate still frees it.
        lock.withLock {
            checkOpen()
            // withLock is inline, so this return leaves the method with the delegate's value, and
            // the lock is released on the way out.
            return delegate.findAllFileTasks()
        }
    }

    override fun findFileTasksByDeviceId(deviceId: String?): List<FileTask> {
        lock.withLock {
            checkOpen()
            return delegate.findFileTasksByDeviceId(deviceId)
        }
    }

    override fun findFileTasksByDeviceIdAndRemoteId(deviceId: String?, remoteId: Int): List<FileTask> {
        lock.withLock {
            checkOpen()
            return delegate.findFileTasksByDeviceIdAndRemoteId(deviceId,remoteId)
        }
    }

    /**
     * The parameter is named fileTask here but task in the interface; a named argument resolves
     * against the name in the static type used at the call site.
     */
    override fun insertFileTask(fileTask: FileTask) {
        lock.withLock {
            checkOpen()
            delegate.insertFileTask(fileTask)
        }
    }

    /**
     * The whole list is forwarded in one delegate call, so the lock is taken once for the batch
     * rather than once per task.
     */
    override fun insertFileTasks(list: MutableList<FileTask>) {
        lock.withLock {
            checkOpen()
            delegate.insertFileTasks(list)
        }
    }

    override fun deleteFileTask(fileTask: FileTask) {
        lock.withLock {
            checkOpen()
            delegate.deleteFileTask(fileTask)
        }
    }

    override fun updateFileTask(fileTask: FileTask) {
        lock.withLock {
            checkOpen()
            delegate.updateFileTask(fileTask)
        }
    }

    override fun deleteFileTasksByDeviceIdAndRemoteId(deviceId: String?, remoteId: Int) {
        lock.withLock {
            checkOpen()
            delegate.deleteFileTasksByDeviceIdAndRemoteId(deviceId, remoteId)
        }
    }

    override fun updateTaskStatus(deviceId: String?, remoteId: Int, page: Int, status: Int) {
        lock.withLock {
            checkOpen()
            delegate.updateTaskStatus(deviceId,remoteId,page,status)
        }
    }


    override fun updateRecognizeProgress(deviceId: String?, remoteId: Int, page: Int, recognize_progress: Int) {
        lock.withLock {
            checkOpen()
            delegate.updateRecognizeProgress(deviceId,remoteId,page,recognize_progress)
        }
    }

    /**
     * Returns the delegate's nullable result, so null still means there is no task on that page.
     */
    override fun findFileTask(deviceId: String?, remoteId: Int, page: Int): FileTask? {
        lock.withLock {
            checkOpen()
            return delegate.findFileTask(deviceId,remoteId,page)
        }
    }

    /**
     * Overrides the four-argument, page-level updateSyncStatus; the three-argument overload
     * appears further down.
     */
    override fun updateSyncStatus(deviceId: String?, remoteId: Int, page: Int, state: SyncStatus) {
        lock.withLock {
            checkOpen()
            delegate.updateSyncStatus(deviceId,remoteId,page,state)

        }
    }

    override fun updateFrontStatus(deviceId: String?, remoteId: Int, page: Int, state: FrontStatus) {
        lock.withLock {
            checkOpen()
            delegate.updateFrontStatus(deviceId,remoteId,page,state)

        }
    }

    override fun updateSyncAndRecognizeStatus(deviceId: String?, remoteId: Int, page: Int, state: SyncStatus, recognizeStatus: RecognizeStatus) {
        lock.withLock {
            checkOpen()
            delegate.updateSyncAndRecognizeStatus(deviceId,remoteId,page,state,recognizeStatus)

        }
    }

    override fun updateSyncAndFrontStatus(deviceId: String?, remoteId: Int, page: Int, state: SyncStatus, frontStatus: FrontStatus) {
        lock.withLock {
            checkOpen()
            delegate.updateSyncAndFrontStatus(deviceId,remoteId,page,state,frontStatus)

        }
    }

    /**
     * These expression-bodied overrides infer their return types from withLock, which returns the
     * block's last value, so each one returns exactly what the delegate returns.
     */
    override fun addNew(task: FileTask) = lock.withLock { checkOpen(); delegate.addNew(task) }
    override fun remove(task: FileTask) = lock.withLock { checkOpen(); delegate.remove(task) }
    override fun save(task: FileTask) = lock.withLock { checkOpen(); delegate.save(task) }
    override fun getBySessionId(userId: String?, sessionId: Int) = lock.withLock { checkOpen(); delegate.getBySessionId(userId, sessionId) }
    override fun getFileTask(userId: String?, sessionId: Int, fileId: Int) = lock.withLock { checkOpen(); delegate.getFileTask(userId, sessionId, fileId) }
    override fun getSyncedFiles(userId: String?, sessionId: Int) = lock.withLock { checkOpen(); delegate.getSyncedFiles(userId, sessionId) }
    override fun getAllExistedFileTask() = lock.withLock { checkOpen(); delegate.getAllExistedFileTask() }
    override fun removeBySessionId(userId: String?, sessionId: Int) = lock.withLock { checkOpen(); delegate.removeBySessionId(userId, sessionId) }
    /**
     * Forwards to the session-level overload, not the page-level one above, because the argument
     * count differs.
     */
    override fun updateSyncStatus(userId: String?, sessionId: Int, status: SyncStatus) = lock.withLock { checkOpen(); delegate.updateSyncStatus(userId, sessionId, status) }
    override fun updateDuration(userId: String?, sessionId: Int, fileId: Int, duration: Int) = lock.withLock { checkOpen(); delegate.updateDuration(userId, sessionId, fileId, duration) }
    override fun updateSyncStatusAndRecogined(userId: String?, sessionId: Int, fileId: Int, syncStatus: SyncStatus, recognizeStatus: RecognizeStatus) =
            lock.withLock { checkOpen(); delegate.updateSyncStatusAndRecogined(userId, sessionId, fileId, syncStatus, recognizeStatus) }
    override fun updateSyncStatusAndFrontStatus(userId: String?, sessionId: Int, fileId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus) =
            lock.withLock { checkOpen(); delegate.updateSyncStatusAndFrontStatus(userId, sessionId, fileId, syncStatus, frontStatus) }
    override fun updateWave(userId: String?, sessionId: Int, wave: ByteArray?) = lock.withLock { checkOpen(); delegate.updateWave(userId, sessionId, wave) }
}
