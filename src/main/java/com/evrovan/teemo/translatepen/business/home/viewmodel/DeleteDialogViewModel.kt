/*
 * Deletes a recording session's local data for the current user and asks the record backend, cloud
 * sync, or the pen device to delete it remotely. deleteSession runs the local steps in a fixed
 * order: files, then database rows, then the memo row. Its isDeleteCloudSucess flag decides
 * whether data is removed outright or only marked, using sync status Remove, local status 0, or
 * memo status 1. The remote methods report success to a Boolean callback. The DAOs are created
 * lazily from the shared database instance.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.Locale

class DeleteDialogViewModel(application: Application) : AndroidViewModel(application) {

    private val sessionDao by lazy { MyDatabase.getInstance(application).sessionDao() }
    private val recordDao by lazy { MyDatabase.getInstance(application).recordDao() }
    private val memoDao by lazy { MyDatabase.getInstance(application).memoDao() }
    private val sentenceDao by lazy { MyDatabase.getInstance(application).sentenceDao() }
    private val fileTaskDao by lazy { MyDatabase.getInstance(application).fileTaskDao() }
    private val retransmissionDao by lazy { MyDatabase.getInstance(application).retransmissionDao() }

    private val teemoService = TeemoService.getInstance()

    /**
     * The caller must pass a session with a non-null remoteId, because the memo step dereferences
     * both. The memo step receives isDeleteCloudSucess as its isDeletePen argument, so true
     * deletes the memo row and false only flags it.
     */
    fun deleteSession(session: Session?,isDeleteCloudSucess:Boolean=true) {
        deleteSessionFiles(session,isDeleteCloudSucess)//先删除文件
        deleteSessionRecords(session,false,isDeleteCloudSucess)//再删除数据库数据
        deleteMemoRecord(session!!.remoteId!!,isDeleteCloudSucess)
    }

    fun deleteSessionFiles(session: Session?,isDeleteCloudSucess:Boolean) {
        if (session == null)
            return
        //session为了取到remoteId，再删除关联的文件
        val query = sessionDao.getSessionByType(session.userId, session.remoteId)
        query?.let {
            // If a sync is running, this waits 100 ms once and does not check the status again.
            if (it!!.syncStatus == SyncStatus.Syncing) {
                Thread.sleep(100)
            }
            val sessionName = query!!!!.remoteId.toString()
            val recordType = it.recordType
            val root = FileUtils2.getUserDir(App.getInstance()?.userId)
            if (root.exists()) {
                root.listFiles().forEach {
                    // Matches the id text alone or followed by a dot or underscore. For example,
                    // id 12 matches both 12.mp3 and 12_a.
                    if (it.name == sessionName || it.name.startsWith("$sessionName.") || it.name.startsWith("${sessionName}_")) {
                        // After a successful cloud delete, every matching entry is removed, and
                        // directories are removed recursively. Otherwise only files ending in .mp3
                        // (case-sensitive) are removed, plus .wav files in any case for Music
                        // recordings, and other matching files are kept.
                        if(isDeleteCloudSucess){
                            if (it.isDirectory) it.deleteRecursively() else it.delete()
                        }else{
                            if(it!!.name.endsWith(".mp3")){
                                it.delete()
                            }
                            if(recordType == RecordType.Music){
                                if(it!!.name.toLowerCase(Locale.ENGLISH)!!.endsWith(".wav")){
                                    it.delete()
                                }
                            }
                        }
                    }
                }
            }
            // Memo sessions keep their sentences here. For other sessions, a failed cloud delete
            // also sets the local status to 0.
            if (it!!.type != SessionType.Memo) {
                sentenceDao.deleteSentencesBySession(App.getInstance()?.userId, query!!!!.remoteId!!)
                if(!isDeleteCloudSucess){
                    App.getInstance().let { sessionDao.updateLocalStatus(it!!.userId, query!!!!.remoteId, 0) }
                }
            }
        }
    }

    //删除记录
    fun deleteRecord(session: Session?, callback: (Boolean) -> Unit) {
        // For a null session the callback is never invoked.
        session?.let {
            //如果是Simultaneous类型，且storageStatus是Member，则直接删除云端会话
            if(session.type == SessionType.Simultaneous && session.storageStatus == StorageStatus.Member){
                CloudSyncManager.getInstance().deleteCloudSession(session!!!!.remoteId)
                callback(true)
            }else {
                RecordManager.getInstance().deleteRecordById(session.remoteId, {
                    // Success requires the exact string SUCCESS; any other response, or the error
                    // path, gives false.
                    if (it == "SUCCESS") callback(true) else callback(false)
                }, {
                    callback(false)
                })
            }
        }
    }

    fun deleteMemo(session: Session?, callback: (Boolean) -> Unit) {
        ThreadUtil.runInBackground {
            session?.let {
                val memoName = memoDao.findMemoTitle(App.getInstance()?.userId, session.remoteId)
                memoName?.let {
                    // An empty or missing title ends the work without invoking the callback.
                    if (it.isEmpty()) return@runInBackground
                    RecordManager.getInstance().deleteMemo(it, {
                        if (it == "SUCCESS") callback(true) else callback(false)
                    }, { callback(false) })
                }
            }
        }
    }

    /**
     * Member Simultaneous sessions go to the cloud one by one. All others go to the record backend
     * in one batch, and the callback reflects only that batch, which is sent even when empty.
     */
    fun deleteSessions(sessionList: ArrayList<Session>, callback: (Boolean) -> Unit) {
        val requestList = ArrayList<Session>()
        for(session in sessionList){
            if(session.type == SessionType.Simultaneous && session.storageStatus == StorageStatus.Member){
                CloudSyncManager.getInstance().deleteCloudSession(session!!!!.remoteId)
            }else{
                requestList.add(session)
            }
        }
        RecordManager.getInstance().deleteRecords(requestList, {
            if (it == "SUCCESS") callback(true) else callback(false)
        }, {
            callback(false)
        })
    }

    fun deleteOnDevice(session: Session?) {
        session?.let {
            // The device command goes over OTG when that link is connected; otherwise it goes
            // through TeemoService.
            if (HardwareFacade.getOtgProxy().state == OtgManagerState.CONNECT_SUCCESS) {
                HardwareFacade.getOtgProxy().deleteRecord(session.remoteId, session.recordType)
            } else
                teemoService.deleteRecord(session.remoteId, session.recordType)
        }
    }

    /**
     * 删除修改同步记录状态(不操作Session文件)
     * isDeleteCloudSucess是否删除云端我这边成功
     * **/
    fun deleteSessionRecords(session: Session?,isDeletePen:Boolean=false,isDeleteCloudSucess:Boolean=true) {
        logDebug(this,"isDeleteCloudSucess = $isDeleteCloudSucess ,isDeletePen = $isDeletePen")
        session?.let {
            // File tasks, sentences and retransmissions are always removed, whatever the flags.
            fileTaskDao.deleteFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, session.remoteId)
            sentenceDao.deleteSentencesBySession(App.getInstance()?.userId, session.remoteId)
            retransmissionDao.deleteRetransmissions(App.getInstance()?.userId, session.remoteId)
            // Memo sessions are always removed outright. Other sessions are removed only after a
            // successful cloud delete; otherwise they are marked Delete when isDeletePen is true
            // and Remove when it is false.
            if (isDeleteCloudSucess || session.type == SessionType.Memo) {
                sessionDao.deleteSessionsByType(App.getInstance()?.userId, session.remoteId)
                recordDao.deleteRecordBySession(App.getInstance()?.userId, session.remoteId)
            } else {
                sessionDao.updateSyncStatus(
                    App.getInstance()?.userId,
                    session.remoteId,
                    if (isDeletePen) SyncStatus.Delete else SyncStatus.Remove
                )
            }
        }
    }

    /**
     * 删除修改同步记录备忘录状态
     * **/
    fun deleteMemoRecord(session: Int,isDeletePen:Boolean) {
        // The session parameter holds a session remoteId. When false, the memo's title is looked
        // up, and the status update is keyed by that title.
        if(isDeletePen){
            memoDao?.deleteMemoById(session)
        }else{
            var memoName = memoDao?.findMemoTitle(App?.getInstance()?.userId!!,session)
            memoName?.let {
                if(it!=null){
                    memoDao?.updateMemoStatus(App.getInstance()?.userId,memoName,1)
                }
            }
        }
    }
}
