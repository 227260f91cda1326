/*
 * Runs the live long-recording screen. It takes a Session from the launching intent or builds a
 * new one, passes it to LongRecordingViewModel.streaming with the recording handler, and groups
 * recognized sentences into Paragraph rows for LongRecordingAdapter while two waveforms show
 * amplitude, playback and mark points. Most control arrives through LiveData observers registered
 * in onCreate. The recording state code switches the pause/resume button, and the stop states call
 * checkSession, which saves state, marks and wave data and then finishes or navigates. The POI
 * search and language pickers return through onActivityResult, and dialogType decides which title
 * dialog reopens after a POI search.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.Animation
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.shorthand.adapter.LongRecordingAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.NetworkUtils
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.AnimationUtils
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.LocationHelper
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.activity_long_recording.*
import java.util.LinkedList
import java.util.Locale
import android.graphics.Point
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.log.util.enlargeTouchArea
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.pay.Language
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import com.evrovan.waveview.SimpleWaveform
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import java.util.HashMap
import android.animation.Animator
import android.arch.lifecycle.Observer
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.evrovan.teemo.log.util.showMessageDialog
import com.evrovan.teemo.translatepen.business.pay.LanguageSelectActivity
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.waveview.DragWaveform
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import android.graphics.Rect
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import kotlinx.android.synthetic.main.fragment_shorthand.*
import android.Manifest
import android.app.Activity
import com.evrovan.teemo.log.util.writeWaveJson
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.util.ThreadUtil
import android.content.IntentFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import java.text.SimpleDateFormat
import java.util.Date

class LongRecordingActivity : BaseActivity() {

    /**
     * Created in onCreate through ViewModelProviders. It holds the recording, playback, sync and
     * session LiveData that every observe* method below subscribes to.
     */
    lateinit var viewModel: LongRecordingViewModel

    lateinit var homeViewModel: HomeViewModel

    /**
     * Comes from the "SESSION" parcel or is built in onCreate. The localSession callback replaces
     * it, and onResultReady overwrites its remoteId when the recorder reports a different id.
     */
    private lateinit var session: Session

    /**
     * Filled by fetchRecord and localSession. Its currentSpeaker and smooth values set the bottom
     * speaker and smooth buttons, and currentSpeaker also decides whether buildParagraphs groups
     * sentences by speaker tag.
     */
    private var currentRecord: Record? = null

    /**
     * Starts as the "duration" intent extra. isDoubleClick then overwrites it with the wall-clock
     * time of the last accepted click, in milliseconds.
     */
    private var duration = 0L

    /**
     * updateWaveform keeps the last position at which the music waveform was rebuilt here. It
     * starts at 0, so the first rebuild needs a position of at least 500.
     */
    private var fontSize = 0

    /**
     * Reset to 0 and then summed over every sentence's content length on each buildParagraphs
     * call.
     */
    private var scrollOffset = 0

    private var lastPosition = 0

    /**
     * Latest list from markLiveData. It is pushed to whichever waveform is currently shown.
     */
    private var markPoints: List<Int> = mutableListOf()

    /**
     * True while the user drags the subtitle list and for one second after scrolling settles.
     * While it is set, observePosition does not move the list to the playing paragraph.
     */
    private var dirty = false

    /**
     * Fallback text for abnormal-code toasts. showToast returns without showing anything when the
     * text is empty.
     */
    private var content = ""

    /**
     * Passed unchanged to adapter.updateItems on every list refresh.
     */
    private var stopped = false

    private lateinit var adapter : LongRecordingAdapter

    /**
     * Created on first access. It stores "key_title_modified", which onCreate resets for a new
     * recording and updateSession sets once the title changes.
     */
    private val sp: SharedPreferences by lazy {
        RecordingPreferencesProvider()
    }

    /**
     * Name of the Lottie asset last loaded into bt_action. updateAnimation compares against it so
     * a repeated state does not replay the same transition.
     */
    private var currentAnimation: String? = null

    private var animation: Animation? = null

    /**
     * checkSession receives it as isFromPoiSearch when state 3 arrives, and it is reset to true
     * afterwards. The stop dialog and the memory-low dialog set it to false before stopCapture, so
     * the stop they cause skips showRecordFinishDialog.
     */
    private var autoScroll = true

    private var languageItems : List<ShorthandLanguageDialog.LanguageItem>? = null

    /**
     * Stays 0 in this file. initViews uses it for the initial header time and to decide whether to
     * start the noise-reduction countdown.
     */
    private var duration2:Int = 0

    /**
     * Mirrors the "key_title_modified" preference. When true, the title dialogs show the title as
     * editable text. When false, they call setInputAsHint.
     */
    private var isDialogShowing = false

    /**
     * Set to 0 by showEditTitleDialog and to 1 by showRecordStopDialog. After a POI search
     * returns, onActivityResult reopens the dialog matching this value.
     */
    private var dialogType = 0

    /**
     * The list handed to the adapter. buildParagraphs replaces its contents on a full load, and
     * observeRecognizeResult appends to it one sentence at a time.
     */
    private val paragraphs   = ArrayList<Paragraph>()

    /**
     * Tag value on bt_action meaning the recording is paused. When the button's animation ends,
     * setupPlayButtonAnimation shows the start icon for this tag and the pause icon for anything
     * else.
     */
    private val playActionTag = 100

    /**
     * Request code for PoiSearchActivity. It is also stored as bt_action's tag while recording
     * runs, which gives it a value different from playActionTag.
     */
    private val poiRequestCode = 200

    private val charLimit = 300

    /**
     * Main-looper handler. Message code gapThreshold clears dirty, and the same handler carries
     * the delayed setSessionStatus call, the delayed showRecordingView and the toast cancellation
     * in showToast.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {

                // Arrives one second after the list goes idle, unless a new drag removed it first,
                // and re-enables auto-scrolling in observePosition.
                gapThreshold -> {
                    dirty = false
                }
            }
        }
    }

    private var currentPart = 0

    /**
     * Set when the session has no remote id yet or when the POI flow receives a title different
     * from the session's title.
     */
    private var isRemoteUnsynced = false

    private val dragThreshold = 1

    /**
     * Used as the Message.what code of the dirty-reset message, not as a distance or a time.
     */
    private val gapThreshold = 1

    private var interrupt = true

    /**
     * Shows the share-failed toast and logs the message, both on the UI thread, so background
     * threads may call it.
     */
    private val onTitleChanged: (String) -> Unit = { msg: String ->
        runOnUiThread {
            toast(getString(R.string.share_failed))
            logError(msg)
        }
    }

    /**
     * Title typed in a dialog before the user left for POI search. onActivityResult restores it
     * when the dialog reopens, and the edit dialog's cancel button clears it.
     */
    private var currentTitle = ""

    /**
     * Name of the session's stored POI when the search opened. onActivityResult uses it when the
     * search returns an empty name, and updateSession compares against it to decide whether the
     * address changed.
     */
    private var currentText = ""

    // Keeps the entered title and opens the place search for the session's address
    private val recordInfoListener = object : RecordInfoDialog.ConfirmListener {
        override fun onClick(dialog: RecordInfoDialog, inputText: String) {
            currentTitle = inputText
            // A differing title flags the session as not synced remotely. The session's own title
            // is only changed later, by updateSession.
            if (currentTitle != session.title) {
                isRemoteUnsynced = true
            }
            // session.address holds the POI as JSON. A null parse result leaves currentText empty
            // and sends an empty string to the search screen.
            val poiJson = Gson().fromJson(session.address, PoiJson::class.java)
            currentText = poiJson?.name ?: ""
            var poiJsonString = ""
            if (poiJson != null) {
                // Re-serializing the parsed object means the search screen receives either Gson's
                // own rendering of the POI or an empty string.
                poiJsonString = Gson().toJson(poiJson)
            }
            // The result comes back in onActivityResult under poiRequestCode, which reopens the
            // title or stop dialog according to dialogType.
            startActivityForResult(PoiSearchActivity.createIntent(this@LongRecordingActivity, poiJsonString), poiRequestCode)
            dialog.dismiss()
        }
    }

    // Publishes the connectivity state and reloads the session once the network is back
    private val networkChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Matches ConnectivityManager.CONNECTIVITY_ACTION, the only action registerNetReceiver
            // adds to the filter.
            if (intent?.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                if (!NetworkUtils.isNetworkAvailable()) {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    viewModel.networkAvailable.postValue(false)
                } else {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    viewModel.networkAvailable.postValue(true)
                    // With localStatus 1, the local session is synced first and then reloaded, and
                    // a version conflict opens the choice dialog. Otherwise the session is
                    // reloaded directly, with a no-op conflict callback and a trailing true
                    // argument.
                    if (session.localStatus == 1) {
                        viewModel.syncLocalSession(session.remoteId) {
                            viewModel.loadSession(session.remoteId, {
                                runOnUiThread {
                                    // The conflict callback's string is passed unchanged to
                                    // showVersionConflictDialog, which passes it back to
                                    // markVersionEdited or updateRecordVersion.
                                    showVersionConflictDialog(it).show()
                                }
                            }, {
                                runOnUiThread {
                                    showUpdateAppDialog()
                                }
                            })
                        }
                    } else {
                        // The second callback fires when the data cannot be loaded, and on either
                        // path it leads to the update-app prompt.
                        viewModel.loadSession(session.remoteId, { }, {
                            runOnUiThread {
                                showUpdateAppDialog()
                            }
                        }, true)
                    }
                }
            }
        }
    }

    private lateinit var mList: MutableList<ShorthandLanguageDialog.LanguageItem>

    private var minItems: Int = 0

    /**
     * The order matters here. The session must exist before initViews and setupTitle read it, and
     * the adapter created in initViews must exist before the streaming callbacks call it. The
     * early return when RecordingManager.handler is null finishes the activity before any observer
     * below is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        logDebug("onCreate")
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_long_recording)
        setStatusBar(-1, "light")
        // The permission result is only logged. A denial does not stop the screen.
        requestPermissions()
        // Paired with unregisterNetReceiver in onDestroy.
        registerNetReceiver()

        // A missing extra gives RecordType.Common. An extra that names no RecordType makes
        // Enum.valueOf throw IllegalArgumentException.
        val recordType = (intent.getStringExtra("recordType")?.let { RecordType.valueOf(it) } ?: RecordType.Common)

        // A parcelled session takes precedence. Otherwise a new Shorthand session is built from
        // the connected stick's id and serial, the given sessionId (0 when the extra is absent)
        // and a generated title.
        val sessionEntity = intent.getParcelableExtra<Session>("SESSION")
        val sessionId = intent.getIntExtra("sessionId", 0)
        // Stored in minItems and not read again in this file.
        minItems = intent.getIntExtra("PERCENT", 0)
        if (sessionEntity != null) {
            session = sessionEntity
        } else {
            val userId = StickManager.getInstance().deviceInfo.id
            // The address is pre-filled only when the locale is exactly Locale.CHINA and the
            // application already holds a POI. Every other case starts with an empty address.
            val poiJson = if (LocaleUtil.currentLocale() == Locale.CHINA && App.getApp()?.poiJson != null) {
                Gson().toJson(App.getApp()?.poiJson)
            } else {
                ""
            }
            val stickMac = StickManager.getInstance().deviceInfo.sn
            session = Session(
                userId,
                sessionId,
                stickMac,
                SessionType.Shorthand,
                buildRecordTitle(recordType),
                "",
                System.currentTimeMillis(),
                SyncStatus.Recording,
                FrontStatus.Created,
                RecognizeStatus.Created,
                1,
                address = poiJson,
                updatedAt = System.currentTimeMillis(),
                recordType = recordType)
        }

        // buildSessionIntent fills this extra from its startTime argument, and the value is
        // widened to Long.
        duration = intent.getIntExtra("duration", 0).toLong()
        viewModel = ViewModelProviders.of(this).get(LongRecordingViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // The session status is set 500 ms later on the main looper, not inside onCreate itself.
        handler.postDelayed({
            viewModel.setSessionStatus(session, 0)
        }, 500)
        // Two language entries with Mandarin preselected. They are built here and not read again
        // in this file.
        mList = mutableListOf()
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_mandarin), true))
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_en), false))
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate)
        // The extra defaults to true, so any intent without it counts as a new recording and
        // clears the title-modified flag. buildSessionIntent sets it to false.
        if (intent.getBooleanExtra("key_intent_start_new", true)) {
            sp.edit().putBoolean("key_title_modified", false).apply()
        }
        // Read after the reset above, so a new recording always starts with hint-style title
        // dialogs.
        isDialogShowing = sp.getBoolean("key_title_modified", false)
        initViews()
        setupTitle()
        // Streaming needs the global recording handler. When that handler is null, finish() runs
        // and onCreate returns. The language's handlerType and the session choose how the recorder
        // is driven.
        viewModel.streaming(RecordingManager.handler ?: return finish(), resolveLanguage().handlerType, session, object : AbstractRecordingHandler.ResultListener {
            override fun onResultReady(sessionId: Int, ampList: LinkedList<Int>, currentNum: Int) {
                // The recorder reports the session id it actually writes to. Adopting it keeps the
                // adapter, the title date and later result filtering in line with that id.
                if (sessionId != session.remoteId) {
                    logDebug("update sessionId $sessionId - ${session.remoteId} ")
                    session.remoteId = sessionId
                    runOnUiThread {
                        adapter.notifyDataSetChanged()
                        setupTitle()
                    }
                }
                // Music recordings ignore live amplitude, because updateWaveform fills their
                // waveform from resized mark points instead.
                if (session.recordType == RecordType.Music) {
                    return
                }
                // The live waveform data is replaced on this callback's thread. Only hiding the
                // placeholder image iv_fakewave is posted to the UI thread.
                if (session.syncStatus == SyncStatus.Recording || sessionId == session.remoteId) {
                    audio_wave.dataList = ampList
                    audio_wave.setCurrentNum(currentNum)
                    runOnUiThread {
                        iv_fakewave.hide()
                    }
                }
            }
        }) { sentences, wave ->
            ready = true
            // Runs once streaming delivers the stored sentences and wave. ready has just been set,
            // which lets partial and final recognition results through, and the record is fetched
            // first so buildParagraphs sees its speaker setting.
            viewModel.fetchRecord { record ->
                record?.let {
                    currentRecord = it
                }
                runOnUiThread {
                    // With no record, currentSpeaker defaults to 1, so the speaker button stays
                    // unselected.
                    iv_bottom_speaker.isSelected = (currentRecord?.currentSpeaker ?: 1) != 1
                    iv_bottom_smooth.isSelected = currentRecord?.smooth == 1
                    paragraphs.clear()
                    paragraphs.addAll(buildParagraphs(sentences))
                    paragraphs.forEach {
                        logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                        it.sentences.forEach {
                            logDebug("---- [${it.startAt},${it.endAt}] ${it.content}")
                        }
                        it.fontSize = UserManager.getInstance().frontSize
                    }
                    adapter.apply {
                        updateItems(paragraphs, stopped)
                        notifyDataSetChanged()
                    }
                    setupTitle()

                    logDebug("init waves.size=${wave.size}")
                    if (session.recordType != RecordType.Music) {
                        audio_wave.dataList = wave
                        audio_wave.setCurrentNum(wave.size)
                    }
                    // When the recording source is not the phone, the loaded wave is kept as a
                    // backup inside the waveform view.
                    if (AbstractRecordingHandler.SourceType.Phone != RecordingManager.recordingInfo?.sourceType)
                        audio_wave.backupData()
                    // session.duration is treated as milliseconds here. For example, 83450 ms is
                    // shown as "01:23.45".
                    val current = session.duration ?: 0
                    header_tv_title.text = formatTime(current.toLong(), isShowMs = true)
                    updateWaveform(current)
                    // Any running fling is stopped first so the jump to the last paragraph is not
                    // overridden by it.
                    if (rv_subtitle.layoutManager != null) {
                        rv_subtitle.stopScroll()
                        val layoutManager = rv_subtitle.layoutManager as LinearLayoutManager
                        layoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, 0)
                    }
                }
            }
        }
        // A remote id of 0 means no server id has been assigned yet.
        if (session.remoteId == 0) {
            isRemoteUnsynced = true
        }
        // A new page starts its recording in the chosen language.
        if (intent.getBooleanExtra("key_intent_start_new", true)) {
            viewModel.startRecord(resolveLanguage().code, recordType)
        }
        // Codes 0 and 1 show the fallback content text, and every other code looks up
        // abnormalMessages. Music recordings show neither.
        StickManager.getInstance().abnormalCode.observe(this, android.arch.lifecycle.Observer<Int> { code ->
            code?.let {
                if (it == 0 || it == 1) {
                    if (session.recordType != RecordType.Music) {
                        showToast(content, 3000)
                    }
                } else {
                    if (session.recordType != RecordType.Music) {
                        showToast(viewModel.abnormalMessages.get(it) ?: content, 3000)
                    }
                }
            }
        })
        // The seek points feed the detail waveform. Here the header shows session.duration divided
        // by 1000, formatted as whole seconds.
        viewModel.seekPointsLiveData.observe(this, android.arch.lifecycle.Observer<LinkedList<Int>> {
            it?.let {
                audio_wave_detail.dataList = it
                audio_wave_detail.setTotalNum(it.size)
                audio_wave_detail.invalidateLater()
                val current = session.duration ?: 0
                // formatTime without isShowMs treats its argument as seconds, so 125000 ms becomes
                // 125 seconds and shows as "02:05".
                header_tv_title.text = formatTime(current / 1000L)
                updateWaveform(current)
            }
        })
        // Any posted id triggers a full reload from the local store. startRecording and
        // observeRecognizeResult post to this LiveData for that purpose.
        viewModel.sessionIdLiveData.observe(this, android.arch.lifecycle.Observer<Int> { sessionId ->
            sessionId?.let {
                viewModel.localSession { sentences, record, session ->
                    record?.let {
                        currentRecord = it
                    }
                    session?.let {
                        this@LongRecordingActivity.session = it
                    }
                    runOnUiThread {
                        iv_bottom_speaker.isSelected = (record?.currentSpeaker ?: 1) != 1
                        iv_bottom_smooth.isSelected = record?.smooth == 1
                        // Posting null takes the loading dialog down through the null branch of
                        // observeToastMessages.
                        viewModel.messageLiveData.postValue(null)
                        paragraphs.clear()
                        paragraphs.addAll(buildParagraphs(sentences))
                        paragraphs.forEach {
                            logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                            it.sentences.forEach {
                                logDebug("---- [${it.startAt},${it.endAt}] ${it.content} ${it.tag}")
                            }
                            it.fontSize = UserManager.getInstance().frontSize
                        }
                        // The adapter gets the freshly loaded session before it rebinds, so rows
                        // reflect the stored title and address.
                        adapter.setSession(this@LongRecordingActivity.session)
                        adapter.apply {
                            updateItems(paragraphs, stopped)
                            notifyDataSetChanged()
                        }
                        setupTitle()
                    }
                }
            }
        })
        // Only the visible waveform gets the marks. The live waveform repaints immediately, while
        // the detail waveform uses invalidateLater.
        viewModel.markLiveData.observe(this, android.arch.lifecycle.Observer<List<Int>> {
            it?.let {
                markPoints = it
                // isShown tells the live recording view apart from the detail view that shows
                // after recording.
                if (audio_wave.isShown) {
                    audio_wave.setMarkList(markPoints)
                    audio_wave.invalidateView()
                } else {
                    audio_wave_detail.setMarkList(markPoints)
                    audio_wave_detail.invalidateLater()
                }
            }
        })
        // These observer registrations depend on loadingDialog and adapter, which initViews has
        // already created.
        observeToastMessages()
        observeDuration()
        observeRecordingState()
        observePosition()
        observePlaybackCompletion()
        observePlayStateAndError()
        observePartialResult()
        observeRecognizeResult()
        observeSyncProgress()
        observeSyncedSession()
        observeSyncError()
        observeVoiceAlert()
        // The value is a font-size index (2 small, 0 middle, 1 big, as sent by showFontDialog). It
        // is saved globally and copied into every paragraph. A null value makes count!! throw.
        viewModel.sessionCountLiveData.observe(this, android.arch.lifecycle.Observer<Int> { count ->
            UserManager.getInstance().frontSize = count!!
            paragraphs.forEach {
                it.fontSize = count
            }
        })
        // Asks LocationHelper for a location on screen entry.
        LocationHelper.getLocation(this, true)
        // 组合降噪录制倒计时
        viewModel.countDownTime.observe(this, android.arch.lifecycle.Observer<Long> {
            // A non-null value shows the countdown number in the denoise tip. Null hides the tip.
            if (it != null) {
                cl_rec_denoise_tip.show()
                denoise_countdown.text = it.toString()
            } else {
                cl_rec_denoise_tip.hide()
            }
        })
    }

    private lateinit var loadingDialog: MaterialDialog

    private var isMusicMode = false


    /**
     * Each call adds a one-shot layout listener and then sets the title text, which causes the
     * layout that runs the listener. The listener removes itself before doing anything else, so
     * repeated calls do not pile up listeners.
     */
    private fun setupTitle(){
        tv_record_name.addOnLayoutChangeListener(object :View.OnLayoutChangeListener{
            override fun onLayoutChange(p0: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {

                // Removing the listener first keeps the repositioning below from running again on
                // the layout changes it causes.
                tv_record_name.removeOnLayoutChangeListener(this)
                val lastPoint = getOffsetPoint(tv_record_name, tv_record_name.text.length-1)
                if (lastPoint != null){
                    // Put the edit icon after the title's last character, or below the title when it would reach the screen edge
                    val windowSize = Point()
                    windowManager.defaultDisplay.getSize(windowSize)
                    // The icon's x position is the last character's x, plus the title's start
                    // margin, plus 24dp.
                    iv_edit_title.x = (lastPoint.x + (tv_record_name.layoutParams as ViewGroup.MarginLayoutParams).marginStart.toFloat()) + dip2px(24f)
                    // If the icon would pass the screen width minus 16dp, it moves under the
                    // title's last line and the date margin grows from 10dp to 28dp. On a
                    // 1080-pixel-wide screen at 3× density, that limit is 1032 px.
                    if (iv_edit_title.x > windowSize.x - dip2px(16f)){
                        iv_edit_title.x = tv_record_name.left.toFloat()
                        iv_edit_title.y = (lastPoint.y.toFloat() + (tv_record_name.layoutParams as ViewGroup.MarginLayoutParams).topMargin) + dip2px(4f) + tv_record_name.lineHeight
                        val record_date_layoutParams = tv_record_date.layoutParams as ViewGroup.MarginLayoutParams
                        record_date_layoutParams.topMargin = dip2px(28f)
                    }else{
                        iv_edit_title.y = lastPoint.y.toFloat() + (tv_record_name.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat() + (if (tv_record_name.lineCount > 1) dip2px(1.5f) else dip2px(4f))
                        val record_date_layoutParams = tv_record_date.layoutParams as ViewGroup.MarginLayoutParams
                        record_date_layoutParams.topMargin = dip2px(10f)
                    }
                }
            }
        })
        // Setting the text triggers the layout pass that runs the listener registered above.
        tv_record_name.text = session.title

        // The date uses remoteId × 1000 as an epoch time in milliseconds, so it is only shown once
        // the session has a non-zero remote id.
        if (session.remoteId != 0) {
            tv_record_date.text = TimeUtils.formatRelativeTime(session.remoteId * 1000L).toString()
        }
    }

    /**
     * Reports whether this click came within 500 ms of the last accepted click. A click reported
     * as a double click does not refresh the stored time.
     */
    private fun isDoubleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - duration
        // For clicks at t=1000, 1300 and 1700 ms, the click at 1300 gives an interval of 300 and
        // is rejected, leaving 1000 stored. The click at 1700 gives 700, is accepted and stores
        // 1700.
        if (0 < timeInterval && timeInterval < 500) {
            return true
        }
        // Only accepted clicks update the reference time, which reuses the duration field.
        duration = currentTime
        return false

    }

    /**
     * Falls back to LanguageManager.defaultLanguage when the stored code maps to no language.
     */
    private fun resolveLanguage(): Language {
        val mCode = UserManager.getInstance().languageCode
        return LanguageManager.getLanguage(mCode) ?: LanguageManager.defaultLanguage
    }

    /**
     * Sets the live-recording layout: the top bar and subtitle list are shown, the detail panels
     * are hidden and the list is anchored above the record bar. It also creates loadingDialog and
     * the adapter, which later observers and callbacks use without null checks.
     */
    private fun initViews() {
        loadingDialog = getLoadingDialog(this, getString(R.string.loading))
        loadingDialog.setCancelable(false)
        cl_top.show()
        cl_top_detail.hide()
        rv_subtitle.show()
        shorthand_bottom_record.show()
        val language = resolveLanguage()
        if (session.recordType == RecordType.Music){
            cl_recording_status.visibility = View.GONE
        }else {
            tv_shorthand_language.text = language.name
        }
        cl_detail_bottom.hide()
        (fl_paragraph_wrapper.layoutParams as ConstraintLayout.LayoutParams).bottomToTop = R.id.shorthand_bottom_record

        iv_header_left.setImageResource(R.drawable.selector_arrow_left_light)

        iv_header_left.setOnClickListener {
            onBackPressed()
        }

        tv_record_name.text = session.title
        // duration2 is 0 in this file, so the header starts at "00:00".
        header_tv_title.text = formatTime(duration2 * 1000L)
        updateWaveform(duration2)
        setupPlayButtonAnimation()
        // The adapter is created before setupClickListeners and before the list is attached, and
        // it gets the resolved language straight away.
        adapter = LongRecordingAdapter(this, session, layoutInflater)
        adapter.setLanguage(language)
        setupClickListeners()
        // WrapLinearLayoutManager is a LinearLayoutManager. observePosition and the streaming
        // callback cast to that type.
        rv_subtitle.layoutManager = WrapLinearLayoutManager(this)
        rv_subtitle.adapter = adapter

        if (session.recordType == RecordType.Music) {
            rv_subtitle.overScrollMode = View.OVER_SCROLL_NEVER
        }

        iv_edit_title.enlargeTouchArea(20f)
        iv_edit_title.setOnClickListener {
            //长语音编辑上次位置
            val poiJson = com.google.gson.Gson().fromJson(session.address,PoiJson::class.java)
            showEditTitleDialog(session.title,poiJson)
        }

        // Tracks user scrolling. DRAGGING sets dirty and cancels any pending reset, IDLE schedules
        // the reset one second later, and SETTLING changes nothing.
        rv_subtitle.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // removeMessages before sending keeps at most one reset message queued.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    handler.removeMessages(gapThreshold)
                    handler.sendEmptyMessageDelayed(gapThreshold, 1000)
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    handler.removeMessages(gapThreshold)
                    dirty = true
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        //点击设置字体
        iv_bottom_font.setOnClickListener {
            PingbackManager.getInstance(this).pingPage(Page.tr_record_shorthand, Tag.M_DJXGZH)

            showFontDialog().show()
        }

        iv_bottom_speaker.setOnClickListener { }
        iv_bottom_smooth.setOnClickListener{
            // The smooth option is refused for sessions whose language is "en-US".
            if (session.language == "en-US") {
                ToastUtil.show(this, getString(R.string.smooth_not_support_eng))
            } else {
                showSmoothDialog().show()
            }
        }

        // When the handler is recognizing, the denoise icon is shown, and the countdown starts
        // only on a fresh screen where duration2 is 0. With no handler, none of these views
        // change.
        RecordingManager.handler?.let {
            if (it.isRecognizing) {
                iv_rec_wave_denoise.show()
                // The countdown's values arrive through countDownTime, which onCreate observes.
                if (duration2 == 0){
                    viewModel.startCountDown()
                }
            }else{
                cl_rec_denoise_tip.hide()
                iv_rec_wave_denoise.hide()
            }
        }

        // The waveform and every view group above it stop clipping children, so the waveform can
        // draw outside its own bounds.
        disableClipChildren(audio_wave)
    }

    /**
     * Walks up the parent chain and sets clipChildren = false on each ViewGroup. It stops at the
     * first parent that is not a View, such as the view root.
     */
    private fun disableClipChildren(view : View){
        if (view.parent == null) return
        if (view is ViewGroup) {
            view.clipChildren = false
        }
        // The recursion continues only through View parents.
        if (view.parent is View){
            disableClipChildren(view.parent as View)
        }
    }


    private var currentState = 0

    private val deviceVersion: Int = 0

    private var currentPosition = 0

    //创建修改字体大小的Dialog
    private fun showFontDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = layoutInflater.inflate(R.layout.dialog_shorthand_font, null)
        dialog.setContentView(contentView)
        // Highlights the current size: 2 is small, 0 is middle and 1 is big, and any other value
        // highlights middle. Each choice below sends its index to setSessionCount, and onCreate's
        // sessionCountLiveData observer then stores it.
        if (UserManager.getInstance().frontSize == 2) {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.btn_record_font_small_selected)
        } else if (UserManager.getInstance().frontSize == 0) {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.btn_record_font_middle_selected)
        } else if (UserManager.getInstance().frontSize == 1) {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.btn_record_font_big_selected)
        } else {
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.btn_record_font_middle_selected)
        }
        //小字号
        (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setOnClickListener {
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
            // The chosen index goes to the view model. The icons are updated by hand because the
            // dialog is dismissed right away.
            viewModel.setSessionCount(2)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.btn_record_font_small_selected)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.selector_shorthand_font_normal)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.selector_shorthand_font_big)
            dialog.dismiss()
        }
        //中字号
        (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setOnClickListener {
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
            viewModel.setSessionCount(0)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.btn_record_font_middle_selected)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.selector_shorthand_font_small)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.selector_shorthand_font_big)
            dialog.dismiss()
        }
        //大字号
        (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setOnClickListener {
            APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
            viewModel.setSessionCount(1)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_big)).setImageResource(R.drawable.btn_record_font_big_selected)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle)).setImageResource(R.drawable.selector_shorthand_font_normal)
            (contentView.findViewById<ImageView>(R.id.iv_fontdialog_small)).setImageResource(R.drawable.selector_shorthand_font_small)
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Shown as a full-width bottom sheet. dialog.window is used without a null check here.
        val attributes = dialog.window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.gravity = Gravity.BOTTOM
        dialog.window.attributes = attributes
        return dialog
    }

    //创建平滑切换的Dialog
    private fun showSmoothDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = layoutInflater.inflate(R.layout.dialog_shorthand_smooth, null)

        // The switch starts checked only when the current record's smooth value is 1.
        contentView.findViewById<Switch>(R.id.switch_smooth).isChecked = currentRecord?.smooth == 1

        contentView.findViewById<Switch>(R.id.switch_smooth).setOnCheckedChangeListener { _, isChecked ->
            if (viewModel.exitLiveData.value == true) {
                showSmoothWarningDialog()
            } else {
                viewModel.uploadRecord(isChecked)
                val params = HashMap<String, String>()
                params["switch"] = if (isChecked) "1" else "0"
                PingbackManager.getInstance(this).pingWithParams(Page.tr_record_shorthand.name, Tag.record_open_smooth_switch.name, params)
            }
        }
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        val attributes = dialog.window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.gravity = Gravity.BOTTOM
        dialog.window.attributes = attributes
        return dialog
    }

    //版本冲突时选择保留本地版本或云端版本
    private fun showVersionConflictDialog(kindStr: String): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog)
        val contentView = layoutInflater.inflate(R.layout.dialog_versionconflict, null)
        // The local version starts selected. The two labels act as a pair of radio buttons, each
        // clearing the other's selection.
        contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
        contentView.findViewById<TextView>(R.id.tv_local_version).setOnClickListener {
            contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
            contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = false
        }
        contentView.findViewById<TextView>(R.id.tv_cloud_version).setOnClickListener {
            contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = true
            contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = false
        }
        // Choosing cloud calls markVersionEdited. Choosing local calls updateRecordVersion. Both
        // use the same remote id and the kind string.
        contentView.findViewById<TextView>(R.id.tv_version_select).setOnClickListener {
            if (contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected) {
                viewModel.markVersionEdited(session.remoteId, kindStr)
            } else {
                viewModel.updateRecordVersion(session.remoteId, kindStr)
            }
            dialog.dismiss()
        }
        dialog.setContentView(contentView)
        // The dialog cannot be cancelled, so it can only be closed through the confirm label.
        dialog.setCancelable(false)
        val attributes = dialog.window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = attributes
        return dialog
    }

    /**
     * Handles the back button according to the current recording state.
     */
    override fun onBackPressed() {
        // In state 2 (paused), back asks for confirmation, and "end record" runs the same stop
        // flow as the finish button. Any other state leaves normally and releases the player.
        when (viewModel.stateLiveData.value) {
            //暂停状态下退出没有保存的对话框
            2 -> {
                CommonDialog.Builder(this)
                        .setTitle(getString(R.string.shorthand_pause_back_prompt))
                        .setPositiveButton(getString(R.string.end_record), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                                applySessionPoi()
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        })
                        .create().show()
            }
            else -> {
                // super.onBackPressed runs before releasePlayer, so the player is released while
                // the activity is already finishing.
                super.onBackPressed()
                viewModel.releasePlayer()
            }
        }
    }

    // 非暂停状态下先调用 startCapture，再用会话标题和解析出的地址继续处理
    private fun applySessionPoi() {
        if(viewModel.stateLiveData.value != 2){
            viewModel.startCapture()
        }
        val gson = Gson()
        // An unparsable or empty address gives a null POI, and the stop dialog then shows an empty
        // place name.
        val addressJson = gson.fromJson<PoiJson>(session.address, PoiJson::class.java)
        showRecordStopDialog(session.title, addressJson)
    }

    private var recordId = 0

    private var ready: Boolean = false

    /**
     * Wires the finish, pause/resume, play, seek, mark and language controls. Several of them
     * branch on the integer state codes in stateLiveData.
     */
    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.ll_finish_record).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_shorthand.name, Tag.click_finish_record_button.name)
            applySessionPoi()
        }

        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setOnClickListener {
            // Taps within 500 ms of the last accepted tap are dropped, and so are taps while the
            // transition animation is still playing.
            if (isDoubleClick()){
                return@setOnClickListener
            }
            if (findViewById<RecyclableLottieAnimationView>(R.id.bt_action).isAnimating) {
                return@setOnClickListener
            }
            APIManager.getInstance().sendPingback(Page.tr_shorthand.name, Tag.click_pause_record_button.name, Op.click.name)
            // State 1 (recording) and state 5 pause. State 2 (paused) resumes with the current
            // language and record type. Other states ignore the tap. The tag set on each path
            // tells the animation-end listener which static icon to show.
            when (viewModel.stateLiveData.value) {
                1 -> {
                    viewModel.doPause()
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag = playActionTag
                    updateAnimation("play2pause.json")
                }
                5 -> {
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag = playActionTag
                    viewModel.doPause()
                    updateAnimation("play2pause.json")
                    findViewById<RecyclableLottieAnimationView>(R.id.anim_recording).pauseAnimation()
                    findViewById<TextView>(R.id.tv_continue_trans_info).text = getString(R.string.recording_paused)
                }
                // Resuming sets the tag to poiRequestCode, so the pause icon appears after the
                // transition ends.
                2 -> {
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag = poiRequestCode
                    viewModel.resumeRecording(resolveLanguage().code, session.recordType)
                    updateAnimation("pause2play.json")
                    findViewById<TextView>(R.id.tv_continue_trans_info).text = getString(R.string.recording_in_process)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_play_click.name)
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_play_button.name, Op.click.name)
            // Toggles playback from playingLiveData. A null value counts as not playing and starts
            // playback.
            if (viewModel.playingLiveData.value == true) {
                viewModel.pausePlay()
            } else {
                viewModel.startPlay()
            }
        }

        findViewById<DragWaveform>(R.id.audio_wave_detail).setOnSeekBarChangeListener(object : DragWaveform.SeekListener {
            override fun onProgressChanged(duration: Int) {
                APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.drag_record_progress.name, Op.drag.name)
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_drag_progressbar.name, Op.click.name)
                // The waveform's value is multiplied by 1000 before seeking.
                viewModel.seekTo(duration * 1000)
            }
        })

        // Marks are refused in Music mode. Otherwise a mark is added on the live waveform, and the
        // waveform's full mark list is sent to the view model.
        findViewById<ConstraintLayout>(R.id.cl_shorthand_bottom_left).setOnClickListener {
            if (this.session.recordType == RecordType.Music) {
                showMessageDialog(getString(R.string.remoter_error_mark_fail_in_music_mode))
            } else {
                PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.realtime_record_mark.name)
                findViewById<SimpleWaveform>(R.id.audio_wave).addMark()
                val markPoint = findViewById<SimpleWaveform>(R.id.audio_wave).getMarkPoint()
                viewModel.updateMarkPoints(markPoint)
            }
        }

        // Language switching is refused in Music mode. Otherwise LanguageSelectActivity opens with
        // the current code.
        findViewById<FrameLayout>(R.id.fl_select_language).setOnClickListener {
            if (this.session.recordType == RecordType.Music) {
                showMessageDialog(getString(R.string.music_mode_not_support_transfer))
            } else {
                openLanguageSelect(UserManager.getInstance().getLanguageCode())
            }
        }

    }

    /**
     * 显示连续翻译界面
     */
    private fun showContinueTransition() {
        findViewById<RecyclerView>(R.id.rv_subtitle).hide()
        findViewById<ConstraintLayout>(R.id.cl_recording_status).hide()

        // The tip reads "paused" in state 2 and "preview only" in any other state.
        if (viewModel.stateLiveData.value == 2) {
            findViewById<TextView>(R.id.tv_recording_tips).text = getText(R.string.recording_paused)
        } else {
            findViewById<TextView>(R.id.tv_recording_tips).text = getText(R.string.recording_only_preview)
        }
        findViewById<ConstraintLayout>(R.id.cl_continue_trans).show()
    }

    /**
     * 显示录音界面
     */
    private fun showRecordingView() {
        findViewById<RecyclerView>(R.id.rv_subtitle).show()
        findViewById<ConstraintLayout>(R.id.cl_recording_status).show()
        findViewById<ConstraintLayout>(R.id.cl_continue_trans).hide()
    }

    private fun openLanguageSelect(languageCode:String){
        // Request code 3876 is the one onActivityResult matches to apply the chosen language.
        LanguageSelectActivity.startHidingField(this, 3876, languageCode)
    }

    /**
     * The acknowledge button's handler is empty, so dismissing depends on CommonDialog's own
     * behavior.
     */
    private fun showSmoothWarningDialog() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.record_smooth_warning))
                .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, content: String) {
                    }
                })
                .create().show()
    }

    /**
     * Loads and plays a Lottie transition only when its name differs from the last one. Two
     * state-1 events in a row therefore play "pause2play.json" once.
     */
    private fun updateAnimation(animation: String) {
        if (currentAnimation != animation) {
            currentAnimation = animation
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setAnimation(animation)
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).playAnimation()
        }
    }

    /**
     * At the end of each transition, the animation is cleared, its progress reset and a static
     * image chosen from the button's tag. Transitions play at double speed.
     */
    private fun setupPlayButtonAnimation() {
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {}
            override fun onAnimationEnd(p0: Animator?) {
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).clearAnimation()
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setProgress(0f)
                // Only an Int tag equal to playActionTag gives the start icon. A missing tag or
                // poiRequestCode gives the pause icon.
                if (findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag is Int && findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag == playActionTag) {
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setImageResource(R.drawable.selector_recording_start)
                } else {
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setImageResource(R.drawable.selector_recording_pause)
                }
            }

            override fun onAnimationCancel(p0: Animator?) {}
            override fun onAnimationStart(p0: Animator?) {}
        })
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setSpeed(2f)
    }

    /**
     * 观察提示消息：有消息时显示加载对话框，5 秒后自动关闭；消息清空时至少显示 500 毫秒再关闭
     */
    private fun observeToastMessages() {
        // This is a local handler, separate from the field handler, so clearing its queue cannot
        // drop the dirty-reset message or other posts.
        val handler = Handler(Looper.getMainLooper())
        var loadTime = 0L
        viewModel.messageLiveData.observe(this, Observer {
            if (it != null) {
                // A new message cancels the previous message's pending auto-dismiss before
                // showing.
                handler.removeCallbacksAndMessages(null)
                loadingDialog.setContent(it)
                loadingDialog.show()
                // loadTime marks when the dialog appeared, for the minimum-display rule below.
                loadTime = System.currentTimeMillis()
                handler.postDelayed({
                    if (!isFinishing) {
                        loadingDialog.dismiss()
                    }
                }, 5000L)
            } else {
                // If null arrives 200 ms after a message, the dismiss is posted 300 ms later. If
                // no message was ever shown, loadTime is 0 and the dialog is dismissed
                // immediately.
                val duration = System.currentTimeMillis() - loadTime
                if (duration > 500L) {
                    loadingDialog.dismiss()
                } else {
                    handler.postDelayed({
                        loadingDialog.dismiss()
                    }, 500L - duration)
                }
            }
        })
    }

    /**
     * Follows the playback position in milliseconds. It updates the "position/total" header and
     * the detail waveform cursor, and keeps the playing paragraph in view unless the user is
     * scrolling.
     */
    private fun observePosition() {
        viewModel.indexLiveData.observe(this, Observer {
            logDebug(" viewModel.curPosition = $it  ${viewModel.currentAudio?.duration}")
            if (it != null) {
                // Both parts of the header treat their values as milliseconds, divided by 1000
                // before formatting.
                val duration = session.duration ?: 0
                header_tv_title.text =
                    "${formatTime(it / 1000L)}/${formatTime(duration / 1000L)}"
                updateWaveform(duration)
                // Each waveform point covers 500 ms, so a position of 12750 ms puts the cursor at
                // point 25.
                audio_wave_detail.setCurrentNum((it / 500).toInt())

                // dirty holds off automatic scrolling while the user is dragging and for one
                // second afterwards.
                if (!dirty) {
                    // The paragraph is found by the half-open range [startAt, endAt). A position
                    // in a gap between paragraphs returns without scrolling.
                    val paragraph = paragraphs.find { p -> it >= p.startAt && it < p.endAt } ?: return@Observer
                    val index = paragraphs.indexOf(paragraph)

                    val lastVisibleItem =
                        (rv_subtitle.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    val firstVisibleItem =
                        (rv_subtitle.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    logDebug("curListItem=$index, lastVisibleItem=$lastVisibleItem, firstVisibleItem=$firstVisibleItem")
                    // Scrolls to index + 1 when that position is below the last fully visible row
                    // or above the first. For example, index 7 with last visible 5 scrolls to 8. A
                    // reported position of 0 or -1 disables each check.
                    if (lastVisibleItem > 0 && index + 1 > lastVisibleItem) {
                        logError("smoothScrollToPosition")
                        rv_subtitle.smoothScrollToPosition(index + 1)
                    } else if (firstVisibleItem > 0 && index + 1 < firstVisibleItem) {
                        logError("smoothScrollToPosition")
                        rv_subtitle.smoothScrollToPosition(index + 1)
                    }
                }
            }
        })
    }

    private fun observePlaybackCompletion() {
        viewModel.muteLiveData.observe(this, Observer {
            // When muteLiveData turns true, the cursor returns to 0, and every paragraph's focus
            // range is set to -1 and rebound.
            if (it != null && it) {
                audio_wave_detail.setCurrentNum(0)
                logError("onCompletion")
                paragraphs.forEach {
                    it.focusStart = -1
                    it.focusEnd = -1
                }
                // Rebinds every row, because any paragraph may have held a focus range.
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        })
    }

    private fun observePlayStateAndError() {
        viewModel.playingLiveData.observe(this, Observer {
            if (it == null) return@Observer
            iv_action.setImageResource(if (it) R.drawable.selector_shorthand_record_pause else R.drawable.selector_shorthand_record_play)
        })
        // Any non-null seek error shows a toast and dims and disables the play button. Nothing in
        // this file enables it again.
        viewModel.seekLiveData.observe(this, Observer {
            if (it == null) return@Observer
            ToastUtil.showResId(this, R.string.player_error)
            iv_action.isEnabled = false
            iv_action.alpha = 0.3f
        })
    }

    /**
     * Maps the view model's integer recording states to UI. 1 means recording and 2 means paused.
     * 3, 4 and 6 end with checkSession. 5 shows a timeout toast. 7 and 8 mean storage ran out. 9
     * is a file-write error.
     */
    private fun observeRecordingState() {
        viewModel.stateLiveData.observe(this, Observer {
            logDebug("viewModel.state = $it")
            when {
                // State 4 shows a retry toast only for the pen models PenModelHelper matches. It
                // always saves through checkSession without the finish dialog.
                it == 4 -> {
                    if (PenModelHelper.isModel506Or520(BlueManager.getInstance().deviceName)|| PenModelHelper.isModel502(BlueManager.getInstance().deviceName)) {
                        toast(getString(R.string.record_error_please_retry))
                    }
                    anim_recording.pauseAnimation()
                    checkSession(false)
                }
                // STATE_OTHER_IO_ERROR
                it == 9 -> {
                    logError("$this STATE_OTHER_IO_ERROR")
                    toast(getString(R.string.recording_write_file_error))
                }
                // STATE_PHONE_PHONE_NOT_ENOUGH_SPACE_ERROR
                it == 7 -> {
                    logError("$this STATE_PHONE_PHONE_NOT_ENOUGH_SPACE_ERROR")
                    showMemoryLowDialog()
                }
                // STATE_STICK_PHONE_NOT_ENOUGH_SPACE_ERROR
                it == 8 -> {
                    logError("$this STATE_STICK_PHONE_NOT_ENOUGH_SPACE_ERROR")
                    showMemoryLowDialog()
                }
                // The poiRequestCode tag makes the animation-end listener show the pause icon. The
                // transition is skipped while one is already playing.
                it == 1 -> {
                    // Which label changes depends on whether the continue-transcription panel is
                    // showing.
                    bt_action.tag = poiRequestCode
                    if (!bt_action.isAnimating()) updateAnimation("pause2play.json")

                    anim_recording.playAnimation()
                    if (cl_continue_trans.visibility ==View.VISIBLE) {
                        tv_continue_trans_info.text = getText(R.string.recording_in_process)
                    } else {
                        tv_recording_tips.text = getText(R.string.recording_only_preview)
                    }

                }
                it == 2 -> {
                    //录音源不是手机时备份当前波形
                    if (AbstractRecordingHandler.SourceType.Phone != RecordingManager.getRecordingInfo()?.sourceType?:null) {
                        audio_wave.backupData()
                    }

                    if (!bt_action.isAnimating()) updateAnimation("play2pause.json")
                    anim_recording.pauseAnimation()

                    tv_continue_trans_info.setText(R.string.recording_paused)
                    tv_recording_tips.text = getText(R.string.recording_paused)

                }
                // Only the button and indicator change here. The session is not saved in this
                // state.
                it == 5 -> {
                    if (!bt_action.isAnimating()) updateAnimation("pause2play.json")
                    anim_recording.pauseAnimation()
                    toast(getString(R.string.record_timeout_please_retry))

                }
                // A stop with zero recorded duration leaves the screen with an error toast. Any
                // other duration saves through checkSession.
                it == 6 -> {
                    anim_recording.pauseAnimation()
                    // viewModel.cDuration.value must be exactly 0L. A null value takes the save
                    // branch.
                    if (viewModel.cDuration.value == 0L) {
                        toast(getString(R.string.record_error_please_retry))
                        finish()
                    } else {
                        checkSession(false)
                    }

                }
                // autoScroll is false when the stop dialog or the memory-low dialog caused this
                // stop, which suppresses the finish dialog. It is reset so a later stop shows the
                // dialog again.
                it == 3 ->{
                    anim_recording.pauseAnimation()
                    checkSession(autoScroll)
                    autoScroll = true
                }
            }
        })
    }

    /**
     * Used for both out-of-space states. The wording depends on whether the pen is connected over
     * Bluetooth, and the acknowledge button finishes the activity.
     */
    private fun showMemoryLowDialog() {
        logError("onPhoneMemoryLow")
        anim_recording.pauseAnimation()
        // The check is against STATE_CONNECTED from the bluetooth module's State.
        val connected = BlueManager.getInstance().btState == com.evrovan.teemo.bluetooth.State.STATE_CONNECTED
        CommonDialog.Builder(this).setCancelable(false).setTitle(getString(if (connected )R.string.recording_not_enough_space_title else R.string.recording_stopped))
                .setContent(getString(if (connected )R.string.recording_memory_low_connected_recording else R.string.recording_memory_low_recording))
                .setKnowButton(getString(R.string.button_know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        finish()
                    }
                })
                .create()
                .show()
        // autoScroll must be cleared before stopCapture so the state-3 event that follows skips
        // the finish dialog.
        autoScroll = false
        viewModel.stopCapture()
    }



    /**
     * Shows in-progress recognition text as the highlighted tail of the list and scrolls to the
     * last row.
     */
    private fun observePartialResult() {
        viewModel.partialResult.observe(this, Observer {
            if (it != null) {
                logDebug(this, "partResult = ${it.result}")
                // Results for another session, or those arriving before the initial load sets
                // ready, are ignored.
                if (it.sessionId == viewModel.getSession().remoteId && ready) {
                    adapter.setHighlightText(it.result)
                    logVerbose(this@LongRecordingActivity, "smoothScrollToPosition")
                    rv_subtitle.smoothScrollToPosition(adapter.itemCount - 1)
                }
            }
        })
    }

    /**
     * Any error message from CloudSyncManager, including null, takes down the loading dialog.
     */
    private fun observeSyncProgress() {
        CloudSyncManager.getInstance().errorMessage.observe(this, Observer {
            loadingDialog.dismiss()
        })
    }

    /**
     * Only an upload whose remote id matches this session closes the loading dialog.
     */
    private fun observeSyncedSession() {
        CloudSyncManager.getInstance().uploadedRemoteId.observe(this, Observer {
            if (it != null && it == session.remoteId) {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Status 803 is ignored explicitly. Status 1001 closes the loading dialog. Other codes do
     * nothing.
     */
    private fun observeSyncError() {
        CloudSyncManager.getInstance().statusCode.observe(this, Observer {
            when (it) {
                803 -> Unit
                1001 -> loadingDialog.dismiss()
            }
        })
    }

    /**
     * Appends each final recognition result to the paragraph list, and also triggers the applause
     * and laughter animations.
     */
    private fun observeRecognizeResult() {
        viewModel.recognizeResult.observe(this, Observer {
            // Music sessions never show sentences.
            if (session.recordType == RecordType.Music) return@Observer
            if (it != null && it.sessionId == viewModel.getSession().remoteId && ready) {
                logDebug(this, "recognizeResult = $it")
                // After exit has begun, incremental updates stop and the whole session is reloaded
                // through sessionIdLiveData.
                if (viewModel.exitLiveData.value == true) {
                    viewModel.sessionIdLiveData.postValue(session.remoteId)
                } else {
                    val sentence = it.sentence
                    // Skip sentences already shown; update font size of the paragraphs checked so far
                    paragraphs.forEach { paragraph ->
                        if (paragraph.sentences.any { s -> s.id == sentence.id }) return@Observer
                        paragraph.fontSize = UserManager.getInstance().frontSize
                    }

                    // With an empty list, a detached Paragraph(-500, -500) stands in, with no
                    // sentences and fileId -1. A first sentence with a real file id therefore
                    // fails the file check and starts a new paragraph.
                    val lastParagraph = paragraphs.lastOrNull() ?: Paragraph(-500, -500)
                    // The paragraph's file is taken from its first sentence.
                    val fileId = lastParagraph.sentences.firstOrNull()?.fileId ?: -1
                    // Append to the last paragraph when close in time, from the same file and not too long
                    if (sentence.startAt - lastParagraph.endAt <= PARAGRAPH_MAX_GAP && sentence.fileId == fileId && lastParagraph.size <= PARAGRAPH_MAX_SIZE) {
                        lastParagraph.sentences.add(sentence)
                        lastParagraph.content += sentence.content
                        lastParagraph.size = lastParagraph.content.length
                        lastParagraph.endAt = sentence.endAt.toInt()
                    } else {
                        // A new paragraph starts with the sentence's own time range and text.
                        val paragraph = Paragraph(startAt = sentence.startAt.toInt(), endAt = sentence.endAt.toInt())
                            .apply {
                                sentences.add(sentence)
                                content += sentence.content
                                size = content.length
                            }
                        paragraphs.add(paragraph)
                    }
                    // The adapter receives the whole list again after each append.
                    val count = paragraphs.size
                    adapter.updateItems(paragraphs, stopped)
                    adapter.notifyItemRangeChanged(count, 1)
                    logVerbose(this@LongRecordingActivity, "smoothScrollToPosition")
                    rv_subtitle.smoothScrollToPosition(adapter.itemCount - 1)
                }
            }
        })
        // Only the first detection in each batch is checked. APPLAUSE and the two laughter types
        // play their Lottie animations, and other types do nothing.
        viewModel.soundDetectData.observe(this, Observer {
            if (it != null) {
                logDebug(this@LongRecordingActivity, "sound-dect : $it")
                // it[0] assumes each posted list is non-empty.
                val sound = it[0]
                if (sound.soundType == "APPLAUSE") {
                    showApplauseAnimation()
                } else if ((sound.soundType == "SINGLE_LAUGHTER" || sound.soundType == "MULTI_LAUGHTER")) {
                    showLaughterAnimation()
                }
            }
        })
    }

    /**
     * Shows the abnormal-voice toast for 3 seconds when alertLiveData turns true.
     */
    private fun observeVoiceAlert() {
        viewModel.alertLiveData.observe(this, Observer { it ->
            if (it != null && it) {
                val text = getString(R.string.recording_voice_abnormal)
                showToast(text, 3000)
            }
        })
    }

    /**
     * Called from onDestroy to drop this activity's alert observers.
     */
    private fun removeVoiceAlertObserver() {
        viewModel.alertLiveData.removeObservers(this)
    }

    /**
     * The image folder must be set before the animation JSON so the frames resolve their image
     * assets.
     */
    private fun showApplauseAnimation() {
        rec_sound_detect.show()
        rec_sound_detect.setImageAssetsFolder("images_sound_applause")
        rec_sound_detect.setAnimation("record_applause.json")
        rec_sound_detect.playAnimation()
    }

    private fun showLaughterAnimation() {
        rec_sound_detect.show()
        rec_sound_detect.setImageAssetsFolder("images_sound_laughter")
        rec_sound_detect.setAnimation("record_laugh.json")
        rec_sound_detect.playAnimation()
    }

    /**
     * Tracks the recording duration. A negative index from getIndex switches to the
     * continue-transcription panel, with noise reduction off and the continue button wired to
     * startRecording.
     */
    private fun observeDuration() {
        viewModel.cDuration.observe(this, Observer {
            // A duration of 0 brings back the normal recording view if the continue panel is
            // showing.
            if (it != null && it == 0L) {
                val clContinueTrans = findViewById<ConstraintLayout>(R.id.cl_continue_trans)
                if (clContinueTrans.visibility == View.VISIBLE) {
                    showRecordingView()
                }
            }

            // Non-zero durations are shown with hundredths, for example "01:23.45".
            if (it != null && it != 0L) {
                header_tv_title.text = formatTime(it, true)
            }
            // A null duration reaches updateWaveform as null, which skips the music rebuild.
            updateWaveform(it?.toInt())
            // The continue panel never appears for Music sessions.
            if (viewModel.getIndex() < 0) {
                if (session.recordType == RecordType.Music) return@Observer
                if (ready) {
                    // Flipping the flag means this pingback fires once until ready is set again.
                    ready = !ready
                    PingbackManager.getInstance(this).pingPage(Page.tr_home_page, Tag.M_JXZXDJ)
                }
                // The click listener is set again on each such update, and each one replaces the
                // previous listener.
                showContinueTransition()
                viewModel.setNoiseReduction(false)
                btn_continue_trans.setOnClickListener {
                    startRecording()
                }
            }
        })
    }

    /**
     * Re-enters live recording from the continue panel. It resets the session state, turns noise
     * reduction back on and reloads the session through sessionIdLiveData.
     */
    private fun startRecording() {
        PingbackManager.getInstance(this).pingPage(Page.tr_record_shorthand, Tag.M_DJJXZXAN)
        viewModel.resetSessionState()
        viewModel.setNoiseReduction(true)
        viewModel.sessionIdLiveData.postValue(session.remoteId)
        // The 50 ms delay runs the view switch after the posted reload has been queued.
        handler.postDelayed({ showRecordingView() }, 50)
    }

    /**
     * Returns where the character at offset sits: its horizontal position and the top of its line.
     * It returns null while the TextView has no layout yet.
     */
    private fun getOffsetPoint(v: TextView, offset: Int): Point? {
        val layout = v.layout
        // Before the first layout, v.layout is null, and setupTitle then leaves the edit icon
        // where it is.
        layout ?: return null
        val offsetLine = layout.getLineForOffset(offset)
        val rect = Rect()
        layout.getLineBounds(offsetLine, rect)
        return Point(layout.getSecondaryHorizontal(offset).toInt(), rect.top)
    }

    /**
     * Saves everything after recording stops, then chooses the exit. isFromPoiSearch only controls
     * whether the finish dialog appears. The callers pass autoScroll, false, or false.
     */
    private fun checkSession(isFromPoiSearch: Boolean) {
        logDebug(this, "checkSession")
        // State and session are persisted on the calling thread, before the mark points and the
        // background wave write.
        viewModel.saveCurrentState()
        viewModel.persistSession()

        val audioWaveView = findViewById<SimpleWaveform>(R.id.audio_wave)

        //保存mark point
        val points = audioWaveView.markPoint
        // The mark positions are read from the live waveform, not from markPoints.
        viewModel.saveMarkPoints(points)

        // Writing the wave JSON happens off the UI thread. Every dialog or navigation after it is
        // posted back with runOnUiThread.
        ThreadUtil.runInBackground {
            val wavData = TranslatePenFiles.getWaveFile(App.instance!!.userId, session.remoteId)
            writeWaveJson(wavData, audioWaveView.dataList)

            // An empty session calls navigateAfterFinish when there is no network and otherwise just
            // closes.
            if (viewModel.isSessionEmpty()) {
                runOnUiThread {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        navigateAfterFinish()
                    } else {
                        finish()
                    }
                }
            } else {
                // Only non-phone sources check the pen. A disconnected pen stops the service timer
                // and shows a dialog that finishes on acknowledge.
                if (AbstractRecordingHandler.SourceType.Phone != viewModel.sourceType) {
                    // The Bluetooth state is read at save time, after the wave file is written.
                    if (BlueManager.getInstance().btState != com.evrovan.teemo.bluetooth.State.STATE_CONNECTED) {
                        TeemoService.instance.stopTimer()
                        runOnUiThread {
                            val title = getString(R.string.shorthand_disconnect_tip)
                            val btnTxt = getString(R.string.know)
                            CommonDialog.Builder(this)
                                    .setTitle(title)
                                    .setCancelable(false)
                                    .setKnowButton(btnTxt, object : CommonDialog.ButtonClickListener {
                                        override fun onClick(dialog: CommonDialog, inputText: String) {
                                            dialog.dismiss()
                                            finish()
                                        }
                                    })
                                    .create().show()
                        }

                    } else if (isFromPoiSearch) {
                        // A connected pen with isFromPoiSearch true shows the finish dialog.
                        // Without it, nothing further happens here.
                        runOnUiThread {
                            val json = Gson().fromJson(session.address, PoiJson::class.java)
                            showRecordFinishDialog(session.title, true, json)
                        }
                    }
                } else if (isFromPoiSearch) {
                    // Phone recordings follow the same finish-dialog rule.
                    runOnUiThread {
                        val json = Gson().fromJson(session.address, PoiJson::class.java)
                        showRecordFinishDialog(session.title, true, json)
                    }
                }
            }
        }
    }

    /**
     * Formats a time in two modes. With isShowMs the input is milliseconds: 83450 gives
     * "01:23.45", and 3723456 gives "01:02:03", because hundredths are dropped once hours appear.
     * Without it the input is seconds: 75 gives "01:15" and 3725 gives "1:02:05".
     */
    private fun formatTime(ms: Long, isShowMs: Boolean = false): String {
        if (isShowMs) {
            // The remainder within the second is reduced to hundredths. A negative input gives
            // "00".
            var milliseconds = ms % 1000 / 10
            val milliPrefix = when {
                milliseconds < 0 -> "00"
                milliseconds < 10 -> "0$milliseconds"
                else -> "$milliseconds"
            }
            // milliseconds is reused here to hold whole seconds.
            milliseconds = (ms / 1000)
            var seconds = milliseconds % 60
            val second = seconds
            var minutes = milliseconds / 60
            val minute = minutes % 60
            val hour = minutes / 60

            val secondPrefix = if (second < 10) "0$second" else "$second"
            val minutePrefix = if (minute < 10) "0$minute" else "$minute"
            val hourPrefix = if (hour < 10) "0$hour" else "$hour"

            // Hours are zero-padded in this mode, and the fraction only appears when hour is 0.
            return if (hour == 0L) "$minutePrefix:$secondPrefix.$milliPrefix" else "$hourPrefix:$minutePrefix:$secondPrefix"
        } else {
            // In this mode the argument is already seconds. Hours appear without padding, and only
            // when they are above zero.
            var seconds = ms
            seconds %= 60
            val second = seconds
            var minutes = ms / 60
            val minute = minutes % 60
            val hour = minutes / 60

            val secondPrefix = if (second < 10) "0$second" else "$second"
            val minutePrefix = if (minute < 10) "0$minute" else "$minute"

            val hourPrefix = if (hour > 0) "$hour:" else ""
            return "$hourPrefix$minutePrefix:$secondPrefix"
        }
    }

    /**
     * Groups sentences into display paragraphs. With deviceId "0000" each sentence is its own
     * paragraph. Otherwise Shorthand sessions merge neighbors by speaker or by time and file, and
     * Simultaneous sessions keep one sentence per paragraph along with its foreign text.
     */
    private fun buildParagraphs(sentences: List<Sentence>?): ArrayList<Paragraph> {
        val paragraphs = ArrayList<Paragraph>()
        // A null list gives an empty result and leaves scrollOffset unchanged.
        if (sentences == null) return paragraphs
        scrollOffset = 0

        // The comparison is on the literal string "0000".
        val shouldSeparateByDevice = session.deviceId == "0000"

        val targetCount = PARAGRAPH_MAX_SIZE

        if (shouldSeparateByDevice) {
            sentences.forEach {
                scrollOffset += it.content.length
                val paragraph = Paragraph(it.startAt.toInt(), it.endAt.toInt())
                paragraph.sentences.add(it)
                paragraph.content += it.content
                paragraph.size = paragraph.content.length
                paragraphs.add(paragraph)
            }
        } else {
            // currPar starts as a detached Paragraph(-100, -100), and it is never added while its
            // startAt stays negative.
            var currPar = Paragraph(-100, -100)
            // Speaker grouping applies when a record exists and its currentSpeaker is not 1.
            val recordSpeaker = currentRecord?.run { 1 != currentSpeaker } ?: false
            var prevTag = -1
            // prevFileId starts at 0, and prevTag starts at -1.
            var prevFileId = 0
            sentences.forEach {
                var startNewSegment = false
                scrollOffset += it.content.length
                if (session.type == SessionType.Shorthand) {
                    // needBreak is true when appending would push the paragraph past 150
                    // characters.
                    val needBreak = currPar.size + it.content.length > targetCount
                    // By speaker, a sentence joins only with the same non-negative tag and room
                    // left. A previous tag of -1 always starts a new paragraph.
                    if (recordSpeaker) {
                        startNewSegment = !(prevTag == it.tag && !needBreak && (-1 != prevTag))
                    } else {
                        // By time, a sentence joins only if it starts at most 2000 ms after the
                        // paragraph's end, in the same file, with room left. For example, a
                        // paragraph ending at 10000 with 140 characters takes an 8-character
                        // sentence from 11500 (148 characters), but a later 5-character sentence
                        // (153) opens a new one.
                        startNewSegment = !((it.startAt - currPar.endAt) <= PARAGRAPH_MAX_GAP && it.fileId == prevFileId && !needBreak)
                    }
                    if (startNewSegment) {
                        prevFileId = it.fileId
                        prevTag = it.tag
                        currPar = Paragraph(it.startAt.toInt(), it.endAt.toInt())
                        if (recordSpeaker) {
                            currPar.tag = it.tag
                            // speakerNames is a comma-separated list indexed by tag − 1, so tag 2
                            // reads the second name.
                            val speakerNames: List<String>? = currentRecord?.speakerNames?.split(",")

                            if (it.tag > 0 && !speakerNames.isNullOrEmpty()) {
                                try {
                                    // An index past the list throws. The catch below then resets
                                    // the sentence's tag to 0.
                                    val speaker = speakerNames[it.tag - 1]
                                    currPar.speakerName = speaker
                                } catch (e: Exception) {
                                    // The sentence object itself is changed, so the new tag
                                    // persists in the caller's list.
                                    it.tag = 0
                                }
                            }
                        }
                        currPar.sentences.add(it)
                        currPar.content += it.content
                        currPar.size = currPar.content.length
                        paragraphs.add(currPar)
                    } else {
                        currPar.sentences.add(it)
                        currPar.content += it.content
                        currPar.size = currPar.content.length
                        currPar.endAt = it.endAt.toInt()
                    }
                } else if (session.type == SessionType.Simultaneous) {
                    // Simultaneous paragraphs also carry contentForeign but never set size.
                    prevFileId = it.fileId
                    val paragraph = Paragraph(it.startAt.toInt(), it.endAt.toInt())
                    paragraph.sentences.add(it)
                    paragraph.content += it.content
                    paragraph.contentForeign += it.contentForeign
                    paragraphs.add(paragraph)
                }
            }

            //Add last paragraph
            if (currPar.startAt >= 0 && !paragraphs.contains(currPar)) {
                // currPar is added to the list when created, so the contains check keeps it from
                // being added twice.
                paragraphs.add(currPar)
            }

        }


        return paragraphs
    }


    /**
     * Only Music recordings use this. The waveform is rebuilt from resized mark points when the
     * position has moved at least 500 past the last rebuild, stored in fontSize. With fontSize
     * 1000, a position of 1300 is skipped and 1500 rebuilds and stores 1500. Positions that move
     * backwards are skipped.
     */
    private fun updateWaveform(curr: Int?) {
        if (session.recordType == RecordType.Music && curr != null) {
            //相差500以上才重新渲染
            if (curr - fontSize < 500) return
            // The resized list replaces the waveform's data, and its length becomes the cursor
            // position.
            val markPoints = viewModel.resizeMarkPoints(curr)
            val audioWaveView = findViewById<SimpleWaveform>(R.id.audio_wave)
            audioWaveView.dataList = markPoints
            audioWaveView.setCurrentNum(markPoints.size)
            fontSize = curr
        }
    }

    /**
     * Handles POI search results and language selection. Every result is then also forwarded to
     * the application's share handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logDebug(this, "requestCode=$requestCode, resultCode=$resultCode")
        if (requestCode == poiRequestCode) {
            if (data != null) {
                // The POI extra is required. If it is missing, poi!! below throws.
                val poi: String? = data.getStringExtra("POI_SEARCH")
                val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
                val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
                val address = data.getStringExtra("POI_ADDRESS") ?: ""

                // The coordinates default to 0.0 when absent.
                var json: PoiJson? = PoiJson(poi!!, longitude, latitude, address)

                // An empty name keeps the place that was stored when the search opened. The
                // literal "NULL" clears the place.
                if (poi.isEmpty()) json?.name = currentText
                else if (poi == "NULL") {
                    json = null
                }

                // Any POI that still has no name is treated as no POI.
                if (json?.name.isNullOrEmpty()) {
                    json = null
                }
                logDebug(this, "GO_TO_POISEARCH $poi - $longitude - $latitude")
                // Reopens the dialog the user came from. A title typed before the search wins over
                // the session title.
                when (dialogType) {
                    0 -> showEditTitleDialog(if (currentTitle.isEmpty()) session.title else currentTitle, json)
                    1 -> showRecordStopDialog(if (currentTitle.isEmpty()) session.title else currentTitle, json)
                }
            }
        } else if (3876 == requestCode) {
            // The language is applied only on RESULT_OK with data. A missing "result_key_language"
            // extra makes language!! throw.
            if (Activity.RESULT_OK == resultCode && data != null) {
                val language: Language? = data.getParcelableExtra("result_key_language")

                // The language code is saved globally first, so resolveLanguage returns it for
                // later recordings and resumes.
                UserManager.getInstance().languageCode = language!!.code

                findViewById<TextView>(R.id.tv_shorthand_language).text = language.name

                viewModel.setLanguage(language.code)

                adapter.setLanguage(language)

                val params = HashMap<String, String>()
                params["language"] = language.code
                PingbackManager.getInstance(this@LongRecordingActivity).pingPageWithParams(Page.tr_record_shorthand, Tag.M_DJYYQHAN, params)
            }
        }
        // Runs for every request code and result, including cancelled ones.
        App.instance?.onShareActivityResult(requestCode, resultCode, data, ShareCallback(this))
    }

    /**
     * Asks for location and storage permissions through RxPermissions. The result is only logged.
     */
    private fun requestPermissions() {
        val rxPermissions = com.tbruyelle.rxpermissions2.RxPermissions(this)
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(io.reactivex.functions.Consumer<Boolean> { granted ->
            logDebug(this, "request result = $granted")
            // A denial is logged and not acted on.
            if (!granted) {
                logDebug(this, "ble转传功能需要定位权限,否则可能扫描不到设备")
            }
        })
    }

    /**
     * Applies the confirmed title and place. Each change goes to the view model on a background
     * thread, and the adapter is refreshed from the UI thread.
     */
    private fun updateSession(input: String, poiJson: PoiJson?) {
        val oldTitle = session.title
        // An unchanged title skips the rename, the preference write and the title refresh.
        if (oldTitle != input) {
            session.title = input
            // After the first change, later dialogs prefill the title instead of showing it as a
            // hint, and the preference keeps this across launches until a new recording resets it.
            isDialogShowing = true
            sp.edit().putBoolean("key_title_modified", true).apply()
            ThreadUtil.runInBackground {
                viewModel.renameSession(session, {
                    runOnUiThread { setupTitle() }
                }, {
                    runOnUiThread {
                        ToastUtil.showLong(this, it)
                    }
                })
            }
            // The title is shown right away and refreshed again when the rename succeeds. Failures
            // show the error text as a long toast.
            setupTitle()
            adapter.setSession(session)
        }

        // The address is written whenever the new name differs from currentText, which includes
        // clearing a place that existed before.
        if (poiJson?.name != currentText) {
            ThreadUtil.runInBackground {
                viewModel.updateAddress(session, poiJson) { address ->
                    session.address = address
                    runOnUiThread {
                        adapter.setSession(session)
                    }
                }
            }
        }
    }

    private var poiListener: RecordInfoDialog.ConfirmListener? = null



    ///////////////////////////////////////////////////////////////////////////
    // private方法
    ///////////////////////////////////////////////////////////////////////////

    private fun navigateAfterFinish() {
        // 跳转详情
        findViewById<TextView>(R.id.tv_finish).postDelayed({
            // Waits one second, then fetches the session. It opens the next screen only for Finish
            // or Synchronized status, and finishes either way.
            viewModel.fetchSession { session ->
                logVerbose("getSessionFirst session ======$session")
                // Music recordings go to HomeActivity's tab 0. Every other type opens
                // ShorthandDetailActivity with the fetched session.
                if (session.syncStatus == SyncStatus.Finish || session.syncStatus == SyncStatus.Synchronized) {
                    //如果是歌曲记录则不跳转到详情，跳转到Home
                    if (session.recordType == RecordType.Music) { //歌曲识别
                        startActivity(HomeActivity.createIntentWithTab(this, 0))
                    } else {
                        startActivity(ShorthandDetailActivity.createIntent(this, session))
                    }
                }
                // finish runs whether or not a screen was opened.
                finish()
            }
        }, 1000)
    }

    /**
     * Opens the title and place editor from the edit icon or after a POI search. Saving goes to
     * updateSession with the given POI, and cancelling drops any pending typed title.
     */
    private fun showEditTitleDialog(title: String, poi: PoiJson?) {
        logDebug("show showEditTitleDialog dialog")
        val confirmListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                dialog.dismiss()
                updateSession(inputText, poi)
            }
        }
        val cancelListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                currentTitle = ""
                dialog.dismiss()
            }
        }
        // Once the title has been modified, the given title is editable text. Before that, the
        // session title is shown as a hint. Titles are limited to 20 characters in both cases.
        if (isDialogShowing) {
            RecordInfoDialog.Builder(this)
                    .setEditTitleWithMaxLength(title, 20)
                    .setPositiveButton(getString(R.string.save_edit), confirmListener)
                    .setNegativeButton(getString(R.string.cancel), cancelListener)
                    .setPoiListener(recordInfoListener, LocaleUtil.currentLocale() == Locale.CHINA)
                    .setPoiText(poi?.name ?: "")
                    .setCancelable(false)
                    .create()
                    .show()
        } else {
            // The place row's listener opens POI search, and the boolean passed to setPoiListener
            // is true only under Locale.CHINA.
            RecordInfoDialog.Builder(this)
                    .setEditTitleWithMaxLength(session.title, 20)
                    .setPositiveButton(getString(R.string.save_edit), confirmListener)
                    .setNegativeButton(getString(R.string.cancel), cancelListener)
                    .setPoiListener(recordInfoListener, LocaleUtil.currentLocale() == Locale.CHINA)
                    .setPoiText(poi?.name ?: "")
                    .setCancelable(false)
                    .setInputAsHint()
                    .create()
                    .show()
        }

        // Set after show so a POI search started from this dialog returns to it.
        dialogType = 0
    }

    /** 停止录音后弹出的弹窗 */
    private fun showRecordStopDialog(title: String, poi: PoiJson?) {
        // Asks for a title and place when recording ends. Saving stops capture and navigates.
        // "Continue" restarts recording with the current language.
        logDebug( "show showRecordStopDialog dialog")
        val confirmListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                dialog.dismiss()
                updateSession(inputText, poi)
                // autoScroll is cleared before stopCapture so the resulting state-3 save skips the
                // finish dialog, because navigateAfterFinish already handles leaving.
                autoScroll = false
                viewModel.stopCapture()
                navigateAfterFinish()
            }
        }
        // Continuing calls startRecord, not resumeRecording, with the resolved language and the
        // session's record type.
        val cancelListener = object : RecordInfoDialog.ConfirmListener {
            override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                //continue record
                dialog.dismiss()
                viewModel.startRecord(resolveLanguage().code, session.recordType)
            }
        }
        RecordInfoDialog.Builder(this)
                .setEditTitleWithMaxLength(title, 20)
                .setPositiveButton(getString(R.string.save_record), confirmListener)
                .setNegativeButton(getString(R.string.continue_record), cancelListener)
                .setPoiListener(recordInfoListener, LocaleUtil.currentLocale() == Locale.CHINA)
                .setPoiText(poi?.name ?: "")
                .setCancelable(false)
                .apply {
                    // The same hint rule as the edit dialog applies: the title is a hint until it
                    // has been modified once.
                    if (isDialogShowing.not()) setInputAsHint()
                }
                .create()
                .show()
        // Set to 1 so onActivityResult reopens this dialog after a POI search.
        dialogType = 1
    }

    /**
     * Shows a non-cancellable "recording finished" notice whose single button leads to
     * navigateAfterFinish.
     */
    private fun showRecordFinishDialog(title: String, isEdit: Boolean, poi: PoiJson?) {
        logDebug( "show showRecordFinishDialog dialog")
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.recording_finished))
                .setKnowButton(getString(R.string.know), object : CommonDialog.ButtonClickListener {
                    // This is the only button. It dismisses the dialog and starts navigateAfterFinish.
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        navigateAfterFinish()
                    }
                })
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Builds the default title. Phone recordings use a formatted date plus a phone suffix. Other
     * recordings combine a date and the record type's display name, ordered for the locale.
     */
    private fun buildRecordTitle(type: RecordType): String {
        val recordingInfo = RecordingManager.getRecordingInfo()
        // A null recording info counts as a non-phone source.
        if (recordingInfo?.sourceType == AbstractRecordingHandler.SourceType.Phone) {
            return "${TimeUtils.formatDate(System.currentTimeMillis())}${App.currentApplication()!!.getString(R.string.phone_record_pre)}"
        }
        val date = SimpleDateFormat(TimeUtils.getString(if (LocaleUtil.currentLocale() == Locale.CHINA) R.string.format_date_no_year else R.string.format_date), Locale.getDefault())
                .format(Date(System.currentTimeMillis()))
        val value = RecordType.getDisplayName(type)

        val tempTitle = "$date${TimeUtils.getString(R.string.of)}$value"
        // Outside Locale.CHINA the title reads as the type name, the "on" string, then the date.
        // Under Locale.CHINA it is the date, the "of" string, then the type name, using the
        // no-year date format.
        return if (LocaleUtil.currentLocale() != Locale.CHINA) {
            value + " " + getString(R.string.on) + " " + date
        } else {
            tempTitle
        }
    }

    /**
     * 注册网络变化广播接收器
     */
    private fun registerNetReceiver() {
        val filter = IntentFilter()
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION)     // 只有持有相同的action的接受者才能接收此广播
        // Registered in onCreate and removed in onDestroy.
        registerReceiver(networkChangeReceiver, filter)
    }

    private fun unregisterNetReceiver() {
        unregisterReceiver(networkChangeReceiver)
    }

    /** 数据加载失败，提示升级应用 */
    private fun showUpdateAppDialog() {
        // Both choices finish the activity. Only the upgrade choice returns RESULT_OK with
        // IS_NEED_UPDATE_APP set to true.
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.data_loading_fail))
                .setContent(getString(R.string.data_need_udpate_app))
                .setNegativeButton(getString(R.string.to_do_later), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        finish()
                    }
                })
                .setPositiveButton(getString(R.string.app_upgrade), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        setResult(RESULT_OK, Intent().putExtra("IS_NEED_UPDATE_APP", true))
                        finish()
                    }
                })
                .setCancelable(false)
                .create()
                .show()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 覆写的Android api
    ///////////////////////////////////////////////////////////////////////////

    override fun onResume() {
        super.onResume()
        val map = HashMap<String, String>()
        // Only Shorthand sessions send the page pingback, with is_realtime set to "1".
        if (session.type == SessionType.Shorthand) {
            map["is_realtime"] = "1"
            PingbackManager.getInstance(this).pingWithParams(Page.tr_record_shorthand.name, Tag.record_detail_page.name, map)
        }
    }

    override fun onStop() {
        super.onStop()
        // Recording is stopped every time the activity leaves the foreground, not only on exit.
        viewModel.stopRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the alert observers and the network receiver, and stops any running
        // sound-detection animation.
        removeVoiceAlertObserver()
        unregisterNetReceiver()
        findViewById<LottieAnimationView>(R.id.rec_sound_detect).cancelAnimation()
    }

    ///////////////////////////////////////////////////////////////////////////
    // 静态内部类
    ///////////////////////////////////////////////////////////////////////////

    companion object IntentFactory {
        /**
         * Upper limit on a paragraph's character count when merging sentences.
         */
        private const val PARAGRAPH_MAX_SIZE = 150
        /**
         * Largest gap, compared against sentence times, that still lets a sentence join the
         * previous paragraph.
         */
        private const val PARAGRAPH_MAX_GAP = 2000

        /**
         * Builds the intent for resuming an existing session. Because key_intent_start_new is
         * false, onCreate does not call startRecord and keeps the title-modified flag.
         */
        fun buildSessionIntent(context: Context, sessionId: Int,
                               startTime: Int, recordType: RecordType): Intent {
            return Intent(context, LongRecordingActivity::class.java)
                    .apply {
                        putExtra("sessionId", sessionId)
                        putExtra("duration", startTime)
                        putExtra("recordType", recordType.name)
                        // The startTime value is read as the "duration" extra in onCreate.
                        putExtra("key_intent_start_new", false)
                    }
        }

        /**
         * Builds the intent for a new recording. onCreate builds the session, resets the title
         * flag and starts recording in the resolved language.
         */
        fun buildNewIntent(context: Context, type: RecordType): Intent =
                Intent(context, LongRecordingActivity::class.java)
                        .apply {
                            putExtra("recordType", type.name)
                            putExtra("recordType", type.name)
                            putExtra("key_intent_start_new", true)
                        }
    }

    /**
     * Shows a custom-layout toast 223dp below the screen center. It is created as LENGTH_LONG and
     * cancelled after the given number of milliseconds; callers here pass 3000.
     */
    private fun showToast(content: String, duration: Int) {

        // Empty or null text returns without showing anything.
        if (TextUtils.isEmpty(content)) return
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.toast_voice_abnormal, null)
        val toastText = layout.findViewById<TextView>(R.id.toast_text)
        toastText.text = content
        val toast = Toast(this)
        toast.setGravity(Gravity.CENTER, 0, dip2px(this, 223f))
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
        // The cancellation uses the field handler, and removing it would leave the toast on screen
        // for the full long duration.
        handler.postDelayed({ toast.cancel() }, duration.toLong())
    }
}
