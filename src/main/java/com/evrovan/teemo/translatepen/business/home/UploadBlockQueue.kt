/*
 * A worker thread that passes queued elements to a callback one at a time, pausing after each
 * until notifyNext signals or 15 seconds pass. Producers call add; once the thread is started, run
 * takes from an unbounded blocking queue, calls the callback while holding the lock, then awaits
 * the condition. The lock and condition are shared only between run and notifyNext. quit clears
 * pending elements, sets the stop flag and signals; the flag is checked only between elements.
 */
package com.evrovan.teemo.translatepen.business.home

import com.evrovan.teemo.k.util.d
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class UploadBlockQueue<T>(private val callback: UploadQueueCallback<T>) : Thread() {

    private val queue: BlockingQueue<T> = LinkedBlockingDeque()
    private var mQuit = false
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    /**
     * 过期
     */
    private val expired = 15L

    interface UploadQueueCallback<in T> {
        fun call(element: T?)
    }

    override fun run() {
        while (!mQuit) {
            this@UploadBlockQueue.d("UploadBlockQueue pre $lock")
            // Blocks until an element is added, without holding the lock, so notifyNext and quit
            // never wait on it; take() never yields null here.
            val element = try { queue.take() } catch (ie: InterruptedException) { ie.printStackTrace(); continue }
            lock.lock()
            try {

                callback.call(element)

                // await releases the lock while waiting, which lets notifyNext acquire it and
                // signal; it returns on that signal or once expired seconds pass.
                condition.await(expired, TimeUnit.SECONDS)

            } catch (e: InterruptedException) {
                e.printStackTrace()
            } finally {
                lock.unlock()
                this@UploadBlockQueue.d("UploadBlockQueue Post $lock")
            }

        }
    }

    fun add(element: T) {
        queue.add(element)
    }

    fun clear() {
        queue.clear()
    }

    fun quit() {
        queue.clear()
        mQuit = true
        notifyNext()
    }

    fun size(): Int {
        return queue.size
    }


    fun notifyNext() {
        this@UploadBlockQueue.d("UploadBlockQueue notifyNext")
        lock.lock()
        try {
            // Wakes run from its post-callback wait, so the next element is taken at once instead
            // of after the timeout.
            condition.signal()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            lock.unlock()
        }
    }

}
