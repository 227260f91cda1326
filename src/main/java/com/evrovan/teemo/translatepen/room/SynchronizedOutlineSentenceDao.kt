/*
 * Wraps an OutlineSentenceDao so that each method takes this instance's ReentrantLock, calls
 * checkOpen(), and forwards to the delegate. The lock is held for one call at a time, so a
 * deleteSentences followed by insertSentences from one thread can interleave with other threads'
 * calls.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SynchronizedOutlineSentenceDao(outlineSentenceDao: OutlineSentenceDao) : OutlineSentenceDao {

    private val delegate: OutlineSentenceDao = outlineSentenceDao

    private val  lock : ReentrantLock = ReentrantLock()

    override fun insertSentences(list: MutableList<OutlineSentence>) {
        lock.withLock {
            checkOpen()
            delegate.insertSentences(list)
        }
    }
    
    override fun findSentences(userId: String?, deviceId: String, outlineId: Int): MutableList<OutlineSentence>? {
        lock.withLock {
            checkOpen()
            return delegate.findSentences(userId,deviceId, outlineId)
        }
    }

    /**
     * Passes page as the fourth argument, which fills the delegate's :arg3 placeholder.
     */
    override fun findSentencesPage(userId: String?, deviceId: String, outlineId: Int, page:Int): MutableList<OutlineSentence>? {
        lock.withLock {
            checkOpen()
            return delegate.findSentencesPage(userId, deviceId, outlineId , page)
        }
    }


    override fun insertSentence(outlineSentence: OutlineSentence) {
        lock.withLock {
            checkOpen()
            delegate.insertSentence(outlineSentence)
        }
    }

    /**
     * Removes every sentence of one outline in a single delegate call made under the lock.
     */
    override fun deleteSentences(userId: String?, deviceId: String, outlineId: Int) {
        lock.withLock {
            checkOpen()
            delegate.deleteSentences(userId,deviceId,outlineId)
        }
    }

}
