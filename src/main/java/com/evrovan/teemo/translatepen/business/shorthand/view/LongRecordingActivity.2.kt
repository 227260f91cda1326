package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.ViewModelProviders
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.google.gson.Gson
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.LocationHelper
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.activity_long_recording.*
import java.util.LinkedList
import java.util.Locale

class LongRecordingActivity : BaseActivity() {

    private val sp: SharedPreferences by lazy { PreferenceManager.getDefaultSharedPreferences(App.getApp()) }

    lateinit var viewModel: LongRecordingViewModel

    lateinit var homeViewModel: HomeViewModel

    private lateinit var session: Session

    private var currentRecord: Record? = null

    private lateinit var mList: MutableList<ShorthandLanguageDialog.LanguageItem>

    private var duration: Int = 0

    private var minItems: Int = 0

    private var isRemoteUnsynced: Boolean = false

    private lateinit var animation: Animation

    private var isDialogShowing: Boolean = false

    private val handler = object : Handler() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        logDebug("onCreate")
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_long_recording)
        setStatusBar(-1, "light")
        requestPermissions()
        registerNetReceiver()

        val recordType = RecordType.from(intent.getStringExtra("recordType"))

        val sessionEntity = intent.getParcelableExtra<Session>("SESSION")
        val sessionId = intent.getIntExtra("sessionId", 0)
        minItems = intent.getIntExtra("PERCENT", 0)
        if (sessionEntity != null) {
            session = sessionEntity
        } else {
            val userId = TeemoService.getInstance().getProxy().user.loginId
            // Location data is attached only under the China locale and when a cached POI exists.
            // Otherwise extObj is an empty string.
            val poiJson = if (LocaleUtil.getCurrentLocale() == Locale.CHINA && App.getApp()?.poiJson != null) {
                Gson().toJson(App.getApp()?.poiJson)
            } else {
                ""
            }
            val stickMac = StickManager.getInstance().getMostRecentlyPairedStick().date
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
                extObj = poiJson,
                editAt = System.currentTimeMillis(),
                recordType = recordType)
        }

        duration = intent.getIntExtra("duration", 0)
        viewModel = ViewModelProviders.of(this).get(LongRecordingViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // The Handler is bound to the main looper, so this runs on the main thread 500 ms after
        // creation.
        handler.postDelayed({
            viewModel.setSessionStatus(session, 0)
        }, 500)
        mList = mutableListOf()
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_mandarin), true))
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_en), false))
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate)
        if (intent.getBooleanExtra("key_intent_start_new", true)) {
            sp.edit().putBoolean("key_title_modified", false).apply()
        }
        isDialogShowing = sp.getBoolean("key_title_modified", false)
        initViews()
        setupTitle()
        // If no recording handler exists, the activity finishes and onCreate returns here. None of
        // the observers below are registered in that case.
        viewModel.streaming(RecordingManager.handler ?: return finish(), resolveLanguage().handlerType, session, object : AbstractRecordingHandler.ResultListener {
            override fun onResultReady(sessionId: Int, ampList: LinkedList<Int>, currentNum: Int) {
                // The handler may report a server id different from the local one. The session
                // adopts it, and the list is redrawn on the UI thread so items that depend on
                // remoteId pick it up.
                if (sessionId != session.remoteId) {
                    logDebug("update sessionId $sessionId - ${session.remoteId} ")
                    session.remoteId = sessionId
                    runOnUiThread {
                        adapter.notifyDataSetChanged()
                        refresh()
                    }
                }
                // Music sessions show no live waveform, so amplitude data is ignored for them.
                if (session.recordType == RecordType.Music) {
                    return
                }
                if (session.syncStatus == SyncStatus.Recording || sessionId == session.remoteId) {
                    audio_wave.dataList = ampList
                    audio_wave.setCurrentNum(currentNum)
                    runOnUiThread {
                        iv_fakewave.hide()
                    }
                }
            }
        }) { sentences, wave ->
            setNetworkAvailable(true)
            viewModel.fetchRecord { record ->
                record?.let {
                    setRecord(it)
                }
                runOnUiThread {
                    // A record with no current speaker counts as speaker 1, which leaves the
                    // button unselected.
                    iv_bottom_speaker.isSelected = (currentRecord?.currentSpeaker ?: 1) != 1
                    iv_bottom_smooth.isSelected = currentRecord?.smooth == 1
                    paragraphs.clear()
                    paragraphs.addAll(convertParagraphs(sentences))
                    paragraphs.forEach {
                        logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                        it.sentences.forEach {
                            logDebug("---- [${it.startAt},${it.endAt}] ${it.content}")
                        }
                        it.fontSize = UserManager.getInstance().frontSize
                    }
                    adapter.apply {
                        setParagraphs(paragraphs, isStopped)
                        notifyDataSetChanged()
                    }
                    refresh()

                    logDebug("init waves.size=${wave.size}")
                    if (session.recordType != RecordType.Music) {
                        audio_wave.dataList = wave
                        audio_wave.setCurrentNum(wave.size)
                    }
                    // The waveform is backed up whenever the source is not the phone, and that
                    // includes the case where recordingInfo is null.
                    if (AbstractRecordingHandler.SourceType.Phone != RecordingManager.recordingInfo?.sourceType)
                        audio_wave.backupData()
                    val current = session.duration ?: 0
                    header_tv_title.text = formatTime(current.toLong(), isStop = true)
                    onIndexChanged(current)
                    if (rv_subtitle.layoutManager != null) {
                        rv_subtitle.stopScroll()
                        val layoutManager = rv_subtitle.layoutManager as LinearLayoutManager
                        // Jumps to the last paragraph so the newest recognized text is in view.
                        layoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, 0)
                    }
                }
            }
        }
        // A remoteId of 0 means no server id has been assigned yet. This is checked only once,
        // right after streaming starts, so a later update from onResultReady does not change the
        // flag.
        if (session.remoteId == 0) {
            isRemoteUnsynced = true
        }
        StickManager.getInstance().abnormalCode.observe(this, android.arch.lifecycle.Observer<Int> { code ->
            code?.let {
                // Codes 0 and 1 show the normal content. Any other code shows its mapped abnormal
                // message, or the normal content if it has none. Music sessions show neither, and
                // the text stays up for 3000 ms.
                if (it == 0 || it == 1) {
                    if (session.recordType != RecordType.Music) {
                        handleTextAt(getContent(), 3000)
                    }
                } else {
                    if (session.recordType != RecordType.Music) {
                        handleTextAt(viewModel.abnormalMessages.get(it) ?: getContent(), 3000)
                    }
                }
            }
        })
        viewModel.seekPointsLiveData.observe(this, android.arch.lifecycle.Observer<LinkedList<Int>> {
            it?.let {
                audio_wave_detail.dataList = it
                audio_wave_detail.setTotalNum(it.size)
                audio_wave_detail.invalidateLater()
                val current = session.duration ?: 0
                // The duration is divided by 1000 here, so a duration of 65000 is formatted as 65.
                header_tv_title.text = formatTime(current / 1000L)
                onIndexChanged(current)
            }
        })
        viewModel.sessionIdLiveData.observe(this, android.arch.lifecycle.Observer<Int> { sessionId ->
            sessionId?.let {
                viewModel.localSession { sentences, record, session ->
                    record?.let {
                        setRecord(it)
                    }
                    session?.let {
                        setSession(it)
                    }
                    runOnUiThread {
                        iv_bottom_speaker.isSelected = (record?.currentSpeaker ?: 1) != 1
                        iv_bottom_smooth.isSelected = record?.smooth == 1
                        // Clears any pending message before the list is rebuilt from the local
                        // session.
                        viewModel.messageLiveData.postValue(null)
                        paragraphs.clear()
                        paragraphs.addAll(convertParagraphs(sentences))
                        paragraphs.forEach {
                            logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                            it.sentences.forEach {
                                logDebug("---- [${it.startAt},${it.endAt}] ${it.content} ${it.tag}")
                            }
                            it.fontSize = UserManager.getInstance().frontSize
                        }
                        // Inside this lambda the parameter named session hides the field, so the
                        // qualified name makes sure the adapter gets the activity's own session.
                        adapter.batch(this@LongRecordingActivity.session)
                        adapter.apply {
                            setParagraphs(paragraphs, isStopped)
                            notifyDataSetChanged()
                        }
                        refresh()
                    }
                }
            }
        })
        viewModel.markLiveData.observe(this, android.arch.lifecycle.Observer<List<Int>> {
            it?.let {
                indices = it
                // Marks go to whichever waveform is on screen: the live one while recording, the
                // detail one otherwise.
                if (audio_wave.isShown) {
                    audio_wave.setMarkList(indices)
                    audio_wave.invalidateView()
                } else {
                    audio_wave_detail.setMarkList(indices)
                    audio_wave_detail.invalidateLater()
                }
            }
        })
        observeToastMessages()
        observeRecordingEvents()
        observeRecordingState()
        observePosition()
        observePlaybackCompletion()
        observePlayStateAndError()
        observePartialResults()
        observeRecognizeResults()
        observeSessionState()
        observeDismissSignal()
        observeErrorCode()
        observeVoiceAbnormal()
        viewModel.sessionCountLiveData.observe(this, android.arch.lifecycle.Observer<Int> { count ->
            UserManager.getInstance().frontSize = count!!
            paragraphs.forEach {
                it.fontSize = count
            }
        })
        LocationHelper.getLocation(this, true)
        // 组合降噪录制倒计时
        viewModel.countDownTime.observe(this, android.arch.lifecycle.Observer<Long> {
            // A null countdown means the denoise countdown has ended, so the tip is hidden.
            if (it != null) {
                cl_rec_denoise_tip.show()
                denoise_countdown.text = it.toString()
            } else {
                cl_rec_denoise_tip.hide()
            }
        })
    }

}
