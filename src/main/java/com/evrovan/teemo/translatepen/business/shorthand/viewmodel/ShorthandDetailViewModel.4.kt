package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.os.HandlerThread
import com.evrovan.teemo.bluetooth.BluetoothStatusChecker
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.readWaveJson
import com.evrovan.teemo.log.util.writeWaveJson
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.manager.BluetoothController
import com.evrovan.teemo.translatepen.manager.NoiseReduceManager
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.OutlineSentence
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.ArrayList
import java.util.LinkedList
import java.util.Random

/**
 * Holds the record detail state: the shown session, its wave samples, playback and pay-order
 * handling. Listeners registered for it are removed in onCleared.
 */
class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var session: Session

    private var playerThread = HandlerThread("player_thread")

    private var playbackPosition: Long = 0L

    private var currentAudio: AudioInfo? = null
    private var autoPlay: Boolean = false
    private var audioDownloading: Boolean = false


    private var audioRecorder: WaveListener? = null    //获取录音数据的监听类


    private val teemoService: TeemoService

    fun startPayOrder(activity: Activity, remoteId: Int, fail: (String) -> Unit) {
        val record = recordDao.getRecord(App.getInstance()?.userId, remoteId)
        if (record != null) {
            val transferOrderId = record.transferOrderId
            val noOrder = transferOrderId.isEmpty()
            // An expired or missing order cannot be paid. The local record is deleted and the
            // session is reset so it can be ordered again.
            if (PayUtils.parseTime(record.expiredTime) < System.currentTimeMillis() || noOrder) {
                recordDao.delete(record)
                val recordSession = sessionDao.getSession(App.getInstance()?.userId, remoteId)
                if (recordSession != null) {
                    // Only Temp and Order storage go back to Create. Realtime transfer status is
                    // kept.
                    if (recordSession.storageStatus == StorageStatus.Temp
                            || recordSession.storageStatus == StorageStatus.Order) {
                        recordSession.storageStatus = StorageStatus.Create
                    }
                    if (recordSession.transferStatus != TransferStatus.Realtime) {
                        recordSession.transferStatus = TransferStatus.Create
                    }
                    sessionDao.updateStatus(App.getInstance()?.userId, recordSession.remoteId,
                            recordSession.transferStatus, recordSession.storageStatus)
                    fail(activity.getString(R.string.shorthand_error_tips_expired))
                    logDebug(this@ShorthandDetailViewModel,
                            "ShorthandActivity startPayOrder fail ${activity.getString(R.string.shorthand_error_tips_expired)}")
                    expiredRemoteId.postValue(recordSession.remoteId)
                    return
                }
                // If the session row is missing, this returns without calling fail.
                return
            }
            // The success callback does nothing. Only failures are reported through fail.
            PayApi.startPay(activity, transferOrderId, {}) { order, message ->
                logDebug(this@ShorthandDetailViewModel, "ShorthandActivity startPayOrder fail ${order?.description()}")
                fail(message)
            }
            return
        }
    }

    private fun getEmphasisList(id: String?): List<Emphasis> {
        // A null or empty id returns an empty list without querying.
        if (id.isNullOrEmpty()) {
            return ArrayList()
        }
        return emphasisDao.findEmphases(id)
    }

    private fun getSoundInfoList(id: String?): List<SoundInfo> {
        if (id.isNullOrEmpty()) {
            return ArrayList()
        }
        return soundInfoDao.findSoundInfos(id) ?: ArrayList()
    }

    /**
     * 重组大纲
     */
    private fun buildOutlineParagraphs(): List<OutlineParagraph> {
        val record = recordDao.getRecord(App.getInstance()?.userId, session.remoteId)
        val outlines = outlineDao.findOutlines(App.getInstance()?.userId, session.deviceId, session.remoteId)
        if (outlines.isNullOrEmpty()) {
            return arrayListOf()
        }
        val sentences: List<OutlineSentence> = outlineSentenceDao.findSentences(App.getInstance()?.userId, session.deviceId, session.remoteId)
        val outlineRefine = ArrayList<OutlineParagraph>()
        val fontSize: Int = UserManager.getInstance().getFontSize()
        var start = true
        outlines.forEach {
            outline ->
            run {
                val olp = OutlineParagraph(-100L, 100L).apply {
                    this.summay = outline.summary
                    this.outlineId = outline.outlineId
                    this.labels = outline.labels
                    val pSentences = sentences.filter { it.outlineId == outline.outlineId }
                    outSentences = ArrayList(pSentences)
                    // The speaker name is set only when the record's currentSpeaker is not 1.
                    if (record != null && record.currentSpeaker != 1) {
                        this.speakerName = record.speakerNames ?: ""
                    }
                }
                for (sen in sentences) {
                    if (outline.outlineId == sen.outlineId) {
                        // start carries over between outlines. startAt comes from the first
                        // matching sentence after a sentence with stop == 1, and endAt from the
                        // sentence that has stop == 1.
                        if (start) {
                            olp.startAt = sen.start
                            start = false
                        }
                        olp.content = olp.content + sen.text
                        if (sen.stop == 1) {
                            olp.endAt = sen.end
                            start = true
                        }
                    }
                }
                olp.fontSize = fontSize
                outlineRefine.add(olp)
            }
        }
        return outlineRefine
    }

    fun loadRecord(recordId: String, type: Int) {
        ThreadUtil.runInBackground {
            // On success the session is reloaded from the database and marks, waves and listeners
            // are refreshed. On failure the low-version path is loaded instead.
            RecordManager.getInstance().requestRecord(recordId, type, {
                val rd = sessionDao.getSession(session.userId, session.remoteId)
                if (null != rd) {
                    session = rd
                    updateMarkPoints(session.markPoints, session.failMarkPoints)
                    waveData.postValue(loadWaves(true))
                    recordRefresh.postValue(session.remoteId)
                }
            }, {
                logDebug(this@ShorthandDetailViewModel, "switch low version")
                loadLowVersion()
            })
        }
    }

    fun updateRecordVersion(flag: Boolean) {
        ThreadUtil.runInBackground {
            val record = recordDao.getRecord(App.getInstance()?.userId, session.remoteId)
            if (null != record) {
                // Only the version changes, to 1 or 0. The record's transfer language is passed
                // unchanged. Nothing happens if there is no record.
                if (flag) {
                    RecordManager.getInstance().updateVersion(record, 1, record.transferLanguage)
                } else {
                    RecordManager.getInstance().updateVersion(record, 0, record.transferLanguage)
                }
            }
        }
    }

    fun updateRecordStatusFlag(recordId: String, flag: Boolean) {
        ThreadUtil.runInBackground {
            // The local flag is saved and observers are notified before the sync starts. Sync
            // results are ignored.
            recordDao.updateStatusFlag(session.userId, session.remoteId, if (flag) 1 else 0)
            recordRefresh.postValue(session.remoteId)
            RecordManager.getInstance().syncRecordState(session.remoteId, recordId, {}) {}
        }
    }

    fun setRecordPriority(recordId: String, flag: Boolean) {
        ThreadUtil.runInBackground {
            recordDao.updatePriority(App.getInstance()?.userId, session.remoteId, if (flag) 1 else 0)
            recordRefresh.postValue(session.remoteId)
            RecordManager.getInstance().syncRecordState(session.remoteId, recordId, {}) {}
        }
    }

    override fun onCleared() {
        super.onCleared()
        releasePlayer()
        audioRecorder?.let {
            // The service listener is removed only while the device is connected. The recorder
            // listener is always removed.
            if (BluetoothStatusChecker.isConnected(session.sn)) {
                teemoService.removeWaveListener(it)
            }
            teemoService.recorder().removeWaveListener(it)
        }
        BluetoothController.getInstance().connectManager().removeConnectStateListener(bluetoothListener)
        RecordManager.getInstance().removeStateListener(stateListener)
        RecordManager.getInstance().removeProgressListener(progressListener)
        RecordManager.getInstance().removeCallback(callbackHolder)
        RecordManager.getInstance().removeSyncListener(syncListener)
        RecordManager.getInstance().removeFileListener(fileListener)
        NoiseReduceManager.getInstance().removeListener(cleanListener)
        // The player is released before its thread quits.
        playerThread.quit()
    }

    private fun loadWaves(isNeedReWrite: Boolean = false): LinkedList<Int> {
        var waves = LinkedList<Int>()
        val waveFile = TranslatePenFiles.getWaveFile(App.getInstance()!!.userId, session.remoteId)
        val normalFile = TranslatePenFiles.getAudioFile(App.getInstance()!!.userId, session.remoteId)
        var sound = normalFile
        // Falls back to the noise-reduced file when the plain audio file is missing. Duration is
        // then read from that file.
        if (!sound.exists()) {
            sound = FileUtils2.findNrFile(App.getInstance()?.userId, session.remoteId)
        }
        //速记时长为 0 时，用音频时长补齐并保存
        if (session.duration == 0 && session.type == SessionType.Memo) {
            val mediaDuration = sound.getMediaDuration()
            session.duration = mediaDuration
            sessionDao.updateDuration(App.getInstance()?.userId, session.remoteId, mediaDuration)
        }
        // One wave sample per 500 units of duration, so a duration of 3000 gives 6 samples. With
        // no duration and no audio file the list is trimmed to empty.
        val total = if (session.duration != null) session.duration!! / 500
                else if (sound.exists()) sound.getMediaDuration() / 500
                else 0
        if (waveFile.exists()) {
            waves = readWaveJson(waveFile)
        }
        val rand = Random()
        logDebug(this@ShorthandDetailViewModel, "waveFile.exists = ${waveFile.exists()} ,waves.size = ${waves.size} ,total = $total ,isNeedReWrite = $isNeedReWrite")
        var needReWrite = false
        when {
            // Short wave data is padded with random values from 0 to 99 and long data is cut from
            // the end. Either change marks the file for rewriting, so it ends up holding exactly
            // total samples.
            waves.size < total -> {
                needReWrite = true
                while (waves.size < total) {
                    waves.add(rand.nextInt(100))
                }
            }
            waves.size > total -> {
                needReWrite = true
                while (waves.size > total) {
                    waves.removeLast()
                }
            }
        }
        // isNeedReWrite forces a write even when the size already matched.
        if (needReWrite || isNeedReWrite)
            waveFile.writeWaveJson(waves)
        // Null entries are replaced with 0 in the returned list only. This runs after the write.
        for (index in 0 until waves.size) {
            if (waves[index] == null) waves[index] = 0
        }
        return waves
    }

    fun getCurrentAudio() = currentAudio

    fun setCurrentAudio(audio: AudioInfo?) {
        this@ShorthandDetailViewModel.currentAudio = audio
    }

    fun isAutoPlay() = autoPlay

    fun setAudioDownloading(downloading: Boolean) {
        audioDownloading = downloading
    }

    companion object
}
