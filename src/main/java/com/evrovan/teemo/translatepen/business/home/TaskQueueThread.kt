/*
 * Runs tasks one at a time on its own thread. enqueue adds items to a blocking queue; run takes
 * each item, records it as current, hands it to the callback, and then waits until notifyNext
 * signals or 30 seconds pass before taking the next. Every duplicate check compares items by their
 * string form, not by equals.
 */
package com.evrovan.teemo.translatepen.business.home

import com.evrovan.teemo.log.util.logDebug
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

class TaskQueueThread<T>(name: String, private val callback: TaskCallback<T>) : Thread() {

    private var stopped: Boolean = false
    /**
     * Holds the item handed to the callback that is not finished yet. Other threads read it
     * without the lock, and notifyNext or removeTasks clears it.
     */
    private var current:T? = null
    private val queue: BlockingQueue<T> = LinkedBlockingDeque()
    private val lock = ReentrantLock()
    private val doneSignal = lock.newCondition()
    private val timeoutSeconds = 30L

    init {
        this.name = name
    }

    override fun run() {
        while (!stopped) {
            logDebug(this, "$name pre $lock")
            val data = try {
                // Blocks until an item arrives. An interrupt goes back to the loop test instead of
                // ending the thread.
                queue.take()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                continue
            }
            lock.lock()
            try {
                try {
                    current = data
                    logDebug(this, "$name pre queue count:${queue.size}, data:$data, queue:$queue")
                    callback.onTask(data)
                    // Waiting releases the lock so notifyNext can signal. A signal sent before the
                    // worker reaches this wait is not kept, so in that case the worker waits the
                    // full 30 seconds.
                    doneSignal.await(timeoutSeconds, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            } finally {
                lock.unlock()
                logDebug(this, "$name Post $lock")
            }

        }
    }


    fun removeTasks(list: ArrayList<T>) {
        val prepareToRemove = ArrayList<T>()
        // Matches are gathered first and removed afterward, so the queue is not changed while it
        // is being walked.
        queue.forEach { curr -> list.forEach { rem -> if ("$curr" == "$rem") { logDebug(this, "$name clearTask $curr == $rem"); prepareToRemove.add(curr) } } }
        queue.removeAll(prepareToRemove)
        list.forEach { rem ->
            run {
                // If a removed item matches the running one as text, removing it also releases the
                // worker through notifyNext.
                if ("$rem" == "$current") {
                    logDebug(this, "$name clearTask $rem == $current")
                    current = null
                    @Suppress("UNCHECKED_CAST")
                    queue.remove(current as T)
                    notifyNext()
                }
            }
        }
    }

    fun enqueue(o: T): Boolean {
        logDebug(this, "$name id = $o, $current, queue size:${queue.size}")
        // Example: if current prints as "42", enqueueing any item that prints as "42" returns
        // false and adds nothing.
        if ("$o" == "$current") {
            logDebug(this, "$name add $o == $current")
            return false
        }
        // Text test on each queued task: any queued task whose text equals o's text
        // counts as a duplicate.
        if (queue.any { "$it" == "$o" }) {
            logDebug(this, "$name add $queue contains $o")
            return false
        }
        return queue.add(o)
    }

    fun containsInQueue(o: T): Boolean {
        logDebug(this, "$name id = $o, $current, queue size:${queue.size}")
        if (queue.any { "$it" == "$o" }) {
            logDebug(this, "$name has $queue contains $o")
            return true
        }
        return false
    }

    fun isQueuedOrRunning(o: T): Boolean {
        logDebug(this, "$name id = $o, $current, queue size:${queue.size}")
        if ("$o" == "$current") {
            logDebug(this, "$name has $o == $current")
            return true
        }
        if (queue.any { "$it" == "$o" }) {
            logDebug(this, "$name has $queue contains $o")
            return true
        }
        return false
    }

    /**
     * Call this when the current task is finished. It clears current and wakes the worker so the
     * worker takes the next item.
     */
    fun notifyNext() {
        logDebug(this, "$name notifyNext")
        current = null
        lock.lock()
        try {
            doneSignal.signal()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            lock.unlock()
        }
    }

    interface TaskCallback<in T> {
        fun onTask(task: T)
    }
}
