/*
 * Forwards getAllHistory and insertHistory to the wrapped UserHisDao, each under this wrapper's
 * own ReentrantLock after checkOpen, so the two never overlap on one wrapper.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// Runs every call of the wrapped UserHisDao under one lock.
class LockedUserHisDao(private val userHisDao: UserHisDao) : UserHisDao {

    private val lock = ReentrantLock()

    override fun getAllHistory(): List<UserHis> {
        lock.withLock {
            checkOpen()
            return userHisDao.getAllHistory()
        }
    }

    override fun insertHistory(userHis: UserHis) {
        lock.withLock {
            checkOpen()
            userHisDao.insertHistory(userHis)
        }
    }
}
