/*
 * Wraps an ImageDao so that each of its three methods takes this instance's ReentrantLock, calls
 * checkOpen(), and then forwards to the delegate, returning the delegate's list for lookups.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class SynchronizedImageDao(imageDaoProxy: ImageDao) : ImageDao {

    private val delegate: ImageDao = imageDaoProxy

    private val  lock : ReentrantLock = ReentrantLock()

    override fun insertImages(list: MutableList<Image>) {
        lock.withLock {
            checkOpen()
            delegate.insertImages(list)
        }
    }

    /**
     * The list comes back in the delegate's ascending page order.
     */
    override fun findImagesByCollectionId(collectionId: String): List<Image> {
        lock.withLock {
            checkOpen()
            return delegate.findImagesByCollectionId(collectionId)
        }
    }

    override fun deleteImagesByCollectionId(collection_id: String) {
        lock.withLock {
            checkOpen()
            delegate.deleteImagesByCollectionId(collection_id)
        }
    }

}
