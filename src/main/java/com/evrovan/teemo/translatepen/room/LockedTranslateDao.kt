/*
 * Serializes TranslateDao access through one ReentrantLock per wrapper: plain queries and writes
 * take the lock, call checkOpen and forward. The two observe methods instead return live data
 * whose compute step takes the same lock. On its first run that step registers a weak invalidation
 * observer for the Translate table of the given RoomDatabase, then queries through this wrapper's
 * own locked methods. The getLive methods forward straight to the wrapped DAO without the lock or
 * checkOpen.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.InvalidationTracker
import android.arch.persistence.room.RoomDatabase
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// Runs every call of the wrapped TranslateDao under one lock.
class LockedTranslateDao(private val translateDao: TranslateDao, private val __db:RoomDatabase) : TranslateDao {

    /**
     * One lock per wrapper instance, shared by the direct calls and by every live data object it
     * creates.
     */
    private val lock = ReentrantLock()

    override fun getAllTranslates(): List<Translate> {
        lock.withLock {
            checkOpen()
            return translateDao.getAllTranslates()
        }
    }

    override fun getTranslates(sessionId: String?): List<Translate> {
        lock.withLock {
            checkOpen()
            return translateDao.getTranslates(sessionId)
        }
    }

    override fun getTranslatesSince(sessionId: String?, ts: Long): List<Translate> {
        lock.withLock {
            checkOpen()
            return translateDao.getTranslatesSince(sessionId,ts)
        }
    }

    /**
     * This method itself runs no query and registers nothing; both happen inside compute.
     */
    override fun observeTranslatesSince(sessionId: String?, ts: Long): LiveData<List<Translate>> {

        return object : ComputedLiveData<List<Translate>>() {
            /**
             * Stays null until the first compute, which is the only point where registration
             * happens. This field is also the strong reference that keeps the weakly registered
             * observer alive.
             */
            private var observer: InvalidationTracker.Observer? = null

            override fun compute(): List<Translate> {
                return computeLocked()
            }

            protected fun computeLocked(): List<Translate> {
                // The query called inside takes the same lock again, which the ReentrantLock
                // allows for the thread that holds it.
                lock.withLock {
                    return queryTranslates()
                }
            }


            private fun queryTranslates(): List<Translate> {
                // Registers once so changes to the "Translate" table recompute the live data
                if (observer == null) {
                    observer = object : InvalidationTracker.Observer("Translate") {
                        override fun onInvalidated(tables: Set<String>) {
                            // Any change reported for the Translate table calls invalidate() on
                            // the enclosing live data.
                            invalidate()
                        }
                    }

                    // A weak registration lets the tracker drop the observer once nothing else
                    // references it; the observer field supplies that reference for as long as
                    // this live data object lives.
                    __db.invalidationTracker.addWeakObserver(observer!!)
                }
                return getTranslatesBefore(sessionId, ts)
            }
        }.liveData

    }

    override fun getTranslatesBefore(sessionId: String?, ts: Long): List<Translate> {
        lock.withLock {
            checkOpen()
            return translateDao.getTranslatesBefore(sessionId, ts)
        }
    }

    override fun observeTranslates(sessionId: String?, ts: Long): LiveData<List<Translate>> {
        return object : ComputedLiveData<List<Translate>>() {
            /**
             * Same setup as in observeTranslatesSince: the observer is registered on the first
             * compute and kept alive by this field.
             */
            private var observer: InvalidationTracker.Observer? = null

            override fun compute(): List<Translate> {
                return computeLocked()
            }

            protected fun computeLocked(): List<Translate> {

                lock.withLock {
                    return queryTranslates()
                }

            }

            private fun queryTranslates(): List<Translate> {
                // Registers once so changes to the "Translate" table recompute the live data
                if (observer == null) {
                    observer = object : InvalidationTracker.Observer("Translate") {
                        override fun onInvalidated(tables: Set<String>) {
                            invalidate()
                        }
                    }

                    __db.invalidationTracker.addWeakObserver(observer!!)
                }

                return getTranslatesSince(sessionId, ts)
            }
        }.liveData
    }

    /**
     * The whole list goes through one wrapped call while the lock is held.
     */
    override fun insertTranslates(translates: List<Translate>) {
        lock.withLock {
            checkOpen()
            translateDao.insertTranslates(translates)
        }
    }

    override fun getTranslate(sessionId: String?, index: Int): Translate {
        lock.withLock {
            checkOpen()
            return translateDao.getTranslate(sessionId, index)
        }
    }

    override fun insertTranslate(translate: Translate) {
        lock.withLock {
            checkOpen()
            translateDao.insertTranslate(translate)
        }
    }

    /**
     * Update and delete hold the lock only for the single wrapped call; nothing spans several
     * calls.
     */
    override fun updateTranslate(translate: Translate) {
        lock.withLock {
            checkOpen()
            translateDao.updateTranslate(translate)
        }
    }

    override fun deleteTranslate(translate: Translate) {
        lock.withLock {
            checkOpen()
            translateDao.deleteTranslate(translate)
        }
    }

    /**
     * These one-line overrides keep the same lock-then-checkOpen order as the block-bodied ones.
     */
    override fun getAllExistedTranslate(): List<Translate> = lock.withLock { checkOpen(); translateDao.getAllExistedTranslate() }
    override fun update(translate: Translate) = lock.withLock { checkOpen(); translateDao.update(translate) }
    override fun updateExistedDatabase(id: String, userId: String?) = lock.withLock { checkOpen(); translateDao.updateExistedDatabase(id, userId) }
    override fun addNew(translate: Translate) = lock.withLock { checkOpen(); translateDao.addNew(translate) }
    override fun remove(translate: Translate) = lock.withLock { checkOpen(); translateDao.remove(translate) }
    /**
     * Forwarded without the lock or checkOpen, as are getLiveByIdOrTime and getLiveBySessionId
     * below.
     */
    override fun getLiveAllTranslate(userId: String?) = translateDao.getLiveAllTranslate(userId)
    override fun getBySessionId(userId: String?, id: Long): List<Translate> = lock.withLock { checkOpen(); translateDao.getBySessionId(userId, id) }
    override fun getRemoteIdsBySessionId(userId: String?, id: Long): List<Int> = lock.withLock { checkOpen(); translateDao.getRemoteIdsBySessionId(userId, id) }
    override fun getLiveByIdOrTime(userId: String?, id: Long, time: Long) = translateDao.getLiveByIdOrTime(userId, id, time)
    override fun getLiveBySessionId(userId: String?, id: Long) = translateDao.getLiveBySessionId(userId, id)
}
