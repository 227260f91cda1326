/*
 * Wraps a MemoDao so that each method takes this instance's ReentrantLock, calls checkOpen(), and
 * forwards to the delegate with the same arguments. Each call locks on its own, so a caller that
 * checks countMemosByMemoId and then inserts can still interleave with another thread between
 * those two calls.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SynchronizedMemoDao(memoDao: MemoDao) : MemoDao {
    private val delegate: MemoDao = memoDao
    private val  lock : ReentrantLock = ReentrantLock()
    override fun findMemosByUserId(userId: String): List<Memo> {
        lock.withLock {
            checkOpen()
            return delegate.findMemosByUserId(userId)
        }
    }

    override fun insertMemo(memo: Memo) {
        lock.withLock {
            checkOpen()
            delegate.insertMemo(memo)
        }
    }

    override fun updateMemoContent(userId: String?, memo_id: String, content: String) {
        lock.withLock {
            checkOpen()
            delegate.updateMemoContent(userId,memo_id,content)
        }
    }

    override fun updateMemoStatus(userId: String?, memo_id: String, status: Int) {
        lock.withLock {
            checkOpen()
            delegate.updateMemoStatus(userId,memo_id,status)
        }
    }

    override fun countMemosByMemoId(userId: String?, memo_id: String): Int {
        lock.withLock {
            checkOpen()
            return delegate.countMemosByMemoId(userId,memo_id)
        }
    }

    override fun findMemoIdsByUserId(userId: String): List<Int> {
        lock.withLock {
            checkOpen()
            return delegate.findMemoIdsByUserId(userId)
        }
    }

    /**
     * index still acts as an SQL offset: 0 is the most recently edited live memo, and null comes
     * back once the index passes the end.
     */
    override fun findMemoByIndex(userId: String?, index: Int): Memo? {
        lock.withLock {
            checkOpen()
            return delegate.findMemoByIndex(userId,index)
        }
    }

    override fun updateMemoTitle(userId: String?, memo_id: String, title: String) {
        lock.withLock {
            checkOpen()
            delegate.updateMemoTitle(userId, memo_id, title)
        }
    }

    /**
     * Forwards to a status update, so the memo row stays in the table with status -1.
     */
    override fun deleteMemoById(id: Int) {
        lock.withLock {
            checkOpen()
            delegate.deleteMemoById(id)
        }
    }

    override fun updateMemoLastEditTime(userId: String?, memo_id: String, last_edit_time: String) {
        lock.withLock {
            checkOpen()
            delegate.updateMemoLastEditTime(userId,memo_id,last_edit_time)
        }
    }

    /**
     * Matches by memo_id alone, with no user filter, unlike the user-scoped updates above.
     */
    override fun deleteMemo(memoId: String) {
        lock.withLock {
            checkOpen()
            delegate.deleteMemo(memoId)
        }
    }

    override fun findMemoTitle(userId: String?, index: Int): String? {
        lock.withLock {
            checkOpen()
            return  delegate.findMemoTitle(userId,index)
        }
    }
}
