package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.media.MediaPlayer
import android.os.CountDownTimer
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.shorthand.view.AudioInfo
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.phonerecord.SoundDetectEntry
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.google.gson.Gson
import java.util.LinkedList
import kotlin.concurrent.thread

/**
 * The view model of LongRecordingActivity: drives the recording handler of RecordingManager
 * (capture, pause, resume, stop), relays its texts, duration and sound detection, keeps the mark
 * points, plays back the recorded audio and stores the session's changes in the database.
 * States in stateLiveData are the handler's: 1 recording, 2 paused, 3 stopped, 4 failed, 5 continued.
 */
class LongRecordingViewModel(application: Application) : AndroidViewModel(application) {

    private val db by lazy { MyDatabase.getInstance(getApplication<Application>()) }
    private val userId: String? get() = App.getInstance()?.getUserId()
    private var handler: AbstractRecordingHandler? = null
    private lateinit var session: Session
    private var player: MediaPlayer? = null
    private var timer: CountDownTimer? = null
    private var noiseReduction = true
    private var language = ""
    private val markPoints = LinkedList<Int>()
    /** The last running duration: the pen's timer goes back to 0 when the pen pauses for the stop dialog. */
    private var recorded = 0L

    val networkAvailable = MutableLiveData<Boolean>()
    val stateLiveData = MutableLiveData<Int>()
    val playingLiveData = MutableLiveData<Boolean>()
    val messageLiveData = MutableLiveData<String>()
    val sessionIdLiveData = MutableLiveData<Int>()
    val seekPointsLiveData = MutableLiveData<LinkedList<Int>>()
    val markLiveData = MutableLiveData<List<Int>>()
    val sessionCountLiveData = MutableLiveData<Int>()
    val countDownTime: MutableLiveData<Long> by lazy(LongRecordingNullLongFactory)
    val exitLiveData = MutableLiveData<Boolean>()
    val indexLiveData = MutableLiveData<Int>()
    /** true when playback has reached the end. */
    val muteLiveData = MutableLiveData<Boolean>()
    /** Any value is a player error (its code). */
    val seekLiveData = MutableLiveData<Int>()
    val alertLiveData = MutableLiveData<Boolean>()
    val cDuration = MediatorLiveData<Long>()
    val partialResult = MediatorLiveData<TeemoService.PartialResultBean>()
    val recognizeResult = MediatorLiveData<TeemoService.ResultBean>()
    val soundDetectData = MediatorLiveData<List<SoundDetectEntry>>()
    /** Texts shown for the handler's status codes other than 0 and 1. */
    val abnormalMessages = HashMap<Int, String>()
    var currentAudio: AudioInfo? = null
        private set
    val sourceType: AbstractRecordingHandler.SourceType? get() = handler?.getSourceType()

    fun getSession() = session
    /** Seconds of live transcription left (the handler's status code); below 0 the page offers to continue it. */
    fun getIndex(): Int = handler?.getStatusCode() ?: -1

    /** Binds the view model to the running handler and the session it records; ready then gets the
     *  session's stored sentences and the handler's waveform. type (the language's handlerType) is unused. */
    fun streaming(handler: AbstractRecordingHandler, type: Int, session: Session, listener: AbstractRecordingHandler.ResultListener,
                  ready: (List<Sentence>, LinkedList<Int>) -> Unit) {
        this.handler = handler
        this.session = session
        handler.addResultListener(listener)
        cDuration.addSource(handler.getDuration()) { cDuration.value = it; if (it != null && it > 0) recorded = it }
        partialResult.addSource(handler.getPartialResult()) { partialResult.value = it }
        recognizeResult.addSource(handler.getResult()) { recognizeResult.value = it }
        soundDetectData.addSource(handler.getSegments()) { soundDetectData.value = it }
        stateLiveData.postValue(handler.getRecordState())
        thread { ready(db.sentenceDao().getSentencesBySessionId(userId, session.remoteId), handler.getPendingIndexes()) }
    }

    fun startRecord(language: String, recordType: RecordType) {
        setLanguage(language)
        handler?.startRecordingWithType(language, recordType)
        stateLiveData.postValue(1)
    }

    fun startCapture() {
        handler?.startCapture()
    }

    fun stopCapture() {
        stateLiveData.value = 3   // stopped: the page saves its session
        handler?.stopCapture()
    }

    fun doPause() {
        handler?.setPaused(true)
        stateLiveData.postValue(2)
    }

    fun resumeRecording(language: String, recordType: RecordType) {
        setLanguage(language)
        handler?.setPaused(false)
        stateLiveData.postValue(if (session.recordType == recordType) 1 else 5)
    }

    fun stopRecord() {
        handler?.stopCapture()
        handler?.release()
        stateLiveData.postValue(0)
    }

    fun setLanguage(code: String) {
        language = code
        if (::session.isInitialized) thread { db.sessionDao().updateLanguage(userId, session.remoteId, code) }
    }

    fun setNoiseReduction(enabled: Boolean) {
        noiseReduction = enabled
    }

    fun setSessionStatus(session: Session, status: Int) {
        this.session = session
        thread { db.sessionDao().updateLocalStatus(userId, session.remoteId, status) }
    }

    fun setSessionCount(count: Int) = sessionCountLiveData.postValue(count)

    fun resetSessionState() {
        markPoints.clear()
        markLiveData.postValue(ArrayList())
        exitLiveData.postValue(false)
    }

    fun isSessionEmpty(): Boolean = handler?.getPendingIndexes().isNullOrEmpty() && (cDuration.value ?: 0L) == 0L

    fun updateMarkPoints(points: List<Int>) {
        synchronized(markPoints) {
            markPoints.clear()
            markPoints.addAll(points)
        }
        markLiveData.postValue(ArrayList(points))
    }

    fun saveMarkPoints(points: List<Int>) {
        updateMarkPoints(points)
        thread { db.sessionDao().updateMarkPoints(userId, session.remoteId, Gson().toJson(points)) }
    }

    /** The mark points that lie before position curr (ms). */
    fun resizeMarkPoints(curr: Int): LinkedList<Int> = LinkedList(markPoints.filter { it <= curr })

    /** Writes the running duration and the marks into the session row. */
    fun saveCurrentState() {
        val duration = recorded.toInt()
        session.duration = duration
        thread {
            db.sessionDao().updateDuration(userId, session.remoteId, duration)
            db.sessionDao().updateMarkPoints(userId, session.remoteId, synchronized(markPoints) { Gson().toJson(markPoints) })
        }
    }

    fun persistSession() {
        thread {
            db.sessionDao().updateSession(session)
            db.sessionDao().updateSyncStatus(userId, session.remoteId, SyncStatus.Finish)
        }
    }

    /** The smooth switch: the record takes the choice and its edit is saved to the backend, whose answers are not awaited. */
    fun uploadRecord(smooth: Boolean) {
        thread {
            val record = db.recordDao().getRecord(userId, session.remoteId) ?: return@thread
            record.smooth = if (smooth) 1 else 0
            db.recordDao().update(record)
            RecordManager.getInstance().saveEditResult(record.remoteId, record.currentSpeaker, record.smooth, LongRecordingIgnoreVersion, LongRecordingIgnoreVersionText)
        }
    }

    fun fetchRecord(finish: (Record?) -> Unit) {
        thread { finish(db.recordDao().getRecord(userId, session.remoteId)) }
    }

    fun fetchSession(finish: (Session) -> Unit) {
        thread { finish(db.sessionDao().getSession(userId, session.remoteId) ?: session) }
    }

    fun localSession(finish: (List<Sentence>?, Record?, Session?) -> Unit) {
        thread {
            finish(db.sentenceDao().getSentencesBySession(userId, session.remoteId), db.recordDao().getRecord(userId, session.remoteId),
                    db.sessionDao().getSession(userId, session.remoteId))
        }
    }

    /** Brings the local row up to date with the cloud copy, then calls done. */
    fun syncLocalSession(remoteId: Int, done: () -> Unit) {
        thread {
            CloudSyncManager.getInstance().updateCloudSession(remoteId)
            done()
        }
    }

    /**
     * Reloads the session from the database. Unless ignoreVersion, conflict gets the record's
     * version when the record has one and the session holds unsynchronized changes; fail is called
     * when the row is gone.
     */
    fun loadSession(remoteId: Int, conflict: (String) -> Unit, fail: () -> Unit, ignoreVersion: Boolean = false) {
        thread {
            val loaded = db.sessionDao().getSession(userId, remoteId) ?: return@thread fail()
            val record = db.recordDao().getRecord(userId, remoteId)
            if (!ignoreVersion && record != null && record.version.isNotEmpty() && loaded.syncStatus != SyncStatus.Synchronized) conflict(record.version)
            session = loaded
            // The stored marks (saveMarkPoints' JSON) come back with the session.
            loaded.markPoints?.takeIf { it.isNotEmpty() }?.let { updateMarkPoints(Gson().fromJson<List<Int>>(it, LongRecordingIntListType().type)) }
            sessionIdLiveData.postValue(remoteId)
        }
    }

    /** The cloud version was chosen: the record takes that version and the cloud copy is fetched. */
    fun markVersionEdited(remoteId: Int, kind: String) {
        updateRecordVersion(remoteId, kind)
        thread { CloudSyncManager.getInstance().updateCloudSession(remoteId) }
    }

    fun updateRecordVersion(remoteId: Int, kind: String) {
        thread {
            val record = db.recordDao().getRecord(userId, remoteId) ?: return@thread
            record.version = kind
            db.recordDao().update(record)
        }
    }

    fun renameSession(session: Session, success: () -> Unit, fail: (String) -> Unit) {
        thread {
            try {
                db.sessionDao().updateTitle(userId, session.remoteId, session.title)
                success()
            } catch (e: Exception) {
                fail(e.message ?: "")
            }
        }
    }

    fun updateAddress(session: Session, poi: PoiJson?, done: (String) -> Unit) {
        val address = poi?.let { Gson().toJson(it) } ?: ""
        thread {
            db.sessionDao().updateAddress(userId, session.remoteId, address)
            done(address)
        }
    }

    /** Counts down the combined-denoise warm-up: 3, 2, 1, then null. */
    fun startCountDown() {
        timer?.cancel()
        timer = object : CountDownTimer(3000, 1000) {
            override fun onTick(left: Long) = countDownTime.postValue(left / 1000 + 1)
            override fun onFinish() = countDownTime.postValue(null)
        }.start()
    }

    fun startPlay() {
        val p = player ?: MediaPlayer().also { created ->
            val file = FileUtils2.findBestFile(userId ?: run { created.release(); return }, session.remoteId)   // the recording's audio, as its detail finds it
            created.setOnCompletionListener { playingLiveData.postValue(false); muteLiveData.postValue(true) }
            created.setOnErrorListener { _, what, _ -> seekLiveData.postValue(what); true }
            try {
                created.setDataSource(file.absolutePath)
                created.prepare()
            } catch (e: Exception) {
                seekLiveData.postValue(-1)
                created.release()
                return
            }
            currentAudio = AudioInfo(file, 0, created.duration)
            player = created
        }
        p.start()
        muteLiveData.postValue(false)
        playingLiveData.postValue(true)
    }

    fun pausePlay() {
        player?.pause()
        playingLiveData.postValue(false)
    }

    fun seekTo(position: Int) {
        player?.seekTo(position)
        indexLiveData.postValue(position)
    }

    fun releasePlayer() {
        player?.release()
        player = null
        playingLiveData.postValue(false)
    }

    override fun onCleared() {
        timer?.cancel()
        releasePlayer()
        super.onCleared()
    }
}
