package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.CmdUtil
import com.evrovan.teemo.log.util.buildRangeJson
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

class TeemoService {

    private val listeners = ArrayList<StateListener>()
    private val downloadRunners = ArrayList<StickCallback>()

    /**
     * A task holding an id and a background flag, both fixed at construction. toString appends the
     * id to the base text.
     */
    abstract class IdentifiedTask(id: String, background: Boolean, taskName: String, type: TaskType, rank: Int) :
            BaseTask(type, rank, taskName) {

        private val taskId = id

        private val background = background

        fun getId(): String {
            return taskId
        }

        fun isBackground(): Boolean {
            return background
        }

        override fun toString(): String {
            return super.toString() + " == " + taskId
        }
    }

    private fun checkSplit(baseSession: Session, duration: Int, afterRecognize: Boolean) {
        logDebug(this, "checkSplit")
        // The stored level is rewritten whenever it is null or differs from the duration passed
        // in.
        if (baseSession.duration == null || baseSession.duration != duration) {
            sessionDao16.setSessionLevel(App.getInstance()?.getUserId(), baseSession.remoteId, duration)
        }
        var fileTaskList = userDao.findFileTask(baseSession.userId, baseSession.remoteId)
        if (fileTaskList.isEmpty()) {
            logDebug(this, "checkSplit fileTaskList empty")
            // With no tasks stored, a single task at fileId 1 covers the whole duration.
            val fileTask = FileTask("${baseSession.deviceId}_${baseSession.remoteId}_1",
                    baseSession.deviceId, baseSession.sn, baseSession.remoteId, 1, System.currentTimeMillis(),
                    duration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
            userDao.insertFileTask(fileTask)
            sessionDao16.setSessionLevel(App.getInstance()?.getUserId(), baseSession.remoteId, duration)
            addTask(fileTask, baseSession.recordType, downloadFile = afterRecognize, record = true)
            logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}")
            val values = HashMap<String, String>()
            // Integer division truncates: 65999 is sent as "65".
            values["duration"] = (duration / 1000).toString()
            values["create_time"] = baseSession.remoteId.toString()
            values["BLE"] = "1"
            APIManager.getTracker().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, values)
            return
        }
        var add = false
        if (needRebuildByDuration(fileTaskList, duration)) {
            // The list is read again because deleteSession may have changed the stored file tasks.
            deleteSession(baseSession)
            fileTaskList = userDao.findFileTask(baseSession.userId, baseSession.remoteId)
        }
        val newFileTaskList = ArrayList<FileTask>()
        var isV3SnVersion = false
        // The gap and tail logic compares each task only with its neighbour in the list, so it
        // relies on fileTaskList being in ascending fileId order.
        fileTaskList.indices.map {
            val task = fileTaskList[it]
            var file = TranslatePenFiles.getSessionFile(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.sn)
            // A task that claims the whole session but has no per-file data is looked up by sn
            // instead. The flag then applies to every task passed to addTasks below.
            if (task.duration == duration && !file.exists()) {
                file = TranslatePenFiles.getSessionFileBySn(App.getInstance()?.getUserId(), task.sessionId, task.sn)
                isV3SnVersion = true
            }
            val fileSize = if (file.exists()) file.length() else 0L
            // The file on disk holds more than the recorded duration, so the duration is raised to
            // match the file and saved before the shortfall check below.
            if (fileSize > CmdUtil.toByteCount(task.duration, task.sn)) {
                logDebug(this, "checkSplit $fileSize > ${CmdUtil.toByteCount(task.duration, task.sn)}")
                task.duration = CmdUtil.toChannelSamples(fileSize, task.sn)
                userDao.updateTaskStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.duration)
                var pcmFile = TranslatePenFiles.getFileByIds(App.getInstance()?.getUserId(), task.sessionId, task.fileId)
                if (pcmFile.exists() && pcmFile.length() > 0L) {
                    task.frontStatus = FrontStatus.Processed
                    userDao.updateFrontStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.frontStatus)
                }
            }
            // The file is short of the recorded duration, so this task still needs downloading.
            if (fileSize < CmdUtil.toByteCount(task.duration, task.sn)) {
                logDebug(this, "checkSplit $fileSize > ${CmdUtil.toByteCount(task.duration, task.sn)}")
                // New tasks are inserted at the head, so addTasks receives them in the reverse of
                // the order they were found.
                newFileTaskList.add(0, task)
                add = true
                logDebug(this, "checkSplit addDownloadRunner allDuration:$duration, task.duration:${task.duration}, sessionId:${baseSession.remoteId}, fileId:${task.fileId}")
            }
            // the first file is missing: add a task covering everything before it
            if (it == 0 && task.fileId != 1) {
                // One fileId step spans getChannelCount samples. With a count of 2, a first fileId
                // of 501 means 1000 samples before it, so the new task at fileId 1 gets that
                // duration.
                val firstDuration = (fileTaskList[0].fileId - 1) * CmdUtil.getChannelCount(task.sn)
                val fileTask = FileTask("${baseSession.deviceId}_${baseSession.remoteId}_1", baseSession.deviceId, baseSession.sn, baseSession.remoteId, 1, System.currentTimeMillis(), firstDuration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                userDao.insertFileTask(fileTask)
                newFileTaskList.add(0, fileTask)
                add = true
                logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}, duration:$firstDuration")
            }
            if (it != fileTaskList.lastIndex) {
                // a gap between this file and the next one gets its own task
                if (fileTaskList[it + 1].fileId > fileTaskList[it].fileId + CmdUtil.divideByChannelCount(task.duration, task.sn)) {
                    val gapDuration = (fileTaskList[it + 1].fileId - fileTaskList[it].fileId - CmdUtil.divideByChannelCount(task.duration, task.sn)) * CmdUtil.getChannelCount(task.sn)
                    val fileId = task.fileId + CmdUtil.divideByChannelCount(task.duration, task.sn)
                    val token = "${baseSession.deviceId}_${baseSession.remoteId}_$fileId"
                    val fileTask = FileTask(token, baseSession.deviceId, baseSession.sn, baseSession.remoteId, fileId, System.currentTimeMillis(), gapDuration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newFileTaskList.add(0, fileTask)
                    add = true
                    logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}, gapDuration:$gapDuration, fileId:$fileId, token:$token")
                }
            } else {
                // whatever remains after the last file up to the total duration
                val fileId = task.fileId + CmdUtil.divideByChannelCount(task.duration, task.sn)
                // Example with getChannelCount 2 and a total of 3000: the last task at fileId 801
                // with duration 400 ends at 1600 + 400 = 2000. That leaves 1000 for a new task at
                // fileId 801 + 200 = 1001. Nothing is added when the result is zero or negative.
                val lastDuration = duration - ((task.fileId - 1) * CmdUtil.getChannelCount(task.sn) + task.duration)
                if (lastDuration > 0) {
                    val token = "${baseSession.deviceId}_${baseSession.remoteId}_$fileId"
                    val fileTask = FileTask(token, baseSession.deviceId, baseSession.sn, baseSession.remoteId, fileId, System.currentTimeMillis(), lastDuration, 0, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newFileTaskList.add(0, fileTask)
                    add = true
                    logDebug(this, "checkSplit addDownloadRunner allDuration:$duration sessionId:${baseSession.remoteId}, lastDuration:$lastDuration, token:$token")
                }
            }
        }
        if (newFileTaskList.isNotEmpty()) {
            logDebug(this, "checkSplit addDownloadRunnerList")
            addTasks(newFileTaskList, baseSession.recordType, downloadFile = true, isV3SnVersion = isV3SnVersion)
        }
        // Every part of the session is already on disk, so the session is marked Synchronized.
        if (!add) sessionDao16.updateSyncStatus(App.getInstance()?.getUserId(), baseSession.remoteId, SyncStatus.Synchronized)
        if (add) {
            val values = HashMap<String, String>()
            values["duration"] = (duration / 1000).toString()
            values["create_time"] = baseSession.remoteId.toString()
            values["BLE"] = "1"
            APIManager.getTracker().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, values)
        }
    }

    private fun checkFileTasks(sessionId: Int, fileIdToLength: LinkedHashMap<Int, Int>) {
        logDebug(this, "checkFileTask sessionId=$sessionId")
        var addNewTaskNum = 0
        val localFileTasks = userDao.findFileTask(App.getInstance()?.getUserId(), sessionId)
        val remoteFileIds = mutableListOf<Int>()
        remoteFileIds.addAll(fileIdToLength.keys)
        for (task in localFileTasks) {
            logDebug(this, "local file sessionId=$sessionId, fileId=${task.fileId}, syncStatus=${task.syncStatus}, recognizeStatus=${task.recognizeStatus}, duration=${task.duration}")
            // On a MutableList<Int> this removes by value, not by index. Whatever stays in
            // remoteFileIds after the loop exists only on the remote side.
            val remoteExist = remoteFileIds.remove(task.fileId)
            var pcmFile = TranslatePenFiles.getSessionFile(App.getInstance()!!.getUserId(), task.sessionId, task.fileId, task.sn)
            if (!pcmFile.exists()) {
                // A missing file is created empty, so its length reads as 0 and the whole duration
                // counts as not yet downloaded.
                pcmFile.createNewFile()
            }
            // For a fileId the remote side did not report, only the local file can raise the
            // duration; no download is queued.
            if (fileIdToLength[task.fileId] == null) {
                if (CmdUtil.toChannelSamples(pcmFile.length(), task.sn) > task.duration) {
                    task.duration = CmdUtil.toChannelSamples(pcmFile.length(), task.sn)
                    userDao.updateTaskStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.duration)
                }
                continue
            }
            if (remoteExist) {
                // The remote length replaces the stored duration. The local file can still raise
                // it again just below.
                if (fileIdToLength[task.fileId] != null && task.duration != fileIdToLength[task.fileId]!!) {
                    task.duration = fileIdToLength[task.fileId]!!
                    userDao.updateTaskStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.duration)
                }
            }
            if (CmdUtil.toChannelSamples(pcmFile.length(), task.sn) > task.duration) {
                task.duration = CmdUtil.toChannelSamples(pcmFile.length(), task.sn)
                userDao.updateTaskStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, task.duration)
            }
            // The expected bytes exceed what is on disk, so the task is reset to Syncing and
            // Created and queued again.
            if (CmdUtil.toByteCount(task.duration, task.sn) > pcmFile.length()) {
                userDao.updateSyncAndRecognizeStatus(App.getInstance()?.getUserId(), task.sessionId, task.fileId, SyncStatus.Syncing, RecognizeStatus.Created)
                addTask(task, RecordType.Common)
                addNewTaskNum += 1
                continue
            }
            if (task.recognizeStatus == RecognizeStatus.Recognized) continue
        }
        for (fileId in remoteFileIds) {
            // The lookup repeats for every remote-only fileId. After the first insert it finds the
            // session, so at most one session is created.
            if (sessionDao16.getSessionByType(App.getInstance()?.getUserId(), sessionId) == null) {
                logError(this, "from remote session(${sessionId}) not fount in db, create new session")
                val time = TimeUtils.toTimestamp(fileId)
                val name = "${TimeUtils.formatDateLabel(sessionId)}的录音"
                val deviceId = StickManager.getInstance().getBluetoothManager().getUserId()
                val sn = StickManager.getInstance().getBluetoothManager().getDeviceId()
                val session = Session(deviceId, sessionId, sn, SessionType.Shorthand, name, "", time,
                        syncStatus = SyncStatus.Created, frontStatus = FrontStatus.Created, status = RecognizeStatus.Created, sourceLanguage = 1,
                        createTime = time, playId = 1, timeStamp = 1, offlineRecognized = 1, userId = App.getInstance()?.getUserId(), recordType = RecordType.Common,
                        triggerTimestamp = 1)
                sessionDao16.insertSession(session)
            }
            logWarn(this, "add new file task. ${sessionId}_$fileId  duration=" + (fileIdToLength[fileId] ?: 0))
            val duration = fileIdToLength[fileId] ?: 0
            // A zero-length remote file is stored as already synchronized and recognized and never
            // queued, so it does not count toward addNewTaskNum.
            val syncStatus = if (duration == 0) SyncStatus.Synchronized else SyncStatus.Syncing
            val recognizeStatus = if (duration == 0) RecognizeStatus.Recognized else RecognizeStatus.Created
            val fileTask = FileTask("${StickManager.getInstance().getBluetoothManager().getUserId()}_${sessionId}_${fileId}",
                    StickManager.getInstance().getBluetoothManager().getUserId(), StickManager.getInstance().getBluetoothManager().getDeviceId(), sessionId,
                    fileId, System.currentTimeMillis(), duration, 0, buildRangeJson(0), syncStatus, FrontStatus.Created, recognizeStatus, 1)
            userDao.insertFileTask(fileTask)
            if (duration > 0) {
                addTask(fileTask, RecordType.Common, false)
                addNewTaskNum += 1
            }
        }
        var totalDuration = 0
        val session = sessionDao16.getSessionByType(App.getInstance()?.getUserId(), sessionId)
        // The session level is recomputed as the sum of all task durations, but only for a session
        // that exists and is not Finish. Otherwise the pingback reports 0.
        if (session != null && session.syncStatus != SyncStatus.Finish) {
            val allFileTasks = userDao.findFileTask(App.getInstance()?.getUserId(), sessionId)
            for (i in allFileTasks) {
                totalDuration += i.duration.toInt()
            }
            if (totalDuration > 0) {
                sessionDao16.setSessionLevel(App.getInstance()?.getUserId(), sessionId, totalDuration)
            } else {
                totalDuration = 0
            }
        }
        if (addNewTaskNum != 0) {
            val values = HashMap<String, String>()
            values["duration"] = (totalDuration / 1000).toString()
            values["create_time"] = sessionId.toString()
            values["BLE"] = "1"
            APIManager.getTracker().sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, values)
        }
        if (addNewTaskNum == 0) {
            // No download was queued, so the session is closed out as finished.
            updateSessionStatus(sessionId, finish = true)
        }
    }

    fun notifyRunners(sessionId: Int) {
        downloadRunners.copyListAsync {
            it.onSynchronized(sessionId)
        }
    }
}
