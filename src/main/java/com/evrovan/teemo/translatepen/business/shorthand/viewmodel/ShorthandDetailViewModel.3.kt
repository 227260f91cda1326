package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.hasMp3OrImportFile
import com.evrovan.teemo.log.util.hasMusicFile
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.EmptyAudioData
import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayTimeUtils
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.business.pay.SimpleRecord
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.manager.DeviceManager
import com.evrovan.teemo.translatepen.manager.ErrorItem
import com.evrovan.teemo.translatepen.manager.ItemListener
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ProgressTracker
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.RecordSyncListener
import com.evrovan.teemo.translatepen.manager.RecordTransferProgress
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.SyncCallback
import com.evrovan.teemo.translatepen.manager.SyncResult
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslateCallback
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.TypedResultListener
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.AppDatabase
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.OutlineDao
import com.evrovan.teemo.translatepen.room.OutlineSentenceDao
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ParagraphRepository
import com.evrovan.teemo.translatepen.util.ResourceUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    private var emptyAudioDatas = ArrayList<EmptyAudioData>()
    private var markIndexes = ArrayList<Int>()
    private var playbackPosition = 0L
    lateinit var session: Session
    lateinit var mContext: Context
    private var playerThread = HandlerThread("player_thread")
    val statusTextLiveData = MutableLiveData<String>()
    val rightCheckHelper = RightCheckHelper(null, null, 3)
    val saveRightCheck = RightCheckHelper(null, null, 4)
    /**
     * Exposed as read-only LiveData so outside code cannot post to it.
     */
    val emphasisMap: LiveData<HashMap<Int, Float>> = MutableLiveData()
    private val progressLiveData = MutableLiveData<Int>()
    private val codeLiveData = MutableLiveData<Int>()
    val markPointsLiveData = MutableLiveData<Int>()
    /**
     * Each DAO is fetched lazily, so the database is first opened on first use of that DAO.
     */
    private val sessionDao: SessionDao by lazy { AppDatabase.getInstance(getApplication<Application>()).sessionDao() }
    val recordDao: RecordDao by lazy { AppDatabase.getInstance(getApplication<Application>()).recordDao() }
    val sentenceDao: SentenceDao by lazy { AppDatabase.getInstance(getApplication<Application>()).sentenceDao() }
    private val fileTaskDao: FileTaskDao by lazy { AppDatabase.getInstance(getApplication<Application>()).fileTaskDao() }
    private val imageDao: ImageDao by lazy { AppDatabase.getInstance(getApplication<Application>()).imageDao() }
    private val memoDao: MemoDao by lazy { AppDatabase.getInstance(getApplication<Application>()).memoDao() }
    private val outlineDao: OutlineDao by lazy { AppDatabase.getInstance(getApplication<Application>()).outlineDao() }
    private val outlineSentenceDao: OutlineSentenceDao by lazy { AppDatabase.getInstance(getApplication<Application>()).outlineSentenceDao() }
    private val teemoService: TeemoService = TeemoService.getInstance()
    var emphasisTimes = ArrayList<Int>()
        private set
    var playingState = MutableLiveData<Boolean>()
        private set
    var updatedSessionId = MutableLiveData<Int>()
        private set
    var errorState = MutableLiveData<Int>()
        private set
    var durationState = MutableLiveData<Boolean>()
        private set
    val completedState = MutableLiveData<LinkedList<Int>>()
    val errorCodeLiveData = MutableLiveData<Int>()
    private var partialResult = MutableLiveData<TeemoService.PartialResultBean>()
    private var noiseLevel = MutableLiveData<Double>()
    private var resultLiveData = MutableLiveData<TeemoService.ResultBean>()
    val uploadProgressLiveData = MutableLiveData<RecordTransferProgress>()
    val downloadStatusLiveData = MutableLiveData<RecordTransferProgress>()
    val taskLiveData = MutableLiveData<RecordTransferProgress>()
    val uploadErrorItem = MutableLiveData<ErrorItem>()
    val errorItemLiveData = MutableLiveData<ErrorItem>()
    val progressItemLiveData = MutableLiveData<RecordTransferProgress>()
    val errorItemLiveData2 = MutableLiveData<ErrorItem>()
    val textLiveData = MutableLiveData<String>()
    val pageIndex = MutableLiveData<Int>()
    val pageLiveData = MutableLiveData<Int>()
    val countLiveData = MutableLiveData<Int>()
    private val recordSyncListener = object : RecordSyncListener {}
    private val itemListener = object : ItemListener {}
    private val syncCallback = object : SyncCallback {}
    private val progressTracker = object : ProgressTracker {}
    private val typedResultListener = object : TypedResultListener {}
    private val translateCallback = object : TranslateCallback {}
    private val connectStateListener: ConnectStateListener = object : ConnectStateListener {}
    private val memberStatus = MutableLiveData<Int>()
    private lateinit var emphasisHandler: Handler

    /**
     * Paragraphs and marks are reloaded before the states are posted, so observers of
     * completedState see data from after the sync. localStatus is written both in memory and to
     * the stored row.
     */
    private fun onSyncFinished(result: SyncResult) {
        reloadParagraphs()
        reloadMarks()
        completedState.postValue(loadParagraphStates(true))
        session.localStatus = 1
        sessionDao.updateLocalStatus(App.getInstance()?.getUserId(), session.remoteId, session.localStatus)
        // This posts the id carried by the sync result, which need not be session.remoteId.
        updatedSessionId.postValue(result.sessionId)
    }

    fun loadContent(ready: (List<Sentence>, List<OutlineParagraph>, Record?, Session?, List<Emphasis>, List<SoundInfo>,
                            List<Image>) -> Unit) {
        // ready is invoked on the background thread, not the caller's.
        ThreadUtil.runInBackground {
            val session = sessionDao.getSession(App.getInstance()?.getUserId(), this.session.remoteId)
            val details = recordDao.getRecord(App.getInstance()?.getUserId(), this.session.remoteId)
            // this.session is refreshed only when the row exists. The callback still receives the
            // fresh row, which is null when it is missing, while sentences are built from
            // this.session.
            if (session != null) {
                this.session = session
            }
            val items: List<Image> = ParagraphRepository.getInstance().loadImages(details)
            ready(ParagraphRepository.getInstance().getSentencesWithOffset(this.session, markIndexes),
                getOutlineParagraphs(), details, session, getEmphasisList(details?.recordId),
                loadSoundInfos(details?.recordId), items)
        }
    }

    fun loadRecordAndSession(sucess: (Record?, Session?) -> Unit) {
        ThreadUtil.runInBackground {
            val session = sessionDao.getSession(App.getInstance()?.getUserId(), this.session.remoteId)
            val details = recordDao.getRecord(App.getInstance()?.getUserId(), this.session.remoteId)
            if (session != null) {
                this.session = session
            }
            sucess(details, session)
        }
    }

    /**
     * Runs off the calling thread. The stored count is set to 0 for the current session only.
     */
    fun resetSessionFlag() {
        ThreadUtil.runInBackground {
            sessionDao.updateSessionCount(App.getInstance()?.getUserId(), session.remoteId, 0)
        }
    }

    fun scheduleRefresh() {
        // emphasisHandler must be initialized before this is called. The refresh fires 5000 ms
        // later and uses postValue because the handler's thread may not be the main thread.
        emphasisHandler.postDelayed({ completedState.postValue(loadParagraphStates()) }, 5000)
    }

    /**
     * The list is cleared first so repeated calls replace it rather than append to it. A null or
     * empty string adds nothing.
     */
    fun restoreEmphasisTimes(oldEmphasis: String?, newEmphasis: String?) {
        emphasisTimes.clear()
        val type = object : TypeToken<List<Int>>() {}.type
        if (!oldEmphasis.isNullOrEmpty())
            emphasisTimes.addAll(Gson().fromJson<ArrayList<Int>>(oldEmphasis, type))
        if (!newEmphasis.isNullOrEmpty())
            emphasisTimes.addAll(Gson().fromJson<ArrayList<Int>>(newEmphasis, type))
        // Old and new times are merged and sorted ascending into one ordered list. A list of zero
        // or one entries needs no sort.
        if (emphasisTimes.size > 1)
            emphasisTimes.sortWith(Comparator { p0, p1 ->
                p0.minus(p1)
            })
    }

    fun initialize(context: Context, session: Session, ready: (List<Sentence>,
                                                            List<OutlineParagraph>,
                                                            LinkedList<Int>,
                                                            List<Emphasis>,
                                                            List<SoundInfo>,
                                                            List<Image>
    ) -> Unit) {
        // Every other public method reads session, so initialize must run first. Otherwise the
        // lateinit access throws.
        this.session = session
        this.mContext = context
        // These fields are replaced by shared service LiveData, so any instance created at
        // construction is dropped here.
        partialResult = TeemoService.getPartialResultLiveData()
        resultLiveData = TeemoService.getResultLiveData()
        RecordManager.getInstance().addRecordSyncListener(recordSyncListener)
        RecordManager.getInstance().addItemListener(itemListener)
        RecordManager.getInstance().addSyncCallback(syncCallback)
        RecordManager.getInstance().addTypedResultListener(typedResultListener)
        RecordManager.getInstance().addTranslateCallback(translateCallback)
        StickManager.getInstance().addProgressTracker(progressTracker)
        memberStatus.postValue(UserManager.getInstance().getMemberType())
        noiseLevel = TeemoService.getInstance().getRecorder().getVolumeLiveData()
        DeviceManager.getInstance().getConnection().addConnectStateListener(connectStateListener)
        // When remoteId is 0, nothing is loaded and ready is never called.
        if (session.remoteId != 0) {
            // ready and everything below run on a background thread, so callers must switch
            // threads before touching views.
            ThreadUtil.runInBackground {
                statusTextLiveData.postValue(ResourceUtils.getString(R.string.shorthand_init))
                val details = recordDao.getRecord(App.getInstance()?.getUserId(), session.remoteId)
                // Only Simultaneous sessions fetch a missing or zero duration from the service.
                // Other types keep what they have.
                if (session.duration == null || session.duration == 0) {
                    if (session.type == SessionType.Simultaneous) {
                        session.duration = teemoService.getRecordDuration(session.remoteId)
                    }
                }
                // This matches an exact 0 only, not null. The media duration is written to the
                // stored row, but session.duration in memory stays 0.
                if (session.duration == 0 && session.type == SessionType.Memo) {
                    val duration = getMediaDuration(TranslatePenFiles.getAudioPath(App.getInstance()?.getUserId(), session.remoteId))
                    sessionDao.updateDuration(App.getInstance()?.getUserId(), session.remoteId, duration)
                }
                // Music records are forced to Processed in memory and in the database.
                // updatedSessionId is posted only when the status actually changed.
                if (session.recordType == RecordType.Music) {
                    if (session.frontStatus != FrontStatus.Processed) {
                        session.frontStatus = FrontStatus.Processed
                        sessionDao.updateFrontStatus(App.getInstance()?.getUserId(), session.remoteId, FrontStatus.Processed)
                        updatedSessionId.postValue(session.remoteId)
                    }
                }
                if (session.hasMusicFile || session.hasMp3OrImportFile || (session.denoiseSwitch == 1 && session.hasDenoiseFile)) {
                    enableDenoise()
                    disableDenoise()
                }
                val items: List<Image> = ParagraphRepository.getInstance().loadImages(details)
                // Posting null clears the init status text before content is delivered.
                statusTextLiveData.postValue(null)
                ready(ParagraphRepository.getInstance().getSentencesWithOffset(session, markIndexes),
                    getOutlineParagraphs(), loadParagraphStates(), getEmphasisList(details
                        ?.recordId
                ), loadSoundInfos(details?.recordId), items
                )
            }
        }
    }

    /**
     * The DAO calls here run on the caller's thread.
     */
    fun reloadRecord(activity: Activity, clientId: Int) {
        val detailsRecord = recordDao.getRecord(App.getInstance()?.getUserId(), clientId)
        // A record whose expiry is earlier than now loses its recordId, and its session is
        // returned to a creatable state before the pay request is built.
        if (PayTimeUtils.parseTime(detailsRecord?.expiredTime ?: "") < System.currentTimeMillis()) {
            detailsRecord?.recordId = ""
            detailsRecord?.let { recordDao.updateRecord(it) }
            // If the session row is gone, the method returns before startPay. This happens only in
            // the expired branch.
            val session = sessionDao.getSession(App.getInstance()?.getUserId(), clientId) ?: return
            // Only Temp and Order storage reset to Create. A Realtime transfer keeps its status,
            // and any other transfer status becomes Create.
            if (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Order) {
                session.storageStatus = StorageStatus.Create
            }
            if (session.transferStatus != TransferStatus.Realtime) {
                session.transferStatus = TransferStatus.Create
            }
            sessionDao.updateTransferAndStorageStatus(
                App.getInstance()?.getUserId(), session.remoteId, session.transferStatus, session.storageStatus
            )
        }
        // The pay entry is built from this.session, not from the row re-read above. An expired
        // record therefore supplies an empty id here.
        val list = arrayOfNulls<SimpleRecord>(1)
        list[0] = SimpleRecord(
            session.remoteId.toLong(),
            detailsRecord?.recordId ?: "",
            session.title,
            session.duration?.toLong() ?: 0.toLong(),
            false,
            session.language
        )
        // filterNotNull turns the single-slot array into the non-null list startPay takes.
        PayApi.startPay(activity, list.filterNotNull())
    }
}
