package com.evrovan.teemo.translatepen.manager

import android.content.Context
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.buildRangeJson
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.hasAVCFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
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
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.FileUtils2

class TeemoService {
    lateinit var context: Context
    private val listeners = arrayListOf<StateListener>()

    interface StateListener {
        fun onStateChanged(b: Boolean)
    }

    /**
     * CommandRunner passes the same string as both id and taskName.
     */
    abstract class IdentifiedTask(val id: String, val isBackground: Boolean, taskName: String, taskType: TaskType, priority: Int): BaseTask(taskType, priority, taskName, false) {
        override fun toString(): String {
            return "${super.toString()} == $id"
        }
    }

    enum class TaskType {
        GetFile,
        FinishFile,
        DownloadFile
    }

    abstract class BaseTask(val taskType: TaskType, private val priority: Int, val name: String, var completed: Boolean = false) : Runnable

    /**
     * doAction receives the runner itself so the action can complete it when its async work ends.
     */
    class CommandRunner(nameId: String, private var doAction: (BaseTask) -> Unit,
                        isBackground: Boolean, taskType: TaskType, priority: Int) : IdentifiedTask(nameId, isBackground, nameId, taskType, priority) {
        override fun run() {
            logWarn("========= CommandRunner--> start id:$id")
            doAction(this)
        }
    }

    private fun syncSessionFiles(remoteId: Int, isBackground: Boolean, recordType: RecordType) {
        val session = sessionDao.getSessionByType(App.instance?.userId, remoteId)
        session?.let { session ->
            addRunner("getFiles[$remoteId]", { commandRunner->
                coreManager.getFiles(remoteId, recordType, { duration ->
                    val allDuration = duration[1]
                    logDebug("checkC1SessionComplete addCommandRunner allDuration:$allDuration")
                    // Sessions already Synchronized or Finish skip all processing but still
                    // complete the runner.
                    if (!(session.syncStatus == SyncStatus.Synchronized || session.syncStatus == SyncStatus.Finish)) {
                        // A positive total from duration[1] hands the session to checkSplit and
                        // stops here.
                        if (allDuration != null && allDuration > 0) {
                            checkSplit(session, allDuration, true)
                            // Every exit path completes the runner. Otherwise it is never marked
                            // done.
                            completeTask(commandRunner)
                            return@getFiles
                        }
                        val sessionDir = FilePathManager.getSessionDir(session.userId, session.remoteId)
                        // && binds tighter than ||. The session is deleted when it has neither an
                        // AVC file nor a directory, or when its directory's media duration is at
                        // most 1000.
                        if (!session.hasAVCFile() && !sessionDir.exists() || (sessionDir.exists() && getMediaDuration(sessionDir) <= 1000)) {
                            deleteSession(session, needDeleteFileTask = true)
                            completeTask(commandRunner)
                            return@getFiles
                        }
                        logInfo("getFiles allDuration==$allDuration")
                        sessionDao.updateSessionCount(session.userId, remoteId, 1)
                        sessionDao.updateSyncStatus(session.userId, remoteId, SyncStatus.Synchronized)
                    }else{
                        logInfo("getFiles session.syncStatus==${session.syncStatus}")
                    }
                    completeTask(commandRunner)
                }, {type->
                    logInfo("checkSplitSessionComplete onError type:$type,${getErrorMessage(type)}")
                    // The runner is completed before status updates, so a failure does not hold
                    // the task.
                    completeTask(commandRunner)
                    val currentSession = sessionDao.getSessionByType(App.instance?.userId, remoteId)
                    // Only Syncing or WAIT sessions are paused. Other states are left as they are.
                    if (currentSession != null && (currentSession.syncStatus == SyncStatus.Syncing || currentSession.syncStatus == SyncStatus.WAIT)) {
                        sessionDao.updateSyncStatus(App.instance?.userId, currentSession.remoteId, SyncStatus.Pause)
                    }
                    penStateListeners.copyListAsync {
                        it.forEach {
                            it.onErrorReceived(remoteId, type, getErrorMessage(type))
                        }
                    }
                })
            }, isBackground, true, TaskType.GetFile, remoteId)
        }
    }

    private fun scanSessionFiles(session: Session, isSyncFinished: Boolean = false) {
        //强制删除残留数据重新生成
        userDao.deleteFileTasksByDeviceIdAndRemoteId(session.userId, session.remoteId)

        val path = FileUtils2.getUserDir(session.userId)
        val suffix = FileUtils2.getFileSuffix(session.sn, session.recordType)
        val filteredFileList = path.listFiles().filter { file ->
            file.name.endsWith(suffix) && file.name.startsWith("${session.remoteId}_")
        }
        val fileTasks = arrayListOf<FileTask>()
        filteredFileList.forEach {
            // Names match "<remoteId>_<id><suffix>". The id is the text between the first
            // underscore and the suffix, and toInt throws if it is not numeric.
            var startIndex = it.name.indexOf("_")
            if (startIndex == -1) {
                return@forEach
            }
            startIndex += 1
            val endIndex = it.name.length - suffix.length
            val idStr = it.name.substring(startIndex, endIndex)
            // When sync has finished, the byte length is stored as length with duration 0.
            // Otherwise the byte length is converted to channel samples and stored as duration
            // with length 0.
            if (isSyncFinished) {
                val token = "${session.deviceId}_${session.remoteId}_$idStr"
                fileTasks.add(FileTask(token, session.deviceId, session.sn, session.remoteId, idStr.toInt(), System.currentTimeMillis(), 0, it.length().toInt(), buildRangeJson(0), SyncStatus.Synchronized, FrontStatus.Created, RecognizeStatus.Created, 1))
            } else {
                val offset = it.length()
                val sample = PenModelHelper.toChannelSamples(offset, session.sn)
                val token = "${session.deviceId}_${session.remoteId}_$idStr"
                fileTasks.add(FileTask(token, session.deviceId, session.sn, session.remoteId, idStr.toInt(), System.currentTimeMillis(), sample, 0, buildRangeJson(0), SyncStatus.Synchronized, FrontStatus.Created, RecognizeStatus.Created, 1))
            }
        }
        userDao.insertFileTasks(fileTasks)
    }

    private fun checkSessionSplit(session: Session, duration: Int, length: Int, isBackground: Boolean) {
        // The database is written only when the value differs, which avoids redundant updates.
        if (session.duration == null || session.duration != duration)
            sessionDao.setSessionLevel(session.userId, session.remoteId, duration)
        if (session.length != length)
            sessionDao.updateSessionState(session.userId, session.remoteId, length)
        // 从数据库中查询sessionId的file
        var list = userDao.findFileTasksByDeviceIdAndRemoteId(session.userId, session.remoteId)
        // With no stored segments, or for Music, one task covering the whole session at fileId 0
        // is queued, and later segment checks are skipped.
        if (list.isEmpty() || session.recordType == RecordType.Music) {
            var token = "${session.deviceId}_${session.remoteId}_1"
            val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, 0, System.currentTimeMillis(), duration, length, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
            userDao.insertFileTask(fileTask)
            addTask(fileTask, session.recordType, isBackground, priority = true, needNewAvc = true)
            logDebug("checkSplit addDownloadRunner completeDuration:$duration sessionId:${session.remoteId}")
            // Pingback
            val pingDataMap = HashMap<String, String>()
            // Integer division truncates, so 1999 gives "1".
            pingDataMap["duration"] = (duration / 1000).toString()
            pingDataMap["create_time"] = session.remoteId.toString()
            pingDataMap["BLE"] = "1"
            APIManager.instance.sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, pingDataMap)
            return
        }
        val needRebuild = needRebuildByLength(list, length)
        if (needRebuild) {
            //强制删除残留数据重新生成
            scanSessionFiles(session, true)
            // Re-read after the rescan so the loop works on the rebuilt tasks.
            list = userDao.findFileTasksByDeviceIdAndRemoteId(session.userId, session.remoteId)
        }

        val newList = arrayListOf<FileTask>()
        var isSyncComplete = true
        var needRebuildAvc = false
        list.forEachIndexed { i, task ->
            val file = if (task.length == length) {
                FilePathManager.getTaskFile(App.instance?.userId, task.sessionId, task.sn, session.recordType)
            } else {
                FilePathManager.getTaskFileWithId(App.instance?.userId, task.sessionId, task.fileId, task.sn, session.recordType)
            }

            val fileLength = if (file.exists()) {
                file.length()
            } else {
                0L
            }
            if (fileLength > task.length) {
                logDebug("checkSplit $fileLength > ${task.length}")
                // A file larger than its record takes the whole session length, not the file's own
                // size.
                task.length = length
                userDao.updateRecognizeProgress(App.instance?.userId, task.sessionId, task.fileId, task.length)
                val cacheFile = FilePathManager.getTaskPartFile(App.instance?.userId, task.sessionId, task.fileId)
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    task.frontStatus = FrontStatus.Processed
                    userDao.updateFrontStatus(App.instance?.userId, task.sessionId, task.fileId, task.frontStatus)
                }
            }
            // This check sees task.length after the update above. A file longer than its record
            // but shorter than the session length is therefore queued again.
            if (fileLength < task.length) {    //磁盘文件较短
                logDebug("checkSplit $fileLength > ${PenModelHelper.toChannelSamples(task.duration, task.sn)}")
                //与请求的数量一致
                if (task.length == length) {
                    // Tasks are inserted at index 0, so newList ends up in reverse order of
                    // discovery.
                    newList.add(0, task)
                    logDebug("checkSplit addDownloadRunner length:$length, task.length:${task.length}, sessionId:${session.remoteId}, fileId:${task.fileId}")
                    needRebuildAvc = true
                } else {
                    newList.add(0, task)
                    logDebug("checkSplit addDownloadRunner length:$length, task.length:${task.length}, sessionId:${session.remoteId}, fileId:${task.fileId}")
                }
                if (task.syncStatus == SyncStatus.Synchronized) {
                    userDao.updateSyncStatus(App.instance?.userId, task.sessionId, task.fileId, SyncStatus.Created)
                }
                isSyncComplete = false
            }
            // When the first stored segment does not start at 0, a task covering 0 up to that
            // fileId is created. A first fileId of 120 yields fileId 0 with length 120. Its token
            // still ends in "_1".
            if (i == 0 && task.fileId != 0) {  //第一段未同步
                val token = "${session.deviceId}_${session.remoteId}_${1}"
                val curLen = list[0].fileId
                val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, 0, System.currentTimeMillis(), 0, curLen, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                userDao.insertFileTask(fileTask)
                newList.add(0, fileTask)
                logDebug("checkSplit addDownloadRunner length:$length sessionId:${session.remoteId}, curLen:$curLen")
                isSyncComplete = false
            }
            if (i != list.lastIndex) {
                // A gap exists when the next segment starts past this one's end. With fileId 0,
                // length 100 and a next fileId of 150, a task is created at fileId 100 with length
                // 50.
                if (list[i + 1].fileId > list[i].fileId + list[i].length) {   //相邻文件不等数
                    val gapLength = list[i + 1].fileId - list[i].fileId - list[i].length
                    val fileId = list[i].fileId + list[i].length
                    val token = "${session.deviceId}_${session.remoteId}_$fileId"
                    val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, fileId, System.currentTimeMillis(), 0, gapLength, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newList.add(0, fileTask)
                    logDebug("checkSplit addDownloadRunner length:$length sessionId:${session.remoteId}, gapLength:$gapLength, fileId:$fileId, token:$token")
                    isSyncComplete = false
                }
            } else {            //最后一个分段
                // The tail beyond the last segment is queued separately. With fileId 200, length
                // 100 and a session length of 500, a task is created at fileId 300 with length
                // 200. If the tail is zero or negative, nothing is added.
                val lastLen = task.fileId + task.length
                val lastLength = length - lastLen
                if (lastLength > 0) {         //对比session.Length, 总长大于最后一个分段
                    val token = "${session.deviceId}_${session.remoteId}_$lastLen"
                    val fileTask = FileTask(token, session.deviceId, session.sn, session.remoteId, lastLen, System.currentTimeMillis(), 0, lastLength, "", SyncStatus.Created, FrontStatus.Created, RecognizeStatus.Created, 1)
                    userDao.insertFileTask(fileTask)
                    newList.add(0, fileTask)
                    logDebug("checkSplit addDownloadRunner length:$length sessionId:${session.remoteId}, lastLength:$lastLength, token:$token")
                    isSyncComplete = false
                }
            }
        }
        if (newList.isNotEmpty()) {
            addTasks(newList, session.recordType, true, needRebuildAvc, true)
        }
        // The session is marked Synchronized only when no segment was short, missing or followed
        // by a gap.
        if (isSyncComplete) {
            sessionDao.updateSyncStatus(App.instance?.userId, session.remoteId, SyncStatus.Synchronized)
        } else {
            // Pingback
            val pingDataMap = HashMap<String, String>()
            pingDataMap["duration"] = (duration / 1000).toString()
            pingDataMap["create_time"] = session.remoteId.toString()
            pingDataMap["BLE"] = "1"
            APIManager.instance.sendPingback(Page.tr_record_shorthand.name, Tag.start_sync_offline_record.name, Op.auto.name, pingDataMap)
        }
    }
}
