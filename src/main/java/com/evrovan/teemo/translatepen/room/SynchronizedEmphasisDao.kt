package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Wraps an EmphasisDao so that each call runs under this instance's ReentrantLock and calls
 * checkOpen() before forwarding to the delegate. Calls made through other instances, or straight
 * to the delegate, do not take this lock.
 */
class SynchronizedEmphasisDao(emphasisDao: EmphasisDao) : EmphasisDao {
    private val delegate: EmphasisDao = emphasisDao
    private val  lock : ReentrantLock = ReentrantLock()
    override fun insertEmphases(list: List<Emphasis>) {
        lock.withLock {
            checkOpen()
            delegate.insertEmphases(list)
        }
    }

    override fun queryEmphases(recordId: String): List<Emphasis> {
        lock.withLock {
            checkOpen()
            return delegate.queryEmphases(recordId)
        }
    }

    override fun deleteEmphases(recordId: String) {
        lock.withLock {
            checkOpen()
            delegate.deleteEmphases(recordId)
        }
    }

}
