/*
 * Wraps an OutlineDao so that each method takes this instance's ReentrantLock, calls checkOpen(),
 * and forwards to the delegate, returning its result unchanged. Arguments are passed in exactly
 * the order the interface declares, which matters because the delegate's queries bind values by
 * position.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SynchronizedOutlineDao (outlineDao: OutlineDao) : OutlineDao {

    private val delegate: OutlineDao = outlineDao

    private val  lock : ReentrantLock = ReentrantLock()
    override fun insertOutlines(list: MutableList<Outline>) {
        lock.withLock {
            checkOpen()
            delegate.insertOutlines(list)
        }
    }

    override fun findOutlinesByDevice(userId: String?, deviceId: String, remoteId: Int): List<Outline>? {
        lock.withLock {
            checkOpen()
            return delegate.findOutlinesByDevice(userId,deviceId, remoteId)
        }
    }

    override fun updateOutlineLabel(deviceId: String?, remoteId: Int, outlineId: Int, label: String) {
        lock.withLock {
            checkOpen()
            delegate.updateOutlineLabel(deviceId,remoteId,outlineId, label)
        }
    }

    override fun findOutline(deviceId: String?, remoteId: Int, outlineId: Int): Outline? {
        lock.withLock {
            checkOpen()
            return delegate.findOutline(deviceId,remoteId,outlineId)
        }
    }

    override fun findLabels(userId: String?): List<String> {
        lock.withLock {
            checkOpen()
            return delegate.findLabels(userId)
        }
    }

    /**
     * Takes remoteId before deviceId, the reverse of findOutlinesByDevice; a call with the two
     * swapped fails to compile because one is an Int and the other a String.
     */
    override fun findOutlineByDevice(userId: String?, remoteId: Int, deviceId: String, outlineId: Int): Outline? {
        lock.withLock {
            checkOpen()
            return delegate.findOutlineByDevice(userId, remoteId,deviceId, outlineId)
        }
    }

    override fun insertOutline(outline: Outline) {
        lock.withLock {
            checkOpen()
            delegate.insertOutline(outline)
        }
    }

    override fun deleteOutlines(userId: String?, deviceId: String, remoteId: Int) {
        lock.withLock {
            checkOpen()
            delegate.deleteOutlines(userId,deviceId,remoteId)
        }
    }

    override fun deleteOutline(outline: Outline) = lock.withLock { checkOpen(); delegate.deleteOutline(outline) }
}
