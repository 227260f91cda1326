/*
 * Makes CloudDao calls mutually exclusive per wrapper: every override takes this instance's
 * ReentrantLock, calls checkOpen, forwards its arguments unchanged and returns the wrapped result.
 * The lock belongs to the wrapper, so two wrappers around one CloudDao do not exclude each other.
 * A thread that already holds the lock may take it again.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// Runs every call of the wrapped CloudDao under one lock.
class LockedCloudDao(private val cloudDao: CloudDao): CloudDao {
    override fun getCloud(userId: String?, id: Int): Cloud? {
        lock.withLock {
            checkOpen()
            return cloudDao.getCloud(userId, id)
        }
    }

    override fun getClouds(userId: String?): List<Cloud> {
        lock.withLock {
            checkOpen()
            return cloudDao.getClouds(userId)
        }
    }

    override fun insertCloud(cloud: Cloud) {
        lock.withLock {
            checkOpen()
            // Returns the Unit of the wrapped insert; the return only ends the locked block.
            return cloudDao.insertCloud(cloud)
        }

    }

    override fun deleteClouds(userId: Int) {
        lock.withLock {
            checkOpen()
            return cloudDao.deleteClouds(userId)
        }
    }

    override fun deleteCloud(cloud: Cloud) {
        lock.withLock {
            checkOpen()
            return cloudDao.deleteCloud(cloud)
        }
    }

    /**
     * Declared below the methods but initialized in the constructor, so it exists before any call
     * can reach it.
     */
    private val lock = ReentrantLock()

    /**
     * These expression-bodied overrides take their return types from the wrapped calls and follow
     * the same lock-then-checkOpen order as the block-bodied ones above.
     */
    override fun addNew(cloud: Cloud) = lock.withLock { checkOpen(); cloudDao.addNew(cloud) }
    override fun remove(cloud: Cloud) = lock.withLock { checkOpen(); cloudDao.remove(cloud) }
    override fun save(cloud: Cloud) = lock.withLock { checkOpen(); cloudDao.save(cloud) }
    override fun updateMetadata(userId: String?, remoteId: Int, metadata: String?) = lock.withLock { checkOpen(); cloudDao.updateMetadata(userId, remoteId, metadata) }
    override fun getBySessionId(userId: String?, remoteId: Int) = lock.withLock { checkOpen(); cloudDao.getBySessionId(userId, remoteId) }
    override fun getBySessionIdAndUserId(remoteId: Int, userId: String?) = lock.withLock { checkOpen(); cloudDao.getBySessionIdAndUserId(remoteId, userId) }
    override fun getById(userId: String?, id: Long) = lock.withLock { checkOpen(); cloudDao.getById(userId, id) }
    override fun getAllCloud(userId: String?) = lock.withLock { checkOpen(); cloudDao.getAllCloud(userId) }
    override fun getMoreCloud(remoteId: Int, pageSize: Int, userId: String?) = lock.withLock { checkOpen(); cloudDao.getMoreCloud(remoteId, pageSize, userId) }
}
