/*
 * Wraps a SentenceDao so that every call runs checkOpen() and then the delegate while holding one
 * ReentrantLock per wrapper; the result, whether a list or a nullable sentence, is returned
 * unchanged. Each lock hold spans one call. Separate calls, such as getSentence and then
 * updateSentenceContent, can therefore interleave with other threads.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class LockedSentenceDao(private val sentenceDao: SentenceDao) : SentenceDao {
    override fun getSentencesBySession(sessionId: String?, index: Int): List<Sentence> {
        lock.withLock {
            checkOpen()
            return sentenceDao.getSentencesBySession(sessionId, index)
        }
    }

    override fun getSentencesSince(sessionId: String?, index: Int, time: Long): List<Sentence> {
        lock.withLock {
            checkOpen()
            return sentenceDao.getSentencesSince(sessionId, index, time)
        }
    }

    override fun getSentencesInRange(
        sessionId: String?,
        index: Int,
        start: Long,
        end: Long
    ): List<Sentence> {
        lock.withLock {
            checkOpen()
            return sentenceDao.getSentencesInRange(sessionId, index, start, end)
        }
    }

    override fun insertSentence(session: Sentence) {
        lock.withLock {
            checkOpen()
            sentenceDao.insertSentence(session)
        }
    }

    /**
     * The whole list goes to the delegate in one locked call, so no other call through this
     * wrapper runs between its items.
     */
    override fun insertSentences(list: List<Sentence>) {
        lock.withLock {
            checkOpen()
            sentenceDao.insertSentences(list)
        }
    }

    override fun deleteSentence(session: Sentence) {
        lock.withLock {
            checkOpen()
            sentenceDao.deleteSentence(session)
        }
    }

    override fun deleteSentences(list: List<Sentence>) {
        lock.withLock {
            checkOpen()
            sentenceDao.deleteSentences(list)
        }
    }

    override fun deleteSentencesBySession(sessionId: String?, index: Int) {
        lock.withLock {
            checkOpen()
            sentenceDao.deleteSentencesBySession(sessionId, index)
        }
    }

    override fun getSentencesByGroup(groupId: String?): List<Sentence> {
        lock.withLock {
            checkOpen()
            return sentenceDao.getSentencesByGroup(groupId)
        }
    }

    override fun getSentence(id: String): Sentence? {
        lock.withLock {
            checkOpen()
            return sentenceDao.getSentence(id)
        }
    }

    /**
     * Both arguments are String and are passed by position; id must come first to match the
     * delegate.
     */
    override fun updateSentenceContent(id: String, content: String) {
        lock.withLock {
            checkOpen()
            return sentenceDao.updateSentenceContent(id, content)
        }
    }

    override fun updateMultiResultWord(id: String, multiResultWord: String) {
        lock.withLock {
            checkOpen()
            return sentenceDao.updateMultiResultWord(id, multiResultWord)
        }
    }

    /**
     * sentenceIdList is passed through unchanged; an empty array is forwarded too, with no early
     * return here.
     */
    override fun getSentencesByIds(
        sessionId: String?,
        index: Int,
        sentenceIdList: IntArray
    ): List<Sentence> {
        lock.withLock {
            checkOpen()
            return sentenceDao.getSentencesByIds(sessionId, index, sentenceIdList)
        }
    }

    override fun getSentenceByIndex(sessionId: String?, index: Int, listIndex: Int): Sentence? {
        lock.withLock {
            checkOpen()
            return sentenceDao.getSentenceByIndex(sessionId, index, listIndex)
        }
    }

    override fun getAllSentences(): List<Sentence> {
        lock.withLock {
            checkOpen()
            return sentenceDao.getAllSentences()
        }
    }

    /**
     * Initialized at construction, before any method can use it. Being reentrant, it lets a thread
     * that already holds it take it again.
     */
    private val lock = ReentrantLock()

    override fun addNew(sentence: Sentence) = lock.withLock { checkOpen(); sentenceDao.addNew(sentence) }
    override fun remove(sentence: Sentence) = lock.withLock { checkOpen(); sentenceDao.remove(sentence) }
    /**
     * With an expression body, the inferred return type is the delegate's List<Sentence>, which
     * satisfies the interface.
     */
    override fun getSentencesBySessionId(userId: String?, remoteId: Int) = lock.withLock { checkOpen(); sentenceDao.getSentencesBySessionId(userId, remoteId) }
    /**
     * Takes the same (userId, remoteId) pair as getSentencesBySessionId; a read followed by this
     * remove is two separate lock holds.
     */
    override fun removeBySessionId(userId: String?, remoteId: Int) = lock.withLock { checkOpen(); sentenceDao.removeBySessionId(userId, remoteId) }
}
