/*
 * Forwards the one search delete to a SearchDao under this wrapper's ReentrantLock, calling
 * checkOpen() first inside the lock.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LockedSearchDao(private val searchDao: SearchDao) : SearchDao {
    override fun deleteSearchRecord(sessionId: String?, index: Int) {
        lock.withLock {
            checkOpen()
            searchDao.deleteSearchRecord(sessionId, index)
        }
    }

    private val lock = ReentrantLock()
}
