package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.format.Formatter
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.hasMp3OrWav
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.manager.DenoiseManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.noisereduce.AudioPlayer
import com.evrovan.teemo.translatepen.room.EmphasisDao
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.OutlineDao
import com.evrovan.teemo.translatepen.room.OutlineSentenceDao
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SoundInfoDaoProxy
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.io.File

class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val cloudClient: DownloadTask = DownloadTask()
    fun getCloudClient(): DownloadTask {
        return cloudClient
    }

    /**
     * Each DAO is created on first access. Lazy's default lock means a concurrent first use from
     * background threads still creates only one instance.
     */
    private val memoDao: MemoDao by lazy { MemoDao() }
    private val sessionDao: SessionDao by lazy { SessionDao() }
    private val fileTaskDao: FileTaskDao by lazy { FileTaskDao() }
    val recordDao: RecordDao by lazy { RecordDao() }
    val noteDao: OutlineDao by lazy { OutlineDao() }
    val audioDao: OutlineSentenceDao by lazy { OutlineSentenceDao() }
    val emphasisDao: EmphasisDao by lazy { EmphasisDao() }
    val soundInfoDao: SoundInfoDaoProxy by lazy { SoundInfoDaoProxy() }
    private val sentenceDao: SentenceDao by lazy { SentenceDao() }

    private val teemoService: TeemoService = TeemoService.getInstance()

    /**
     * Must be assigned before loadDenoiseStatus, enableDenoise or disableDenoise run. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var session: Session

    private var mediaPlayer: AudioPlayer? = null

    private var noiseLevel: MutableLiveData<Double> = MutableLiveData()
    private val progressLiveData: MutableLiveData<Int> = MutableLiveData()
    private val countLiveData: MutableLiveData<Int> = MutableLiveData()
    private val codeLiveData: MutableLiveData<Int> = MutableLiveData()

    private val managerCallback = ManagerCallback()
    private val serviceCallback = ServiceCallback()
    private val callbackHolder = SessionCallback()
    private val playListener = UserCallback()

    /**
     * callbackHolder and playListener must stay declared above this line. Property initializers
     * run in declaration order, so moving them below would pass null here.
     */
    private val rightCheckHelper: RightCheckHelper = RightCheckHelper(callbackHolder, playListener)

    private var denoiseEnabled: Boolean = false
    private var audioDownloading = false
    private val audioInfos = ArrayList<AudioInfo>()

    companion object {}

    enum class DoubleSpeed(val speed: Float, val doubleSpeed: String) {
        // 0.5 0.75 1 1.25 1.5 1.75 2
        Speed_05X(0.5f, "0.5X"),
        Speed_075X(0.75f, "0.75X"),
        Speed_1X(1f, "正常倍速"),
        Speed_125X(1.25f, "1.25X"),
        Speed_15X(1.5f, "1.5X"),
        Speed_175X(1.75f, "1.75X"),
        Speed_20X(2f, "2.0X");

        companion object {
            /**
             * Matches the Float exactly, so a value not in the list, such as 1.1f, returns null.
             */
            fun fromSpeed(value: Float) = values().find { it.speed.equals(value) }

            /**
             * Matches labels exactly, and the 1x entry has a non-numeric label, so "1.0X" returns
             * null.
             */
            fun fromLabel(doubleSpeed: String) = values().find { it.doubleSpeed == doubleSpeed }
        }

    }

    /**
     * Status codes run 0 to 6 in declaration order.
     */
    enum class SmartPlayInterestsState(val status: Int) {
        VIP_NORMAL(0),
        VIP_DUE(1),
        TRIAL_VIP_NORMAL(2),
        TRIAL_VIP_DUE(3),
        TRIAL_VIP_CAN_APPLY(4),
        NOT_DOWNLOAD_OR_TRANS(5),
        SERVER_ERROR(6)
    }

    // True when the session's transfer/storage/local status combination is none of the listed ones.
    fun isUnsupportedStatus(session: Session): Boolean {
        val localStatus = if (session.localStatus == 1) 1 else 0
        val key = "${session.transferStatus.name}_${session.storageStatus.name}_$localStatus"
        return !setOf(
            "${TransferStatus.Create.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Create.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Transferring.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Transferring.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Transferring.name}_${StorageStatus.Temp.name}_1",
            "${TransferStatus.Transferring.name}_${StorageStatus.Temp.name}_0",
            "${TransferStatus.Transferring.name}_${StorageStatus.Order.name}_1",
            "${TransferStatus.Transferring.name}_${StorageStatus.Order.name}_0",
            "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Transferred.name}_${StorageStatus.Temp.name}_1",
            "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_1",
            "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_0",
            "${TransferStatus.Order.name}_${StorageStatus.Member.name}_1"
        ).contains(key)
    }

    /**
     * The count is the total character length of all contents. For example, "ab" and "cde" give 5,
     * and an empty list gives 0.
     */
    fun reportWordCount(result: List<Sentence>, sessionIndex: Int) {
        ThreadUtil.runInBackground {
            val wordCount: Int
            if (currentSession().deviceId == "0000") {
                wordCount = result.sumBy { it.content.length }
            } else {
                wordCount = result.sumBy { it.content.length }
            }
            sessionDao.updateSessionAutoFlag(UserManager.getInstance().userId2, sessionIndex, wordCount)
        }
    }

    /**
     * The value is persisted in the background but applied to the player at once. This does
     * nothing to playback when no player exists.
     */
    fun setNoiseLevel(volume: Float) {
        ThreadUtil.runInBackground {
            sessionDao.updateSessionScore(currentSession().userId, currentSession().remoteId, volume)
        }
        mediaPlayer?.setVolume(volume)
    }

    /**
     * Checks run in this order. An existing denoise file only flips and persists the switch, with
     * no network or time check. Otherwise, turning on is blocked when the network type is above 1,
     * then fails with -100 when the time is not valid. Only after both does load run and
     * processing start.
     */
    fun switchDenoise(on: Boolean, load: () -> Unit, fail: (Int) -> Unit) {
        ThreadUtil.runInBackground {
            if (hasDenoiseFile(currentSession())) {
                currentSession().denoiseSwitch = if (on) 1 else 0
                sessionDao.updateSessionGroup(
                    App.getInstance()?.userId,
                    currentSession().remoteId,
                    currentSession().denoiseSwitch
                )
                syncDenoiseState(this)
                remoteIdLiveData.postValue(currentSession().remoteId)
                DenoiseManager.getInstance().changeDenoiseState(currentSession().remoteId, on)
                return@runInBackground
            }
            if (NetworkUtils.getNetworkType(appContext) > 1 && on) {
                denoiseBlockLiveData.postValue(if (on) 0 else 1)
                return@runInBackground
            }
            if (on && !TimeUtils.instance.isValid()) {
                fail.invoke(-100)
                return@runInBackground
            }
            load.invoke()
            applyDenoise(currentSession(), on)
        }
    }

    fun loadDenoiseStatus() {
        // The first callback resets the switch to 0 and persists it. The second only posts 0 to
        // the state.
        DenoiseManager.getInstance().checkDenoiseSwitch(session.remoteId, {
            currentSession().denoiseSwitch = 0
            sessionDao.updateSessionGroup(
                App.getInstance()?.userId,
                currentSession().remoteId,
                currentSession().denoiseSwitch
            )
            syncDenoiseState(this)
            remoteIdLiveData.postValue(currentSession().remoteId)
        }, {
            denoiseStateLiveData.postValue(0)
        })
    }


    fun loadFileSize(success: (String) -> Unit) {
        ThreadUtil.runInBackground {
            // The session directory is tried first, then any playable file. If neither exists, the
            // size is reported as "0M".
            var file = TranslatePenFiles.getSessionDir(App.getInstance()?.userId, currentSession().remoteId, currentSession().sn)
            if (!file.exists()) {
                file = FileUtils2.findPlayableFile(
                    App.getInstance()?.userId,
                    currentSession().remoteId
                )
            }
            if (!file.exists()) {
                success.invoke("0M")
                return@runInBackground
            }
            // The reported size is twice the file length.
            val size = Formatter.formatFileSize(appContext, file.length() * 2)
            success.invoke(size)
        }
    }

    private fun finishNoiseReduce() {
        // Position and play state are read before stop, because the player is rebuilt below. A
        // null player counts as position 0 and not playing.
        val position = mediaPlayer?.getCurrentPosition() ?: 0L
        val isPlay = isPlaying() == true
        mediaPlayer?.stop()
        loadAudioInfos()
        setupMediaPlayer()
        countLiveData.postValue(1)
        // Playback resumes at the old position only if it was playing before the rebuild.
        if (isPlay) {
            seek(position.toInt())
            updatePlayState()
        }
    }

    fun applyDenoise(session: Session, enable: Boolean) {
        ThreadUtil.runInBackground {
            var isHasMp3OrWav = hasMp3OrWav(session)
            val isDenoiseModel = UserManager.getInstance().getFileFlagValue("denoise.zip")
            logDebug(this, "nzy isHasMp3OrWav - $isHasMp3OrWav , isDenoiseModel = $isDenoiseModel")
            // The local path needs both an mp3/wav file and the "denoise.zip" flag. If either is
            // missing, the cloud path in disableDenoise is used.
            if (isHasMp3OrWav && isDenoiseModel) {
                enableDenoise(enable)
            } else {
                disableDenoise(enable)
            }
        }
    }

    /**
     * Acts on the session property, not on the session passed to applyDenoise.
     */
    private fun enableDenoise(enable: Boolean) {
        session.denoiseSwitch = if (enable) 1 else 0
        sessionDao.updateSessionGroup(App.getInstance()?.userId, session.remoteId, session.denoiseSwitch)
        DenoiseManager.getInstance().changeDenoiseState(session.remoteId, enable)
        finishNoiseReduce()
        progressLiveData.postValue(session.remoteId)
        // Only enabling queues the noise-reduced upload. Disabling just persists the switch and
        // rebuilds the player.
        if (enable) {
            setDenoiseRemote(true)
        }
    }

    private fun disableDenoise(enable: Boolean) {
        session.denoiseSwitch = if (enable) 1 else 0
        sessionDao.updateSessionGroup(App.getInstance()?.userId, session.remoteId, session.denoiseSwitch)
        DenoiseManager.getInstance().changeDenoiseState(session.remoteId, enable)
        progressLiveData.postValue(session.remoteId)
        // Posts 1 when turning off and 0 when turning on.
        countLiveData.postValue(if (!enable) 1 else 0)
        if (enable) {
            setDenoiseRemote()
        } else {
            DenoiseManager.getInstance().stopCloudDenoise(session.remoteId)
        }
    }

    fun setDenoiseRemote(reduce: Boolean = false) {
        if (reduce) {
            DenoiseManager.getInstance().enqueueNoiseReducedUpload(session.remoteId)
        } else {
            DenoiseManager.getInstance().enqueueUploadNoise(session.remoteId)
        }
    }

    data class AudioInfo(
        val mp3: File,
        val fileId: Int,
        val duration: Int
    )
}
