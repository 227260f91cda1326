package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.noisereduce.DenoisePlayer
import com.evrovan.teemo.translatepen.manager.noisereduce.PlayerListener
import com.evrovan.teemo.translatepen.manager.noisereduce.ext.PlayerFactory
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Plays a session's audio as an ordered list of files and reports playback through LiveData;
 * progress counts across all files, not just the current one.
 */
class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    lateinit var session: Session
    lateinit var mContext: Context
    private var errorState = MutableLiveData<Int>()

    private val audioInfos = ArrayList<AudioInfo>()
    private val progressState = MutableLiveData<Int>()
    private var playingState = MutableLiveData<Boolean>()

    private var progressTimer: ScheduledExecutorService? = null
    private var mediaPlayer: DenoisePlayer? = null
    private var duration = 0
    private val durationState = MutableLiveData<Int>()
    private val speedState = MutableLiveData<Int>()
    private val completedState = MutableLiveData<Boolean>()
    /** 当前播放的录音 */
    var currentAudio: AudioInfo? = null

    var isPlaybackStarted = false
        private set

    private var audioDownloading = false

    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Fills audioInfos: one best file when it exists, otherwise the session's downloaded segments.
     */
    private fun loadAudioInfos() {
        audioInfos.clear()
        var file = FileUtils2.findBestFile(session.userId, session.remoteId)
        logDebug(this, "constructAudioInfo file path=${file.absolutePath} file.exists=${file.exists()}")
        // 检测session是否荷载降噪文件，若有则使用最佳降噪文件，否则使用原录
        if (session.denoiseSwitch == 1 && hasDenoiseFile(session)) {
            var vNrFile = (FileUtils2.findNrFile(session.userId, session.remoteId))
            if (vNrFile.exists()) {
                file = vNrFile
            }
        }
        if (file.exists()) {
            audioInfos.add(AudioInfo(file, 1, getMediaDuration(file)))
        }
        logDebug(this, "constructAudioInfo file path=${file.absolutePath} file.exists=${file.exists()}")

        if (audioInfos.isEmpty()) {
            // Segments of zero length are skipped entirely and add nothing to duration.
            getFileTaskDao().findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, session.remoteId).forEach {
                val audioFile = TranslatePenFiles.getSessionAudioFile(App.getInstance()!!.userId, it.sessionId, it.fileId)
                val segmentDuration = getMediaDuration(audioFile)
                if (segmentDuration > 0) {
                    duration += segmentDuration
                    if (audioFile.exists()) {
                        audioInfos.add(AudioInfo(audioFile, it.fileId, segmentDuration))
                    } else return
                }
            }
            logDebug(this, "constructAudioInfo audio info size=${audioInfos.size}")
        }
        if (audioInfos.size > 1) {
            // Progress sums the durations of earlier entries, so the list order must match
            // playback order.
            audioInfos.sortWith(OrderComparator())
        }
    }


    fun getPlayingState(): MutableLiveData<Boolean> {
        return playingState
    }

    fun getErrorState(): MutableLiveData<Int> {
        return errorState
    }

    fun getProgressState(): MutableLiveData<Int> {
        return progressState
    }

    fun getDurationState(): MutableLiveData<Int> {
        return durationState
    }

    fun getCompletedState(): MutableLiveData<Boolean> {
        return completedState
    }

    fun getSpeedState(): MutableLiveData<Int> {
        return speedState
    }


    /**
     * The file is checked on disk each time because it can disappear between loading the list and
     * playing it.
     */
    private fun hasCurrentAudioFile(): Boolean {
        if (currentAudio == null || currentAudio?.file == null) {
            return false
        } else if (currentAudio!!.file.exists()) {
            return true
        }
        return false
    }

    private fun setupMediaPlayer() {
        // Clears any earlier error before the new player is built.
        errorState.postValue(null)

        isPlaybackStarted = false
        when {
            session.recordType == RecordType.Music -> {
                // Music recordings get player type 1 and keep its default speed; other recordings
                // get type 2 with the session speed.
                mediaPlayer = PlayerFactory.createPlayer(mContext, 1)
            }
            // The denoise switch is on but no denoised file exists, so the player denoises while
            // playing.
            !hasDenoiseFile(session) && session.denoiseSwitch == 1 -> {
                // 无降噪文件
                mediaPlayer = PlayerFactory.createPlayer(mContext, 2)
                mediaPlayer!!.setDenoiseEnabled(true)
                mediaPlayer!!.setSpeed(session.speed)
            }
            else -> {
                mediaPlayer = PlayerFactory.createPlayer(mContext, 2)
                mediaPlayer!!.setDenoiseEnabled(false)
                mediaPlayer!!.setSpeed(session.speed)
            }
        }
        logDebug(this, "mediaplayer = ${mediaPlayer?.getDataSource()}, ${session.speed}")
        mediaPlayer?.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                logDebug(this, "onComplete")
                stopProgressTimer()
                handler.post {
                    if (audioInfos.isEmpty()) {
                        return@post
                    }
                    // indexOf gives -1 for a null currentAudio, so this wraps to 0. With 3 files,
                    // finishing index 2 gives (2 + 1) % 3 = 0.
                    val nextIndex = (audioInfos.indexOf(currentAudio) + 1) % audioInfos.size
                    currentAudio = audioInfos[nextIndex]
                    if (!hasCurrentAudioFile()) {
                        return@post
                    }
                    try {
                        currentAudio?.file?.absolutePath?.let { path -> mediaPlayer?.loadSource(path) }
                    } catch (e: Exception) {
                        return@post
                    }
                    // Index 0 means the whole list has finished: the first file is loaded but left
                    // paused, and progress resets to 0.
                    if (nextIndex != 0) {
                        mediaPlayer?.play()
                    } else {
                        playingState.postValue(false)
                        progressState.postValue(0)
                        completedState.postValue(true)
                    }
                }
            }
        })

        mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(p0: MediaPlayer?) {
                logDebug(this, "Prepared")
                startProgressTimer()
            }
        })

        mediaPlayer?.setPlayerListener(object : PlayerListener {
            override fun onStart() {
                playingState.postValue(true)
                startProgressTimer()
            }

            // Same advance-to-next logic as onCompletion above, for completion reported through
            // PlayerListener.
            override fun onComplete() {
                logDebug(this, "onComplete")
                stopProgressTimer()
                handler.post {
                    if (audioInfos.isEmpty()) {
                        return@post
                    }
                    val nextIndex = (audioInfos.indexOf(currentAudio) + 1) % audioInfos.size
                    currentAudio = audioInfos[nextIndex]
                    if (!hasCurrentAudioFile()) {
                        return@post
                    }
                    try {
                        currentAudio?.file?.absolutePath?.let { path -> mediaPlayer?.loadSource(path) }
                    } catch (e: Exception) {
                        return@post
                    }
                    if (nextIndex != 0) {
                        mediaPlayer?.play()
                    } else {
                        playingState.postValue(false)
                        progressState.postValue(0)
                        completedState.postValue(true)
                    }
                }
            }

        })
        mediaPlayer?.setOnTimedTextListener(TimedTextLogger())

        mediaPlayer?.setOnSeekCompleteListener(object : MediaPlayer.OnSeekCompleteListener {
            override fun onSeekComplete(mp: MediaPlayer?) {
                // A seek made before playback has started does not start playback.
                if (isPlaybackStarted) {
                    mediaPlayer?.play()
                    if (!emptyAudioList.isNullOrEmpty()) {
                        val position = mp?.currentPosition!!.toLong()
                        val lastEmptyAudio = emptyAudioList?.last()!!
                        // 跳转位置靠近最后一段空白音频时，不再置为播放状态
                        if (Math.abs(position - lastEmptyAudio.seekAt) < 500) {
                            playingState.postValue(false)
                            return
                        }
                    }
                    playingState.postValue(true)
                }
            }
        })

        mediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                logDebug(this, "mediaPlayer onError what:$what, extra:$extra")
                // Returning true below marks the error as handled by this listener. The current
                // file is also marked bad, so later lookups can avoid it.
                errorState.postValue(1)
                playingState.postValue(false)
                FileUtils2.markExtAsBad(session.userId, session.remoteId)
                return true
            }
        })

        logDebug(this, "isVoiceDownloading:${audioDownloading}")
        // While audio is still downloading, no source is loaded; the list may be incomplete.
        if (!audioDownloading && audioInfos.size > 0) {

            // Loading is posted to the main looper, so it runs after setup returns.
            handler.post {
                if (audioInfos.isEmpty()) {
                    return@post
                }
                currentAudio = audioInfos[0]
                if (hasCurrentAudioFile()) {
                    try {
                        currentAudio?.file?.absolutePath?.let { path -> mediaPlayer?.loadSource(path) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        playingState.postValue(false)
    }

    private fun startProgressTimer() {
        // The old timer is shut down first so two timers never post progress together.
        progressTimer?.shutdown()
        val service = Executors.newScheduledThreadPool(1)
        service.scheduleWithFixedDelay({
            // Runs on the timer thread, so values are sent with postValue, and nothing is posted
            // while paused.
            if (getPlayingState().value == true) {
                var audioDuration = 0
                for (audio in audioInfos) {
                    // Adds up the lengths of the files before the current one. With files of 60000
                    // and 45000 ms, 10000 ms into the second posts 70000.
                    if (audioInfos.indexOf(audio) < audioInfos.indexOf(currentAudio)) {
                        audioDuration += audio.duration
                    }
                }
                mediaPlayer?.let { player ->
                    getDurationState().postValue(player.getPlayPosition().toInt() + audioDuration)
                    getProgressState().postValue(audioDuration + player.getPlayPosition().toInt())
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS)
        progressTimer = service
    }

    private fun stopProgressTimer() {
        logError(this, "stopTimer")
        progressTimer?.shutdownNow()
    }

}
