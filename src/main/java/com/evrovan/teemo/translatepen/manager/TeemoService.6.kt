package com.evrovan.teemo.translatepen.manager

import android.content.Context
import com.evrovan.teemo.log.util.copyListAsync
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.hasAVCFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.wifi.ServerSocketManager

class TeemoService {

    lateinit var context: Context

    private val listeners = ArrayList<StateListener>()

    /**
     * The name id serves as both the task id and the task name. Running it hands the task itself
     * to the action, which must call finishTask on it.
     */
    class CommandRunner(
        nameId: String,
        private var doAction: (BaseTask) -> Unit,
        background: Boolean,
        taskType: TaskType,
        priority: Int
    ) : IdentifiedTask(nameId, background, nameId, taskType, priority) {
        override fun run() {
            logWarn("========= CommandRunner--> start id:$id")
            doAction(this)
        }
    }

    abstract class IdentifiedTask(val id: String,
                                  val isBackground: Boolean,
                                  taskName: String,
                                  taskType: TaskType,
                                  priority: Int)
        : BaseTask(taskType, priority, taskName) {
        /**
         * The id is appended so that log lines tell apart tasks of the same type.
         */
        override fun toString(): String {
            return super.toString() + " == $id"
        }
    }

    enum class TaskType {
        GetFile,
        FinishFile,
        DownloadFile
    }

    /**
     * Tasks start unmarked.
     */
    abstract class BaseTask(val taskType: TaskType,
                            private val priority: Int,
                            val name: String,
                            var isMarked: Boolean = false) : Runnable

    interface ResultCallback {
        fun onResult(result: Outcome)
    }

    interface StateListener {
        fun onStateChanged(isRunning: Boolean)
    }

    private fun checkSessionComplete(sessionId: Int, isDeleted: Boolean, isBackground: Boolean) {
        addCommand("getFiles[$sessionId]", {
            deviceManager().getFiles(sessionId, RecordType.Common, { result ->
                logWarn("getFiles.done [$sessionId] delete:$isDeleted")
                var total = 0
                for (s in result.iterator()) {
                    total += s.value
                }
                // Sums the values of every entry in the result. Entries of 1 and 0 give 1, which
                // is not above 1, so only a total of 2 or more counts as new content.
                if (total > 1) {
                    logWarn("check New SessionComplete:$sessionId")
                    checkNewSessionComplete(sessionId, result)
                } else if (isDeleted) {
                    logError("ERROR SESSION !!! [$sessionId]")
                    sessionDao().deleteSessionsByType(App.instance()?.userId, sessionId)
                    sendSessionEvent(sessionId)
                } else {
                    logDebug("$sessionId d<=0 changeState = Finish")
                    setSessionFinished(sessionId)
                    sessionDao().updateSyncStatus(App.instance()?.userId, sessionId, SyncStatus.Synchronized)
                    logDebug("change session($sessionId) status = SyncStatus.Finish")
                    sendSessionEvent(sessionId)
                }
                finishTask(it)
            }, { err ->
                logError("onError type:$err,${getErrorMessage(err)}")
                // The failed task is finished before the same check is queued again. Every error
                // re-queues it, with no retry limit here.
                finishTask(it)
                ThreadUtil.runInBackground {
                    logDebug("checkSessionComplete")
                    checkSessionComplete(sessionId, isDeleted, isBackground)
                }
                // Listeners are notified from a copy of the list, so they may add or remove
                // listeners while being called.
                copyListAsync(penListeners()) { listeners ->
                    listeners.forEach { listener ->
                        listener.onErrorReceived(sessionId, err, getErrorMessage(err))
                    }
                }
            })
        }, isBackground, true, TaskType.GetFile, sessionId)
    }

    private fun checkSplitSessionComplete(sessionId: Int, isBackground: Boolean) {
        addCommand("getFiles[$sessionId]", {
            sessionDao().getSessionByType(App.instance()?.userId, sessionId)?.let { session ->
                //如果是wifi链接则直接执行该代码块里面的逻辑
                if (ServerSocketManager.instance().getSocketState() == SocketState.STATE_CONNECTED) {

                    if (session.duration != null && session.duration!! > 0){
                        // On Wi-Fi the stored length takes the place of the device's index.
                        checkC1SessionComplete(session, session.duration!!,session.length,true)
                        finishTask(it)
                        return@let
                    }
                    finishTask(it)

                    return@let
                }


                DeviceManager.instance().getSession(sessionId,
                    { result ->
                        logDebug("getSession Complete sessionId: " + sessionId + ", " + result.sessionId + ", duration = " + result.duration + " ,session duration = " + session.duration + ", " + session.syncStatus)
                        // A reply for a different session id is dropped without changing the
                        // stored session.
                        if (sessionId != result.sessionId) {
                            logError("error! getSession error sessionId!=it.sessionId")
                            finishTask(it)
                            return@getSession
                        }

                        // Sessions already Synchronized or Finish are never reprocessed.
                        if (session.syncStatus == SyncStatus.Synchronized || session.syncStatus == SyncStatus.Finish) {
                            logError("getSession session.syncStatus==" + session.syncStatus)
                            finishTask(it)
                            return@getSession
                        }
                        if (result.duration <= 0) {

                            var syncFile = TranslatePenFiles.getSessionFile(session.userId, session.remoteId)
                            // A local file is only needed when the device reports no duration. An
                            // existing sync file must be longer than 1000 ms, while an AVC file
                            // alone is enough if no sync file exists. Otherwise the session is
                            // deleted.
                            if ((session.hasAVCFile() || syncFile.exists()) && (!syncFile.exists() || syncFile.exists() && getMediaDuration(syncFile) > 1000)) {
                                sessionDao().updateSessionCount(session.userId, sessionId, 1)
                                sessionDao().updateSyncStatus(session.userId, sessionId, SyncStatus.Synchronized)
                                finishTask(it)

                                return@getSession
                            } else {
                                //设备返回的时长<=0且本地没有有效录音文件(无文件或文件时长<=1s),删除该session
                                deleteSession(session, true)
                                finishTask(it)
                                return@getSession
                            }
                        }

                        checkC1SessionComplete(session, result.duration,result.index,true)


                        finishTask(it)



                    },
                    { code ->
                        logError("checkSplitSessionComplete onError type:$code,${getErrorMessage(code)}")
                        finishTask(it)
                        // The session is read again from storage. Only Syncing or WAIT become
                        // Pause after an error; other statuses are kept.
                        sessionDao().getSessionByType(App.instance()?.userId, sessionId)?.let { session ->
                            if (session.syncStatus == SyncStatus.Syncing || session.syncStatus == SyncStatus.WAIT) {
                                sessionDao().updateSyncStatus(App.instance()?.userId, session.remoteId, SyncStatus.Pause)
                            }
                        }
                        copyListAsync(penListeners()) { listeners ->
                            listeners.forEach { listener ->
                                listener.onErrorReceived(sessionId, code, getErrorMessage(code))
                            }
                        }
                    })


            }

        }, isBackground, true, TaskType.GetFile, sessionId)
    }

    private fun checkC2SessionComplete(sessionId: Int, isBackground: Boolean) {
        addCommand("getFiles[$sessionId]", {
            sessionDao().getSessionByType(App.instance()?.userId, sessionId)?.let { session ->

                if (ServerSocketManager.instance().getSocketState() == SocketState.STATE_CONNECTED) {

                    logDebug("checkC2SessionComplete for wifi")
                    if (session.duration != null && session.duration!! > 0){
                        completeC2Session(session, session.duration!!,true)
                        finishTask(it)
                        return@let
                    }
                    logDebug("checkC2SessionComplete for wifi duration null")

                    finishTask(it)

                    return@let
                }


                DeviceManager.instance().getSession(sessionId,
                    { result ->
                        logDebug("getSession Complete sessionId: " + sessionId + ", " + result.sessionId + ", duration = " + result.duration + " ,session duration = " + session.duration + ", " + session.syncStatus)
                        if (sessionId != result.sessionId) {
                            logError("error! getSession error sessionId!=it.sessionId")
                            finishTask(it)
                            return@getSession
                        }

                        if (session.syncStatus == SyncStatus.Synchronized || session.syncStatus == SyncStatus.Finish) {
                            logError("getSession session.syncStatus==" + session.syncStatus)
                            finishTask(it)
                            return@getSession
                        }
                        if (result.duration <= 0) {

                            var syncFile = TranslatePenFiles.getSessionFile(session.userId, session.remoteId)
                            // Same rule as the split check: an existing sync file must exceed 1000
                            // ms, or an AVC file must exist without a sync file. Otherwise the
                            // session is deleted.
                            if ((session.hasAVCFile() || syncFile.exists()) && (!syncFile.exists() || syncFile.exists() && getMediaDuration(syncFile) > 1000)) {
                                sessionDao().updateSessionCount(session.userId, sessionId, 1)
                                sessionDao().updateSyncStatus(session.userId, sessionId, SyncStatus.Synchronized)
                                finishTask(it)

                                return@getSession
                            } else {
                                //设备返回的时长<=0且本地没有有效录音文件(无文件或文件时长<=1s),删除该session
                                deleteSession(session, true)
                                finishTask(it)
                                return@getSession
                            }
                        }

                        // Whenever the device duration replaces the stored one, the count value is
                        // reset to 0.
                        if (result.duration != session.duration){
                            //本地会话时长为空或者本地会话时长不等于实际返回的会话时长,以设备sdk保存的时长为准
                            session.duration = result.duration
                            sessionDao().setSessionLevel(App.instance()?.userId, session.remoteId, session.duration?:0)
                            sessionDao().updateSessionCountValue(App.instance()?.userId, session.remoteId, 0)
                        }
                        completeC2Session(session, result.duration,true)


                        finishTask(it)



                    },
                    { code ->
                        logError("checkSplitSessionComplete onError type:$code,${getErrorMessage(code)}")
                        finishTask(it)
                        // Only Syncing or WAIT move to Pause on error; finished or synchronized
                        // sessions stay as they are.
                        sessionDao().getSessionByType(App.instance()?.userId, sessionId)?.let { session ->
                            if (session.syncStatus == SyncStatus.Syncing || session.syncStatus == SyncStatus.WAIT) {
                                sessionDao().updateSyncStatus(App.instance()?.userId, session.remoteId, SyncStatus.Pause)
                            }
                        }
                        copyListAsync(penListeners()) { listeners ->
                            listeners.forEach { listener ->
                                listener.onErrorReceived(sessionId, code, getErrorMessage(code))
                            }
                        }
                    })


            }

        }, isBackground, true, TaskType.GetFile, sessionId)
    }
}
