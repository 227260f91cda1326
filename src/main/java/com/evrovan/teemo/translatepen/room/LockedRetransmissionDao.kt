/*
 * Wraps a RetransmissionDao so that each call runs checkOpen() and then the delegate while holding
 * the wrapper's own ReentrantLock, one call at a time per wrapper. The lock covers only the single
 * call, so a read of retransmissions followed by a delete is not atomic.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LockedRetransmissionDao(private val retransmissionDao: RetransmissionDao) : RetransmissionDao {
    override fun getRetransmissions(sessionId: String?, index: Int): List<Retransmission> {
        lock.withLock {
            checkOpen()
            return retransmissionDao.getRetransmissions(sessionId, index)
        }
    }

    override fun getRetransmissionsByRange(
        sessionId: String?,
        start: Int,
        end: Int
    ): List<Retransmission> {
        lock.withLock {
            checkOpen()
            return retransmissionDao.getRetransmissionsByRange(sessionId, start, end)
        }
    }

    override fun insertRetransmission(item: Retransmission) {
        lock.withLock {
            checkOpen()
            retransmissionDao.insertRetransmission(item)
        }
    }

    override fun deleteRetransmission(item: Retransmission) {
        lock.withLock {
            checkOpen()
            retransmissionDao.deleteRetransmission(item)
        }
    }

    override fun deleteRetransmissions(sessionId: String?, index: Int) {
        lock.withLock {
            checkOpen()
            retransmissionDao.deleteRetransmissions(sessionId, index)
        }
    }

    override fun getAllRetransmissions(): List<Retransmission> {
        lock.withLock {
            checkOpen()
            return retransmissionDao.getAllRetransmissions()
        }
    }

    override fun getRetransmissionsBySession(sessionId: String?): List<Retransmission> {
        lock.withLock {
            checkOpen()
            return retransmissionDao.getRetransmissionsBySession(sessionId)
        }
    }

    /**
     * Created together with the wrapper, so it exists before any method is called; each wrapper
     * instance has its own lock.
     */
    private val lock = ReentrantLock()

    override fun addNew(item: Retransmission) = lock.withLock { checkOpen(); retransmissionDao.addNew(item) }
    override fun remove(item: Retransmission) = lock.withLock { checkOpen(); retransmissionDao.remove(item) }
    override fun removeBySessionId(userId: String?, sessionId: Int) = lock.withLock { checkOpen(); retransmissionDao.removeBySessionId(userId, sessionId) }
    /**
     * Overloads getRetransmissions(sessionId, index). Passing three arguments selects this
     * (userId, sessionId, fileId) form, whose sessionId is an Int rather than a String.
     */
    override fun getRetransmissions(userId: String?, sessionId: Int, fileId: Int) = lock.withLock { checkOpen(); retransmissionDao.getRetransmissions(userId, sessionId, fileId) }
    /**
     * Returns the delegate's list as withLock's result; the method takes no userId, so it filters
     * by nothing.
     */
    override fun getAllExistedRetransmission() = lock.withLock { checkOpen(); retransmissionDao.getAllExistedRetransmission() }
}
