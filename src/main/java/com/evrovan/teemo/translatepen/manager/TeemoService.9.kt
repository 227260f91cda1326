package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.k
import android.content.Context
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ResourceUtils
import com.evrovan.teemo.wifi.ServerSocketManager
import java.util.ArrayDeque
import java.util.Timer

class TeemoService {

    lateinit var context:Context


    private var timer:Timer? = null

    private var duration = 0
    private val listeners = ArrayList<StateListener>()

    interface StateListener {
        fun onStateChanged(enabled: Boolean)
    }


    abstract class IdentifiedTask(val id: String, val background: Boolean, taskName: String, taskType: TaskType, priority: Int) : BaseTask(taskType, priority, taskName, false) {
        override fun toString(): String {
            return "${super.toString()} == ${id}"
        }
    }

    abstract class BaseTask(val taskType:TaskType, private val priority:Int, val name: String, var isCompleted: Boolean = false) : Runnable


    enum class TaskType {
        GetFile,
        FinishFile,
        DownloadFile
    }

    private var currentRunner: IdentifiedTask? = null // 正在执行的runner

    private lateinit var taskQueue: ArrayDeque<IdentifiedTask>// 待执行队列
    private lateinit var queueLock: Any // 队列同步锁
    private lateinit var endLock: Any


    private fun addRunner(taskId: String, action: (BaseTask) -> Unit,
                          addFirst: Boolean, background: Boolean,
                          type: TaskType, priority: Int) {
        logWarn("addRunner:$taskId ")
        synchronized(queueLock) {
            // An id is kept at most once: a re-added id replaces the queued one and takes the new
            // position. A task already polled by the worker is not affected.
            taskQueue.removeAll { taskId == it.id }
            if (addFirst) {
                taskQueue.addFirst(CommandRunner(taskId, action, background, type, priority))
            } else {
                taskQueue.add(CommandRunner(taskId, action, background, type, priority))
            }
            logWarn("addRunner:$taskId =====")
            (queueLock as Object).notifyAll()
        }
        notifySessionTaskQueueListeners()
    }


    /**
     * Returns the queue head, i.e. the next task to be picked. The task being run has already been
     * polled and is not in the queue.
     */
    fun getCurrentRunner() = synchronized(queueLock) { taskQueue.peek() }


    /**
     * @param background  是否可以在后台执行
     */
    class CommandRunner(nameId: String, private var doAction: (BaseTask) -> Unit,
                        background: Boolean, taskType: TaskType, priority: Int) :
            IdentifiedTask(nameId, background, nameId, taskType, priority) {
        override fun run() {
            logWarn("========= CommandRunner--> start id:${id}")
            doAction(this)
        }
    }

    interface ResultCallback {
        fun onResult(outcome: Outcome)
    }

    private fun updateSessionStatus(localSessionID:Int, upload:Boolean) {

        updateDuration(localSessionID)
        var isComplete = false
        val session = sessionDao.getSessionByType(App.getInstance()?.getUserId(), localSessionID)
        session?.let { session ->
            if (upload) {
                session.syncStatus = SyncStatus.Synchronized
                session.frontStatus = FrontStatus.Processed
                sessionDao.updateSession(session)
            }

            // The session only reaches Finish once both recognition and sync are done. Listeners
            // are told only in that case.
            if (session.recognizeStatus == RecognizeStatus.Recognized
                    && session.syncStatus == SyncStatus.Synchronized) {
                session.recognizing = 0
                logDebug("update session syncstate finish")
                session.syncStatus = SyncStatus.Finish
                val sentencelist = configDao.getSentencesBySession(App.getInstance()?.getUserId(), session.remoteId)
                var summary = ""
                sentencelist?.forEach { sentence ->
                    if (summary.length < 20) {
                        summary += sentence.content
                    }
                }
                // An empty sentence list leaves the previous summary and partResult as they were.
                if (summary.isNotEmpty()) {
                    session.summary = summary
                    session.partResult = ""
                }

                sessionDao.updateSession(session)
                logDebug("change session(${session.remoteId}) status = SyncStatus.Finish")
                isComplete = true
            }
        }

        if (isComplete) {
            copyListAsync(downloadRunners) { listener -> listener.onSessionFinished(localSessionID) }
        }
    }

    /**
     * Only files present on disk count. Each one's stored duration is overwritten with the
     * measured media duration.
     */
    private fun sumFileDurations(localSessionID:Int): Int {
        var durationTemp = 0
        val tasks = userDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.getUserId(),localSessionID)
        tasks.forEach { task ->
            val file = TranslatePenFiles.getAudioFile(App.getInstance()?.getUserId(), task.sessionId, task.fileId)
            if (file.exists()) {
                task.duration = getMediaDuration(file)//往数据库记录下时长
                userDao.updateTaskStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.duration)
                durationTemp += task.duration
            }
        }
        return durationTemp
    }

    fun updateDuration(localSessionID: Int, ping: Boolean = false): Int {
        var durationTemp = 0
        var mp3DurationTemp = 0
        val tasks = userDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.getUserId(),localSessionID)
        tasks.forEach { task ->
            task.duration
            // A duration of 0 means it was not measured yet. The sn-specific file is tried first
            // and converted with toChannelSamples from its byte length. Otherwise the media
            // duration of the audio file is used.
            if (task.duration == 0) {
                var file = TranslatePenFiles.getSnAudioFile(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.sn)
                if (file.exists()) {
                    task.duration = PenModelHelper.toChannelSamples(file.length(), task.sn)
                } else {
                    file = TranslatePenFiles.getAudioFile(App.getInstance()?.getUserId(), task.sessionId, task.fileId)
                    if (file.exists()) {
                        task.duration = getMediaDuration(file)
                    } else {
                        // With neither file present, the task is skipped and adds nothing to
                        // either total.
                        return@forEach
                    }
                }
                userDao.updateTaskStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.duration)
            }
            // mp3Duration is always measured from the audio file, apart from the stored duration,
            // so the two totals can differ.
            val file = TranslatePenFiles.getAudioFile(App.getInstance()?.getUserId(), task.sessionId, task.fileId)
            if (file.exists()) {
                mp3DurationTemp += getMediaDuration(file)
            }
            durationTemp += task.duration
        }
        if (ping) {
            val extInfo: HashMap<String, String> = HashMap()
            extInfo["duration"] = durationTemp.toString()
            extInfo["mp3_duration"] = mp3DurationTemp.toString()
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.sync_realtime_record_time.name, Op.auto.name, extInfo)
            logDebug("TeemoService updateDuration $localSessionID, duration=$durationTemp, mp3Duration=$mp3DurationTemp")
        }
        // A zero total leaves the session level unchanged.
        if(durationTemp>0) {
            sessionDao.setSessionLevel(App.getInstance()?.getUserId(),localSessionID, durationTemp)
        }
        return durationTemp

    }

    companion object {


        private var revokedErrorCode:Int = 0
        private var timeoutErrorCode:Int = 0 //用于超时
        private var identifyErrorCode:Int = 0
        private var fileErrorCode:Int = 0


        private lateinit var partialResultLiveData:k<PartialResultBean>
    }


    /**
     * Added first so finishing a file runs before queued downloads. The id includes both values,
     * so a repeated request for the same pair replaces the pending one.
     */
    fun addFinishFileRunner(l:Int, f:Int) {
        addRunner(
            taskId = "finishFile_${l}_${f}",
            addFirst = true,
            action = { getCoreManager().finishFile(l, f) },
            background = false,
            type = TaskType.FinishFile,
            priority = l)
    }

    private val downloadRunners = ArrayList<ProgressListener>()
    fun removeAllRunners() {
        logWarn("------remove all TaskRunner------")
        synchronized(queueLock) {
            var list = "["
            taskQueue.forEach { task ->
                list += "${task.name} "
            }
            list += "]"
            logDebug("removeAllTaskRunner list: $list")
            // Only GetFile and DownloadFile tasks are dropped. FinishFile tasks stay queued, and
            // the running task is untouched.
            taskQueue.removeAll { it.taskType == TaskType.GetFile }
            taskQueue.removeAll { it.taskType == TaskType.DownloadFile }
            (queueLock as Object).notifyAll()
        }
        notifySessionTaskQueueListeners()
    }

    private val bgTaskListeners = ArrayList<WaveListener>()
    /**
     * Listeners are kept for download tasks added later (addTasks attaches them) and are also
     * attached to the running task if it is a download runner. Adding the same listener twice has
     * no effect.
     */
    fun addWaveListener(waveListener: WaveListener) {
        if (!bgTaskListeners.contains(waveListener)) {
            bgTaskListeners.add(waveListener)
        }

        currentRunner?.apply task@ {
            if (this is AsynDownFileRunner) {
                this.addWaveListener(waveListener)
            } else if (this is DownFileRunner){
                this.addWaveListener(waveListener)
            }
        }
    }

    fun removeWaveListener(waveListener: WaveListener) {
        bgTaskListeners.remove(waveListener)
        currentRunner?.apply task@ {
            if (this is AsynDownFileRunner) {
                this.removeWaveListener(waveListener)
            } else if (this is DownFileRunner){
                this.removeWaveListener(waveListener)
            }
        }
    }

    fun getErrorMessage(errorCode: Int): String {
        // Branches are tried in order. An unmatched code gets the unknown-error text with the code
        // appended, e.g. 7 gives "...[7]".
        return when (errorCode) {
            revokedErrorCode -> ResourceUtils.getString(R.string.task_is_revoked)
            timeoutErrorCode -> ResourceUtils.getString(R.string.task_timeout)
            identifyErrorCode -> ResourceUtils.getString(R.string.identificate_error)
            fileErrorCode -> ResourceUtils.getString( R.string.file_error)
            else -> ResourceUtils.getString(R.string.unknown_error) + "[$errorCode]"
        }
    }


    private var taskAPause = false
    fun pauseRunner() {
        logDebug("pauseRunner")
        removeAllRunners()
        // The worker leaves tasks queued after this point until resumeRunner.
        taskAPause = true
        notifySessionTaskQueueListeners()
    }

    fun resumeRunner() {
        logDebug("resumeRunner")
        taskAPause = false
        synchronized(queueLock) {
            (queueLock as Object).notifyAll()
        }
        notifySessionTaskQueueListeners()
    }

    /**
     * Single worker thread. Each pass takes the head of the queue, or waits on queueLock while the
     * queue is empty, paused, or neither Bluetooth nor the socket is connected. Whatever wakes it,
     * the loop re-checks all three conditions before polling.
     */
    private fun startTaskThread() {
        Thread({
            while (taskThreadRunning) {
                // the queue lock is only held while picking the next runner, not while it runs
                val shouldRun = synchronized(queueLock) {
                    currentRunner = taskQueue.peek()
                    notifySessionTaskQueueListeners()
                    var btConnected = getCoreManager().getBlueManager().state == State.STATE_CONNECTED ||
                            ServerSocketManager.getInstance().getState() == SocketState.STATE_CONNECTED
                    logWarn("currentRunner = $currentRunner, btConnected=$btConnected")
                    if (currentRunner == null || taskAPause || !btConnected) {
                        logWarn("currentRunner is $currentRunner or taskAPause:$taskAPause btConnected:$btConnected thread wait")
                        (queueLock as Object).wait()
                        logWarn("thread notify")
                        false
                    } else {
                        taskQueue.poll()
                        true
                    }
                }
                // A wake-up without a task only restarts the loop, so a new task, resume or
                // disconnect is always re-evaluated under the lock.
                if (!shouldRun) continue
                logDebug("taskALock wait ${currentRunner?.background}")
                currentRunner?.run()
                currentRunner?.apply {
                    // Background runners return from run() before their work ends. The thread
                    // blocks here until endTask marks them completed. Checking isCompleted under
                    // endLock before wait() means a completion that arrives early is not missed.
                    synchronized(endLock) {
                        logDebug("taskALock wait ${currentRunner?.background}")
                        if (currentRunner?.background?:false) {
                            if (!(currentRunner?.isCompleted?:true)) {
                                (endLock as Object).wait()
                            }
                        }
                        logDebug("taskALock notify ${currentRunner?.background}")
                    }
                }

            }

        }, "TeemoService_TaskThread").start()
    }

    fun addTask(fileTask: FileTask, recordType: RecordType, addFirst:Boolean = false, fromNotice:Boolean = false, useFileDownloadTask:Boolean = false) {
        val tmp = ArrayList<FileTask>()
        tmp.add(fileTask)
        addTasks(tmp, recordType, addFirst, fromNotice, useFileDownloadTask)
    }


    private fun addTasks(tasks: List<FileTask>, type: RecordType,
                         addFirst:Boolean = false, fromNotice:Boolean = false, useFileDownloadTask:Boolean = false) {
        synchronized(queueLock) {
            tasks.forEach { task ->
                logWarn("addRunner ${task.sessionId}_${task.fileId}")
                // Same id scheme in both branches, so re-adding a file replaces its queued
                // download whichever runner type is used.
                taskQueue.removeAll { it.id == "DownloadRunner-${task.sessionId}-${task.fileId}" }
                if (useFileDownloadTask) {
                    val newTask = FileDownloadTask(service = this,
                        track = task,
                        callback = {
                            success: Boolean,
                            runner: BaseTask ->
                            removeRunner(runner)
                        },
                        taskId = "DownloadRunner-${task.sessionId}-${task.fileId}",
                        type = type,
                        fromNotice = fromNotice
                    )

                    bgTaskListeners.forEach { e -> newTask.addWaveListener(e) }

                    if (addFirst) {
                        taskQueue.addFirst(newTask)
                    } else {
                        taskQueue.add(newTask)
                    }
                } else {
                    val newTask = AsynDownFileRunner(service = this,
                        track = task,
                        callback = {
                            success: Boolean,
                            runner: BaseTask ->
                            removeRunner(runner)
                        },
                        taskId = "DownloadRunner-${task.sessionId}-${task.fileId}",
                        type = type,
                        fromNotice = fromNotice
                    )

                    bgTaskListeners.forEach { e -> newTask.addWaveListener(e) }

                    if (addFirst) {
                        taskQueue.addFirst(newTask)
                    } else {
                        taskQueue.add(newTask)
                    }
                }

            }
            (queueLock as Object).notifyAll()
        }
        notifySessionTaskQueueListeners()
    }


    private fun endTask(runner: BaseTask) {
        logDebug("endTask")
        // Must hold endLock so setting the flag cannot slip between the worker's isCompleted check
        // and its wait().
        synchronized(endLock) {
            runner.isCompleted = true
            (endLock as Object).notifyAll()
        }
    }

}
