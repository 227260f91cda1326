/*
 * Tracks the pen's storage and publishes it as formatted LiveData for a settings screen. It tracks
 * total bytes, free bytes, the byte cost of one recorded second, and the used and system space
 * derived from them. loadSpaceSize reads cached figures from the "APP_STICK_SPACESIZE"
 * preferences, updateSpaceFromPen asks StickManager and writes them back, and refreshSystemSpace
 * splits occupied space using recording durations from the file list. Deletions check sync status
 * in Room, remove cloud and device records, credit the freed bytes through addSessionSpace, then
 * refresh. totalSpace and freeSpace should be filled by one of the first two methods before
 * refreshSystemSpace subtracts from them.
 */
package com.evrovan.teemo.translatepen.business.setting.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.otg.OtgManager
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.SessionMeta
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.runInBackground

class SpaceViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Receives the file list fetched in refreshSystemSpace.
     */
    val devicesLiveData: MutableLiveData<ArrayList<SessionMeta>> = MutableLiveData()
    val usedSpaceText: MutableLiveData<String> = MutableLiveData()
    val freeSpaceLiveData: MutableLiveData<Long> = MutableLiveData()
    val remainingTimeLiveData = MutableLiveData<String>()
    val systemSpaceText = MutableLiveData<String>()
    /**
     * Holds the session whose deletion was refused because it is still syncing, paused or waiting,
     * or null once a deletion goes ahead.
     */
    val selectedDeviceLiveData = MutableLiveData<SessionMeta>()
    /**
     * Receives the whole list given to deleteSessions when any member is in a sync state, in which
     * case nothing is deleted.
     */
    val busyDevicesLiveData = MutableLiveData<ArrayList<SessionMeta>>()
    private val teemoService = TeemoService.getInstance()
    val sessionDao by lazy { MyDatabase.getInstance(application).sessionDao() }
    val fileTaskDao by lazy { MyDatabase.getInstance(application).fileTaskDao() }
    val sentenceDao by lazy { MyDatabase.getInstance(application).sentenceDao() }
    val retransmissionDao by lazy { MyDatabase.getInstance(application).retransmissionDao() }

    var freeSpace = 0L
    var totalSpace = 0L
    var usedSpace = 0L
    private var systemSpace = 0L
    /**
     * Bytes used per second of recording; 40,000 is the fallback wherever the stored or reported
     * value is zero or negative.
     */
    var secondSpace = 40 * 1000L

    fun refreshSystemSpace() {
        var usedSize = 0L
        var systemSize = 0L
        TeemoService.getInstance().fetchFileList({
            for (g in it) {
                // Duration is cut to whole thousands before scaling, e.g. 90,500 gives 90 × 40,000
                // = 3,600,000 bytes.
                usedSize += g.duration / 1000 * secondSpace
            }
            this.devicesLiveData.postValue(it)
            // System space is the occupied space the recordings don't explain, clamped at zero and
            // persisted so loadSpaceSize can show it without a fetch.
            systemSize = totalSpace - freeSpace - usedSize
            if (systemSize < 0) systemSize = 0
            App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("SYSTEM_SPACE", systemSize).apply()
            systemSpaceText.postValue(FileUtils2.formatSize(systemSize))

            usedSpace = usedSize
            logDebug(this, "getSize() systemSpace = $systemSize usedSize = ${totalSpace - freeSpace}" +
                    " actualUsedSize = $usedSpace")
            usedSpaceText.postValue(FileUtils2.formatSize(usedSize))
        }, {}, 0, true)
    }

    fun loadSpaceSize() {
        // These keys are written by updateSpaceFromPen and refreshSystemSpace; missing keys read
        // as 0, except SECOND_SPACE, which defaults to 40,000.
        freeSpace = App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).getLong("FREE_SPACE", 0)
        totalSpace = App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).getLong("TOTAL_SPACE", 0)
        secondSpace = App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).getLong("SECOND_SPACE", 40 * 1000L)
        systemSpace = App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).getLong("SYSTEM_SPACE", 0L)
        logDebug(this, "getSize() total = $totalSpace " + "free = $freeSpace " + "second = $secondSpace")
        // Used space comes from the cache, e.g. total 100 MB, free 30 MB, system 10 MB gives 60
        // MB.
        var usedSize = totalSpace - freeSpace - systemSpace
        if (usedSize < 0) usedSize = 0

        // A stored SECOND_SPACE of 0 would otherwise divide by zero.
        if (secondSpace <= 0) secondSpace = 40 * 1000L
        // Five minutes of recording (secondSpace × 300) is held back, e.g. 30,000,000 free at
        // 40,000/s leaves 18,000,000, and 18,000,000 / 40,000 = 450 s, shown as 07 minutes.
        var remainingSpace = freeSpace - secondSpace * 60 * 5
        if (remainingSpace < 0) remainingSpace = 0
        remainingTimeLiveData.postValue(formatDuration(remainingSpace / secondSpace))

        freeSpaceLiveData.postValue(freeSpace)
        usedSpaceText.postValue(FileUtils2.formatSize(usedSize))
        systemSpaceText.postValue(FileUtils2.formatSize(systemSpace))
    }

    fun updateSpaceFromPen() {
        // Returns early during an OTG connection or when the pen config lacks free-space support,
        // leaving the cached figures unchanged.
        if (OtgManager.INSTANCE.state == OtgManagerState.CONNECT_SUCCESS
                || !PenConfigFactory.createConfig().isFreeSpaceSupported()) {
            return
        }
        /* 获取笔帽内部存储空间信息 */
        StickManager.getInstance().getSpaceSize({
            totalSize, availableBytes, averageSpeedPerSecond ->
            logDebug(this, "getSize() total = $totalSize " + "free = $availableBytes " + "second = $averageSpeedPerSecond")
            App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("FREE_SPACE", availableBytes).apply()
            App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("TOTAL_SPACE", totalSize).apply()
            App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("SECOND_SPACE", averageSpeedPerSecond).apply()

            // The fallback speed is applied only to the arithmetic. The raw value, even zero, is
            // still stored, and loadSpaceSize repairs it on read.
            val speed = if (averageSpeedPerSecond > 0) averageSpeedPerSecond else 40 * 1000L
            var remainingSpace = availableBytes - speed * 60 * 5
            if (remainingSpace < 0) remainingSpace = 0
            val freeSpaceText = formatDuration(remainingSpace / speed)
            totalSpace = totalSize
            freeSpace = availableBytes
            secondSpace = speed
            remainingTimeLiveData.postValue(freeSpaceText)
            freeSpaceLiveData.postValue(availableBytes)

        }, {})
    }

    /**
     * Takes seconds: hours are not capped, minutes wrap at 60 and leftover seconds are dropped,
     * e.g. 3725 gives h = 1 and min = 2.
     */
    fun formatDuration(duration: Long): String {
        val min = duration / 60 % 60
        val h = duration / 3600
        if (h > 0) {
            return String.format("%02d" + TimeUtils.getString(R.string.hour) + "%02d" + TimeUtils.getString(R.string.minute), h, min)
        } else {
            return String.format("%02d" + TimeUtils.getString(R.string.minute), min)
        }
    }

    /**
     * Credits a deleted session's bytes, taken as PenModelHelper's byte count for the current pen
     * model times 5.
     */
    fun addSessionSpace(session: SessionMeta, updateLiveData: Boolean = true) {
        val freeSpaceText: String
        if (OtgManager.INSTANCE.state == OtgManagerState.CONNECT_SUCCESS) {
            //添加回收空间
            val sessionSize = PenModelHelper.toByteCount(session.duration, UserManager.getInstance().getPenModel()) * 5
            freeSpace += sessionSize
            // Clamped at zero because usedSpace may not yet have been set by refreshSystemSpace.
            usedSpace -= sessionSize
            if (usedSpace < 0) {
                usedSpace = 0
            }
            // Uses the same five-minute reserve as loadSpaceSize.
            var remainingSpace = freeSpace - secondSpace * 60 * 5
            if (remainingSpace < 0) remainingSpace = 0
            freeSpaceText = formatDuration(remainingSpace / secondSpace)
            logDebug(this, "getSize() used = $usedSpace " + "free = $freeSpace")
            if (updateLiveData) {
                freeSpaceLiveData.postValue(freeSpace)
                usedSpaceText.postValue(FileUtils2.formatSize(usedSpace))
                remainingTimeLiveData.postValue(freeSpaceText)
            }
        } else {
            // Without OTG only freeSpace is adjusted and nothing is posted; the delete methods
            // then call updateSpaceFromPen, which can replace freeSpace with the pen's own figure.
            freeSpace += PenModelHelper.toByteCount(session.duration, UserManager.getInstance().getPenModel()) * 5
        }
    }

    /**
     * force skips the sync-status check and wipes local rows and files first.
     */
    fun deleteSession(session: SessionMeta, force: Boolean = false) {
        logDebug(this, "deleteSession")
        runInBackground {
            if (force) {
                deleteSessionFiles(session.sessionId)
            } else {
                val dbSession = sessionDao.getSessionByType(App.getInstance()?.userId, session.sessionId)
                // A session missing from the database gives null here and is not blocked.
                if (dbSession?.syncStatus == SyncStatus.Syncing || dbSession?.syncStatus == SyncStatus.Pause
                        || dbSession?.syncStatus == SyncStatus.WAIT) {
                    selectedDeviceLiveData.postValue(session)
                    return@runInBackground
                }
            }
            // Null clears any earlier refusal before the deletion proceeds.
            selectedDeviceLiveData.postValue(null)
            CloudSyncManager.getInstance().deleteCloudSession(session.sessionId)
            // While OTG is connected the record is passed to OtgManager.addRecord instead of the
            // service's deleteRecord.
            if (OtgManager.INSTANCE.state == OtgManagerState.CONNECT_SUCCESS) {
                OtgManager.INSTANCE.addRecord(session.sessionId, session.recordType)
            } else {
                teemoService.deleteRecord(session.sessionId, session.recordType)
            }
            // Must follow the record removal so the freed bytes are credited before both refresh
            // calls re-read space.
            addSessionSpace(session)

            updateSpaceFromPen()
            refreshSystemSpace()
        }
    }

    fun deleteSessions(list: ArrayList<SessionMeta>, force: Boolean = false, isSyncing: Boolean = false) {
        runInBackground {
            // One busy session aborts the whole batch before anything is deleted, so deletions are
            // all or nothing here.
            if (!force) {
                for (g in list) {
                    val session = sessionDao.getSessionByType(App.getInstance()?.userId, g.sessionId)
                    if (session?.syncStatus == SyncStatus.Syncing || session?.syncStatus == SyncStatus.Pause
                            || session?.syncStatus == SyncStatus.WAIT) {
                        busyDevicesLiveData.postValue(list)
                        return@runInBackground
                    }
                }
            }
            for (g in list) {
                // With isSyncing set, local data is wiped only for sessions still in a sync state;
                // the others keep their local rows.
                if (isSyncing) {
                    val session = sessionDao.getSessionByType(App.getInstance()?.userId, g.sessionId)
                    if (session?.syncStatus == SyncStatus.Syncing || session?.syncStatus == SyncStatus.Pause
                            || session?.syncStatus == SyncStatus.WAIT) {
                        deleteSessionFiles(g.sessionId)
                    }
                }
                selectedDeviceLiveData.postValue(null)
                CloudSyncManager.getInstance().deleteCloudSession(g.sessionId)
                if (OtgManager.INSTANCE.state == OtgManagerState.CONNECT_SUCCESS) {
                    OtgManager.INSTANCE.addRecord(g.sessionId, g.recordType)
                } else {
                    teemoService.deleteRecord(g.sessionId, g.recordType)
                }
                // Posts LiveData for each session, since updateLiveData keeps its default of true.
                addSessionSpace(g)
            }
            refreshSystemSpace()
            updateSpaceFromPen()
        }
    }

    /**
     * Removes the session's rows through the four DAOs, then deletes files in the user directory
     * whose names equal the id or start with it plus "." or "_", e.g. id 12 matches "12", "12.wav"
     * and "12_a" but not "123".
     */
    private fun deleteSessionFiles(sessionId: Int) {
        val userId = App.getInstance()?.userId
        sessionDao.deleteSessionsByType(userId, sessionId)
        fileTaskDao.deleteFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, sessionId)
        sentenceDao.deleteSentencesBySession(App.getInstance()?.userId, sessionId)
        retransmissionDao.deleteRetransmissions(App.getInstance()?.userId, sessionId)
        val sessionIdStr = sessionId.toString()
        //删除记录
        val userDir = FileUtils2.getUserDir(App.getInstance()?.userId ?: "")
        if (userDir.exists()) {
            val files = userDir.listFiles()
            for (f in files) {
                if (f.name == sessionIdStr || f.name.startsWith("$sessionIdStr.") || f.name.startsWith("${sessionIdStr}_")) {
                    logDebug(this, "delete ${f.name}")
                    f.delete()
                }
            }
        }
    }

    fun saveFreeSpace() {
        // Persists the in-memory freeSpace, such as after addSessionSpace credits, so the next
        // loadSpaceSize starts from it.
        App.getApplication()!!.getSharedPreferences("APP_STICK_SPACESIZE", Context.MODE_PRIVATE).edit().putLong("FREE_SPACE", freeSpace).apply()
    }
}
