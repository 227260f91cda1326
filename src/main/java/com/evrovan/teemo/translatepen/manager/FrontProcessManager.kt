/*
 * Runs front processing for queued session ids one at a time on a single background thread. The
 * shared instance starts that thread when it is built, and addTask enqueues ids. The thread takes
 * each id, builds a FrontProcessTask, attaches every registered wave and front-process listener,
 * and runs transmission to completion. It then detaches those listeners before taking the next id.
 * Listener changes are also forwarded to the current task, so a listener added mid-task receives
 * that task's remaining events.
 */
package com.evrovan.teemo.translatepen.manager

import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque

class FrontProcessManager {

    companion object {
        /**
         * Synchronized lazy creation yields one manager, and so only one queue thread.
         */
        val INSTANCE: FrontProcessManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FrontProcessManager()
        }
    }

    /**
     * 队列处理
     */
    private val taskQueue: TaskQueue<Int> = TaskQueue<Int>()
    /**
     * 当前任务
     */
    private val currentTask: FrontProcessTask?
        get() = taskQueue?.getCurrentTask()


    /**
     * 添加波形监听
     */
    private val waveListeners = ArrayList<WaveListener>()
    /**
     * 添加前端处理监听
     */
    private val frontProcessListeners = ArrayList<FrontProcessListener>()

    init {
        taskQueue.start()
    }

    fun removeWaveListener(waveListener: WaveListener) {
        synchronized(waveListeners) { waveListeners?.remove(waveListener) }
        currentTask?.removeWaveListener(waveListener)
    }

    fun addWaveListener(waveListener: WaveListener) {
        synchronized(waveListeners) {
            // Duplicates are skipped so the next task never gets the same listener twice.
            if (waveListeners?.contains(waveListener)?: false == false) {
                waveListeners?.add(waveListener)
            }
        }
        currentTask?.addWaveListener(waveListener)
    }


    fun addFrontProcessListener(listener: FrontProcessListener) {
        synchronized(frontProcessListeners) {
            if (frontProcessListeners?.contains(listener)?: false == false) {
                frontProcessListeners?.add(listener)
            }
        }
        currentTask?.addFrontProcessListener(listener)
    }

    fun removeFrontProcessListener(listener: FrontProcessListener) {
        synchronized(frontProcessListeners) { frontProcessListeners?.remove(listener) }
        currentTask?.removeFrontProcessListener(listener)
    }

    /**
     * 添加任务
     */
    fun addTask(sessionId: Int) {
        taskQueue.add(sessionId)
    }

    fun stopTaskManager() {
        taskQueue.clearAllTask()
    }

    /**
     * 任务队列管理
     */
    inner class TaskQueue<T>: Thread() {
        private val queue: BlockingQueue<T> = LinkedBlockingDeque()
        private var mQuit = false
        private var handleTask: FrontProcessTask? = null
        override fun run() {
            while (!mQuit) {
                try  {
                    var intValue = queue.take()
                    handleTask = FrontProcessTask(intValue as Int)
                    // Listeners are copied into the task under each list's lock. Transmission
                    // blocks this thread until the session ends, so tasks never overlap.
                    synchronized(waveListeners) { waveListeners.forEach { handleTask!!.addWaveListener(it) } }
                    synchronized(frontProcessListeners) { frontProcessListeners.forEach { handleTask!!.addFrontProcessListener(it) } }
                    handleTask!!.transmission()

                    handleTask!!.removeAllWaveListener()
                    handleTask!!.removeAllFrontProcessListener()
                }

                catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                finally {
                }

            }
        }

        fun getCurrentTask(): FrontProcessTask? = handleTask

        /**
         * 会话ID
         */
        fun getCurrentSessionID(): Int? = with(handleTask) {
            return this?.sessonId
        }

        /**
         * 清楚所有任务
         */
        fun clearAllTask() {
            queue.clear()
            // Pending ids are dropped and the running task is only flagged; the thread stays alive
            // and will take later ids.
            handleTask?.setBreak()
        }

        /**
         * 任务是否已经被停止
         */
        private fun isTaskBreak(): Boolean? {
            return handleTask?.isBreak
        }

        /**
         * 向队列中添加任务
         */
        fun add(t: T){
            with(t) {
                val ifContainsTask = queue.contains(this)
                val ifSameTaskWithCurent = this == getCurrentSessionID()
                // An id is queued only if it is not already pending and is not the current task's
                // id while that task is unbroken. For example, adding 5 while task 5 runs is
                // ignored, but after clearAllTask flags it, 5 is queued again.
                if (!ifContainsTask && (!ifSameTaskWithCurent || isTaskBreak() != false)) {
                    queue.add(this)
                }
            }
        }

        /**
         * 清空任务队列
         */
        fun clear() {
            queue.clear()
        }

        fun quit() {
            queue.clear()
            // mQuit is read only between iterations, so the loop stops after its current take and
            // task finish.
            mQuit = true
        }
    }
}
