/*
 * Builds single-threaded executors whose threads all carry the name they are given.
 */
package com.evrovan.teemo.translatepen.business.filetrans.download

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object NamedExecutors {

    /**
     * One core thread, one maximum thread and an unbounded queue mean tasks run one at a time in
     * submission order. allowCoreThreadTimeOut lets the thread exit after 10 idle seconds, and a
     * new thread is made on the next submit.
     */
    fun newNamedExecutor(name: String): ExecutorService {
        val executor = ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(), NamedThreadPoolFactory(name))
        executor.allowCoreThreadTimeOut(true)
        return executor
    }

    fun newNamedScheduledExecutor(name: String): ScheduledExecutorService {
        // This scheduled variant is backed by one thread, and unlike the one from
        // newNamedExecutor, that thread does not time out when idle.
        return Executors.newSingleThreadScheduledExecutor(NamedScheduledThreadFactory(name))
    }

    private class NamedThreadPoolFactory(private val name: String) : ThreadFactory {

        override fun newThread(runnable: Runnable): Thread {
            // Takes a thread from the default factory, which is non-daemon with normal priority,
            // and changes only its name, so every thread from one factory shares that name.
            val thread = Executors.defaultThreadFactory().newThread(runnable)
            thread.name = name
            return thread
        }
    }

    private class NamedScheduledThreadFactory(private val name: String) : ThreadFactory {

        override fun newThread(runnable: Runnable): Thread {
            val thread = Executors.defaultThreadFactory().newThread(runnable)
            thread.name = name
            return thread
        }
    }
}
