package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.k
import android.content.Context
import android.support.annotation.Keep
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.hardware.bluetooth.SegmentListener
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.SessionDao
import java.util.ArrayDeque
import java.util.ArrayList

class TeemoService() {

    @Keep
    data class ResultBean(val sessionId: Int, val sentence: Sentence)

    @Keep
    data class PartialResultBean(val sessionId: Int, val result: String)

    @Keep
    data class SyncModel(val needSync: ArrayList<Int>, val syncFinish: ArrayList<Int>)

    data class SessionTaskQueueState(
        val isPaused: Boolean,
        val tasksInQueue: List<BaseTask>,
        val runningTask: BaseTask?)

    interface SessionTaskQueueListener {
        fun onQueueStateChanged(state: SessionTaskQueueState)
    }


    companion object {

        /**
         * Kotlin's default lazy is synchronized, so only one instance is created even with
         * concurrent first calls.
         */
        private val INSTANCE: TeemoService by lazy { TeemoService() }

        val instance: TeemoService
            get() = INSTANCE

        val partialResultLiveData = k<PartialResultBean>()

        val resultLiveData = k<ResultBean>()

        val stateOne: Int = 1

        val stateTwo: Int = 2

        val stateThree: Int = 3

        val stateNone: Int = 0

    }

    enum class TaskType { GetFile, FinishFile, DownloadFile }

    abstract class BaseTask(val taskType: TaskType, val priority: Int, val name: String, var isCompleted: Boolean = false) : Runnable


    abstract class IdentifiedTask(val id: String, val isBackground: Boolean,
                                  taskName: String, taskType: TaskType, priority: Int) : BaseTask(taskType, priority, taskName) {
        override fun toString(): String {
            // Appends the id, letting log lines tell apart tasks that share a type.
            return super.toString() + " == $id"
        }
    }

    class CommandRunner(nameId: String, private var doAction: (BaseTask) -> Unit, isBackground: Boolean,
                        taskType: TaskType, priority: Int) : IdentifiedTask(nameId, isBackground, nameId, taskType, priority) {
        override fun run() {
            logWarn(this, "========= CommandRunner--> start id:$id")
            // The action receives this runner itself, so it can read its id or set isCompleted.
            doAction(this)
        }
    }


    /**
     * Reading either lateinit property before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var simultaneousCore: SessionManager

    /**
     * Resolved on first access and cached, so simultaneousCore must be assigned before any DAO is
     * touched; reassigning it later does not change DAOs already read.
     */
    val sessionDao16: SessionDao by lazy { simultaneousCore.getSessionDao() }

    val resultDao: ImageDao by lazy { simultaneousCore.getImageDao() }

    val taskDao: RecordDao by lazy { simultaneousCore.getRecordDao16() }

    val configDao: SentenceDao by lazy { simultaneousCore.getSentenceDao() }

    val userDao: FileTaskDao by lazy { simultaneousCore.getFileTaskDao16() }

    val syncDao: RetransmissionDao by lazy { simultaneousCore.getRetransmissionDao() }

    val connectionStateLiveData = k<Int>()
    val durationLiveData = k<Long>()

    public interface StateListener {
        fun onStateChanged(isConnected: Boolean)
    }

    private
    val listeners = ArrayList<StateListener>()

    private
    val otgListeners = arrayListOf<ProgressListener2>()

    private
    val bluetoothListeners = arrayListOf<SegmentListener>()

    private
    val taskQueue = ArrayDeque<IdentifiedTask>()

    private
    val queueLock = Object()

    private
    val endLock = Object()

    private var currentRunner: IdentifiedTask? = null
    private var pageIndex: Int = 0

    // Drops every queued task, then wakes all threads waiting on either lock.
    private fun clearTasks() {
        logDebug(this, "clearTaskA")
        synchronized(queueLock) {
            // The loop ends only when the deque is empty, so currentRunner is always left null
            // afterwards, clearing the running-task marker as well.
            currentRunner = taskQueue.pollLast()
            while (currentRunner != null) {
                logDebug(this, "removeTaskA ${currentRunner!!.id}")
                currentRunner = taskQueue.pollLast()
            }
        }
        logDebug(this, "taskBQ.size=${taskQueue.size}")
        // notifyAll must be called while holding that object's monitor, or it throws
        // IllegalMonitorStateException, so each lock is entered separately here.
        synchronized(queueLock) {
            queueLock.notifyAll()
        }
        synchronized(endLock) {
            endLock.notifyAll()
        }
        notifySessionTaskQueueListeners()
    }


}
