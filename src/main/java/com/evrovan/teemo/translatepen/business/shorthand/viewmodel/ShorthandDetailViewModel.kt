package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.evrovan.teemo.translatepen.bean.EmptyAudioData
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.cloud.transfer.download.DownloadTask
import com.evrovan.teemo.translatepen.hardware.bluetooth.BatteryStatus
import com.evrovan.teemo.translatepen.hardware.bluetooth.ConnectStateListener
import com.evrovan.teemo.translatepen.manager.ErrorItem
import com.evrovan.teemo.translatepen.manager.RecordTransferProgress
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.manager.noisereduce.AudioPlayer
import com.evrovan.teemo.translatepen.room.AppDatabase
import com.evrovan.teemo.translatepen.room.CloudDao
import com.evrovan.teemo.translatepen.room.EmphasisDao
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.MemoDao
import com.evrovan.teemo.translatepen.room.OutlineDao
import com.evrovan.teemo.translatepen.room.OutlineSentenceDao
import com.evrovan.teemo.translatepen.room.RecordDao
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SoundInfoDao
import com.evrovan.teemo.translatepen.room.UserDao
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.ScheduledExecutorService

// View model of the shorthand detail screen.
class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    /**
     * Null until first filled; readers must handle null and empty as different states.
     */
    private var emptyAudioDatas: ArrayList<EmptyAudioData>? = null

    private var markIndexes: ArrayList<Int>? = null


    /**
     * Starts at 0, the beginning of the audio, until a position is stored.
     */
    private var playbackPosition: Long = 0
    private var audioRecorder: WaveListener? = null
    private var emphasisTimes: ArrayList<Int>? = null

    private var playingState: MutableLiveData<Boolean>

    private var errorState: MutableLiveData<Int>
    private var durationLiveData: MutableLiveData<Int>
    private var durationState: MutableLiveData<Boolean>
    private val completedState: MutableLiveData<LinkedList<Int>>
    private val errorCodeLiveData: MutableLiveData<Int>
    private var partialResult: MutableLiveData<TeemoService.PartialResultBean>
    private var noiseLevel: MutableLiveData<Double>
    private var resultLiveData: MutableLiveData<TeemoService.ResultBean>
    private val timeStamp: MutableLiveData<Long>
    private val batteryLiveData: MutableLiveData<BatteryStatus>
    private val downloadItemLiveData: MutableLiveData<RecordTransferProgress>
    private val taskLiveData: MutableLiveData<RecordTransferProgress>
    private val progressItemLiveData: MutableLiveData<RecordTransferProgress>
    private val errorItemLiveData: MutableLiveData<ErrorItem>
    private val errorItemLiveData2: MutableLiveData<ErrorItem>
    private val downloadStatusLiveData: MutableLiveData<RecordTransferProgress>
    private val exportErrorLiveData: MutableLiveData<ErrorItem>
    private val textLiveData: MutableLiveData<String>
    private val progressLiveData: MutableLiveData<Int>
    private val countLiveData: MutableLiveData<Int>
    private val codeLiveData: MutableLiveData<Int>


    private val cdHandler: ShorthandDetailViewModel.ManagerCallback
    private val adHandler: ShorthandDetailViewModel.ServiceCallback
    private val callbackHolder: ShorthandDetailViewModel.SessionCallback
    private val playListener: ShorthandDetailViewModel.UserCallback
    private val transferListener: ShorthandDetailViewModel.SyncCallback
    private val progressTracker: ShorthandDetailViewModel.RightCallback
    private val penListener: ConnectStateListener

    private val MSG_WAIT_CNF: Int
    private val MSG_PAUSE: Int
    private val backgroundHandler: Handler
    private var denoiseEnabled = false
    private val audioInfos: ArrayList<AudioInfo>

    private var autoPlay = false

    private var focusLiveData: MutableLiveData<Boolean>
    private var errorState2: MutableLiveData<Int>
    private val progressState: MutableLiveData<Int>
    private val durationState2: MutableLiveData<Int>
    private val completedState2: MutableLiveData<Boolean>
    private val speedState: MutableLiveData<Int>
    private val audioFocusListener: ShorthandDetailViewModel.AudioFocusListener


    private val downloadStateLiveData: MutableLiveData<Boolean>

    private val cloudClient: DownloadTask
    /**
     * Same lateinit rule. getApplication() is still available without it.
     */
    private lateinit var mApplication: Application
    private var handler: Handler? = null
    private var emphasisHandler: Handler? = null
    private val compressRightCheck: RightCheckHelper
    private var progressTimer: ScheduledExecutorService? = null
    private var isReady = false
    private var isBusy = false
    private var isDirty = false
    private var mediaPlayer: AudioPlayer? = null
    private var duration = 0
    private var currentAudio: AudioInfo? = null
    private var audioDownloading = false
    private var isPlaybackStarted = false
    /**
     * Must be assigned before any read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var session: Session

    /**
     * Same lateinit rule as session: assign it before first use.
     */
    lateinit var context: Context

    /**
     * Created here but not started. A Handler can be built on this thread only after start() gives
     * it a Looper; before that its looper is null. The field is nullable so the reference can be
     * dropped once the thread is no longer needed.
     */
    private var playerThread: HandlerThread? = HandlerThread("player_thread")
    /**
     * Same rule as the player thread: it must be started before any Handler is bound to its
     * looper.
     */
    private var emphasisThread: HandlerThread? = HandlerThread("get_emphasis_thread")

    val stringLiveData = MutableLiveData<String>()
    private val isLoading: MutableLiveData<Boolean>
    val rightCheckHelper: RightCheckHelper
    /**
     * Typed as LiveData so callers can observe the map but cannot post values through it.
     */
    val emphasisMap: LiveData<HashMap<Int, Float>>
    val markPointsLiveData: MutableLiveData<Int>
    private val pageIndex: MutableLiveData<Int>
    private val pageLiveData: MutableLiveData<Int>
    /**
     * Each DAO is fetched on first access, not when the view model is built. Kotlin's default lazy
     * is synchronized, so the first access from any thread creates it exactly once. The database
     * is opened with the Application, not an Activity, so it can outlive the screen.
     */
    private val sentenceDao: SentenceDao by lazy { AppDatabase.getInstance(getApplication<Application>()).sentenceDao() }
    private val memoDao: MemoDao by lazy { AppDatabase.getInstance(getApplication<Application>()).memoDao() }
    private val sessionDao: SessionDao by lazy { AppDatabase.getInstance(getApplication<Application>()).sessionDao() }
    private val fileDao: FileTaskDao by lazy { AppDatabase.getInstance(getApplication<Application>()).fileDao() }
    private val userDao: UserDao by lazy { AppDatabase.getInstance(getApplication<Application>()).userDao() }
    private val cloudDao: CloudDao by lazy { AppDatabase.getInstance(getApplication<Application>()).cloudDao() }
    private val recordDao: RecordDao by lazy { AppDatabase.getInstance(getApplication<Application>()).recordDao() }
    private val imageDao: ImageDao by lazy { AppDatabase.getInstance(getApplication<Application>()).imageDao() }
    private val outlineDao: OutlineDao by lazy { AppDatabase.getInstance(getApplication<Application>()).outlineDao() }
    private val outlineSentenceDao: OutlineSentenceDao by lazy { AppDatabase.getInstance(getApplication<Application>()).outlineSentenceDao() }
    private val emphasisDao: EmphasisDao by lazy { AppDatabase.getInstance(getApplication<Application>()).emphasisDao() }
    private val soundInfoDao: SoundInfoDao by lazy { AppDatabase.getInstance(getApplication<Application>()).soundInfoDao() }
    private val teemoService: TeemoService


}
