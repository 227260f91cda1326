/*
 * Finishes phone recordings left in Recording status. On a background thread it selects those
 * sessions for one fixed device id, skips the one still being recorded, repairs WAV headers, reads
 * a duration from whichever audio or text file exists, stores that duration, and marks the session
 * synchronized.
 */
package com.evrovan.teemo.translatepen.manager

import android.net.Uri
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.filetrans.fragments.MediaDurationHelper
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordService
import com.evrovan.teemo.translatepen.manager.phonerecord.codec.WavHeader
import com.evrovan.teemo.translatepen.room.DaoProviders
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File

object SessionSyncManager {

    /**
     * Resolves the DAO on first use, which requires App.getApplication() to be non-null by then.
     */
    private val sessionDaoLazy = lazy {
        val application = App.getApplication()!!
        val database = MyDatabase.getDatabase(application)
        database.sessionDao()
    }

    fun startSync() {
        // Runs the database and file work off the caller's thread; startSync returns immediately.
        ThreadUtil.runInBackground { syncSessions() }
    }

    private fun syncSessions() {
        val uid = App.getApp()!!.userId
        // Only sessions still marked Recording for the current user and the exact device id string
        // are considered.
        val sessions = sessionDao.getSessionsByStatus(uid, SyncStatus.Recording).filter { it.deviceId == "0000000000000002" }
        val recordingInfo = RecordingManager.getRecordingInfo()
        // Skip the session that is still being recorded
        sessions.filter {
            // A null recordingInfo means nothing is recording, so every session is kept.
            recordingInfo == null || it.remoteId != recordingInfo.sessionId
        }.forEach {
            val wavPath = DaoProviders.SessionDaoHolder.getInstance(App.getApplication()!!).getAudioFile(
                    App.getApp()!!.userId, it.remoteId,
                    PhoneRecordService.OutputFormat.Wav.mExtName).absolutePath
            val mp3Path = DaoProviders.SessionDaoHolder.getInstance(App.getApplication()!!).getAudioFile(
                    App.getApp()!!.userId, it.remoteId,
                    PhoneRecordService.OutputFormat.Mp3.mExtName).absolutePath
            val txtPath = DaoProviders.SessionDaoHolder.getInstance(App.getApplication()!!).getTextFile(
                    App.getApp()!!.userId, it.remoteId,
                    PhoneRecordService.OutputFormat.Wav.mExtName).absolutePath
            // Stays at -1 if no file exists. Each existing file overwrites it, so the last
            // existing path in list order supplies the duration.
            var duration = -1
            listOf(wavPath, mp3Path, txtPath).forEach {
                val file = File(it)
                if (file.exists()) {
                    // The test is on the whole path, so any path containing the WAV extension text
                    // gets its header sizes rewritten before the duration is read.
                    if (it.contains(PhoneRecordService.OutputFormat.Wav.mExtName)) {
                        WavHeader.fixSizes(file)
                    }
                    duration = MediaDurationHelper.getDurationFromUri(App.getApplication()!!, Uri.fromFile(file)).toInt()
                }
            }
            // A duration is written only when positive, so a missing or unreadable file leaves the
            // stored duration unchanged.
            if (duration > 0) {
                DaoProviders.SessionDaoHolder.getInstance(App.getApplication()!!)
                        .updateStatus(App.getApp()!!.userId, it.remoteId, duration)
            }
            // Runs even when no duration was found, so the session leaves Recording status either
            // way.
            DaoProviders.SessionDaoHolder.getInstance(App.getApplication()!!).markSynchronized(uid, it.remoteId)
        }
    }

    private val sessionDao: SessionDao
        get() = sessionDaoLazy.value
}
