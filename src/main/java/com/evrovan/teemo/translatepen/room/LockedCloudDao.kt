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
     * Declared after the methods but still initialized in the constructor, so it is set before any
     * method can run. Per instance: other wrappers use other locks.
     */
    private val lock = ReentrantLock()
}
