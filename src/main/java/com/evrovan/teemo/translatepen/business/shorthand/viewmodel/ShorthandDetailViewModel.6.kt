package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import com.google.gson.Gson
import com.evrovan.teemo.log.util.bitAndNot
import com.evrovan.teemo.log.util.bitOr
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.SpeakerNameConf
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.noisereduce.AudioPlayer
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.io.File
import java.util.ArrayList
import java.util.LinkedList

class ShorthandDetailViewModel(app: Application) : AndroidViewModel(app) {
    lateinit var playingState: MutableLiveData<Boolean>
    private val indexList = MutableLiveData<LinkedList<Int>>()


    private var mediaPlayer: AudioPlayer? = null
    private var duration = 0

    private var mAudioDownloading = false


    private var mPartialResult = MutableLiveData<TeemoService.PartialResultBean>()
    private var mNoiseLevel = MutableLiveData<Double>()
    private val mTimeStamp = MutableLiveData<Long>()
    private val mCountLiveData = MutableLiveData<Int>()

    lateinit var session: Session

    private val mBackgroundHandler: Handler
    private var denoiseEnabled = false
    private val audioInfos = ArrayList<AudioInfo>()
    private val audioFocusListener: AudioManager.OnAudioFocusChangeListener
    private val downloadStateLiveData = MutableLiveData<Boolean>()


    private lateinit var handler: Handler

    companion object

    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 播放音频
     */
    fun play(isFromVm: Boolean = false) {
        if (session.frontStatus != FrontStatus.Processed) {
            logDebug("ShorthandDetailModel play FrontStatus: ${session.frontStatus}")
            return
        }

        logDebug("MediaPlayer play")

        if (mAudioDownloading) { //预防下载中时点击出现引起的问题
            App.getApplication()?.toast(TimeUtils.getString(R.string.audio_downing_please_wait))
            return
        }

        if (audioInfos.size == 0) {
            // Calls from the view model fail silently; user-triggered calls show a toast.
            if (!isFromVm) App.getApplication()?.toast(TimeUtils.getString(R.string.not_found_audio))
            return
        }

        logDebug("MediaPlayer", "${audioInfos[0].file.name}")

        // Only an explicit count of 0 stops playback; a count that was never set lets it continue.
        if (mCountLiveData.value == 0) return //列表没有内容回来，暂不播放

        requestAudioFocus()

        // Player calls run on handler, so they are ordered after any queued releasePlayer work.
        // Once release has run, this does nothing.
        handler.post {

            if (mMediaPlayerReleased) {
                logDebug("MediaPlayerReleased = true")
                return@post
            }
            // isPlaying returns null when there is no player or the query throws, so comparing
            // with false skips start in those cases.
            if (this.isPlaying() == false) {
                logDebug("MediaPlayer.start()")
                mediaPlayer?.start()
                completedState.postValue(false)
                playingState.postValue(true)
            }

        }
    }

    /**
     * 暂停播放
     */
    fun pause() {
        logDebug("play")

        // Focus is given up at once, before the pause runs on handler.
        abandonAudioFocus()
        handler.post {
            if (mMediaPlayerReleased) {
                logDebug("mediaPlayerReleased = true")
                return@post
            }
            if (this.isPlaying() == true) {
                logDebug("mediaPlayer.pause()")
                mediaPlayer?.pause()
                playingState.postValue(false)
            }
        }
    }

    fun isPlaying(): Boolean? {
        if (mediaPlayer == null) return null
        return try {
            mediaPlayer!!.isPlaying.also {
                logDebug("isPlaying ret :$it")
            }
        } catch (e: Exception) {
            logDebug("mediaPlayer isPlaying error ${e.message}")
            null
        }

    }

    private fun requestAudioFocus() {
        val audioManager = App.getApplication()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    private fun abandonAudioFocus() {
        val audioManager = App.getApplication()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.abandonAudioFocus(audioFocusListener)
    }

    private var currentAudio: AudioInfo? = null

    /**
     * 根据给定播放的时长，获取要播放的文件
     * @param step 当前播放的时长， 0<= step <= duration
     */
    fun seek(step: Int) {

        if (session.frontStatus != FrontStatus.Processed) {
            logDebug("ShorthandDetailModel seek FrontStatus: ${session.frontStatus}")
            return
        }
        if (mCountLiveData.value == 0) return //列表没有内容回来，暂不播放
        logDebug("Seek @ $step / $duration")
        var target: AudioInfo? = null
        var targetStep = 0
        var index = 0
        for (file in audioInfos) {
            logDebug("Find ${file.file.name} ; ${file.duration}")
            // Durations are summed to find the file holding step. With durations 3000 and 5000,
            // step 4000 skips the first file (index becomes 3000), then picks the second with
            // targetStep 4000 - 3000 = 1000 and index 8000. A step at or past the total finds no
            // file, and nothing is posted.
            targetStep = (step - index)
            index += file.duration
            if (step < index) {
                target = file
                break
            }
        }
        if (target != null) {
            val i = audioInfos.indexOf(target)

            // indexOf(null) is -1 before any audio is chosen, so the first successful seek always
            // sets currentAudio.
            val curI = audioInfos.indexOf(currentAudio)
            logDebug("curIndex=$curI  index = $i  path = ${target.file.absolutePath}")

            handler.post {
                if (i != curI) {
                    currentAudio = target
                }
                logDebug("seek to $targetStep")
            }
        }
    }

    fun releasePlayer() {
        logDebug("releasePlayer")
        // The progress timer stops at once, while the player is stopped later on handler. The
        // released flag is set after stop, so posts queued behind it skip the player.
        stopProgressTimer()

        handler.post {
            mediaPlayer?.stop()
            mMediaPlayerReleased = true
        }
    }

    fun locateAudioFile(info: SelectionInfo, x: Paragraph, success: (File, Int, Int) -> Unit) {
        val toList = x.sentences.first()

        var audioFile = TranslatePenFiles.getAudioFile(App.getInstance()!!.userId, toList.sessionRemoteId, toList.fileId)
        // If the per-file audio is missing, the session-level file is used instead. x.sentences
        // must not be empty, because first() throws on an empty list.
        if (!audioFile.exists()) {
            audioFile = TranslatePenFiles.getAudioFile(App.getInstance()!!.userId, toList.sessionRemoteId)
        }


        val startTime  = info.mStart
        val endTime = info.mEnd

        success.invoke(audioFile, startTime, endTime)

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    fun getLoadingState(): MutableLiveData<Boolean> {
        return downloadStateLiveData
    }

    fun updateSpeakerNames(record: Record) {
        ThreadUtil.runInBackground  {
            getAbStore().updateTransferState(App.getInstance()?.userId, record.remoteId, record.speakerNames)

            // The names are comma-separated, and the first four entries fill SpeakerNameConf.
            val s = record.speakerNames.split(",")
            if (s.isNotEmpty()) {
                val speakerNameConf = SpeakerNameConf(s[0], s[1], s[2], s[3])
                RecordManager.instance.renameSpeakers(record.recordId, speakerNameConf)
            }
        }
    }

    fun setSessionIndex(session: Session, c: Int) {
        ThreadUtil.runInBackground {
            // The index is written only for sessions whose isNew is nonzero.
            if (session.isNew != 0) {
                getApRepository().updateIndex(App.getInstance()?.userId, session.remoteId, c)
            }
        }

    }

    fun updateSession(session: Session, isOnlyAp: Boolean, success: () -> Unit, fail: (code: String) -> Unit) {
        if (session.type == SessionType.Memo) {
            getApRepository().updateTitle(App.getInstance()?.userId, session.remoteId, session.title)
            SessionSync.syncSession(getRStore(), getApRepository(), getAbStore(), session)

        } else {
            getApRepository().updateTitle(App.getInstance()?.userId, session.remoteId, session.title)
            // isOnlyAp keeps the stored modification time unchanged.
            if (!isOnlyAp) getApRepository().updateTime(App.getInstance()?.userId, session.remoteId, System.currentTimeMillis())


            // With no record for this session, the method returns and neither success nor fail is
            // called.
            val it = getAbStore().getRecordById(App.getInstance()?.userId, session.remoteId) ?: return
            // Bit 2 of editStatus marks a pending title upload. It is stored before the request
            // and cleared only in the success callback, so a failed upload leaves it set.
            it.editStatus = it.editStatus.bitOr(2)
            getAbStore().updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
            RecordManager.instance.updateRecordTitle(it.recordId, session.title, {
                it.editStatus = it.editStatus.bitAndNot(2)
                getAbStore().updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
                success()
            }, {
                fail(it)
            })
        }
    }

    fun saveSessionAddress(session: Session, poiJson: PoiJson? = null, entryPage: Boolean = false, finish: (poi: String) -> Unit) {
        // A null poiJson stores an empty string, which clears the address.
        val poi = poiJson?.let { Gson().toJson(it) } ?: ""
        session.address = poi
        // Saving from the entry page does not touch the modification time.
        if (!entryPage) getApRepository().updateTime(App.getInstance()?.userId, session.remoteId, System.currentTimeMillis())
        getApRepository().updateAddress(App.getInstance()?.userId, session.remoteId, poi)
        val record = getAbStore().getRecordById(App.getInstance()?.userId, session.remoteId)
        record?.let {
            it.newExtraInfo = Gson().toJson(RecordManager.instance.getNewExtraInfo(session))
            getAbStore().updateCollectionId(App.getInstance()?.userId, it.recordId, it.newExtraInfo)

            // Bit 4 marks pending label and address changes. It is cleared only when
            // updateRecordLabels succeeds; failure leaves it set.
            it.editStatus = it.editStatus.bitOr(4)
            getAbStore().updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
            RecordManager.instance.updateRecordLabels(session.remoteId, it.recordId, {
                it.editStatus = it.editStatus.bitAndNot(4)
                getAbStore().updateEditStatus(App.getInstance()?.userId, session.remoteId, it.editStatus)
            }, {})

            // finish runs only when a record exists, and before the label upload completes.
            finish(poi)
        }
    }
}
