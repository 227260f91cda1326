package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.google.gson.Gson
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandDetailAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.activity_shorthand.*
import java.util.LinkedList
import java.util.Locale

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {

    lateinit var viewModel: ShorthandViewModel

    lateinit var homeViewModel: HomeViewModel

    private lateinit var session: Session

    lateinit var shorthandType: ShorthandType

    enum class ShorthandType {
        NEW,
        DETAIL
    }

    private lateinit var mList: MutableList<ShorthandLanguageDialog.LanguageItem>

    private var durationSeconds: Int = 0

    private var pageCount: Int = 0

    private var continuing = false

    private lateinit var animation: Animation

    /**
     * Mark positions from viewModel.markList, forwarded to the visible wave view.
     */
    private var selectedPositions: List<Int> = ArrayList()

    private var syncing = false

    companion object Launcher {

        /**
         * The intent always opens DETAIL mode. percent is read back into pageCount; sessionId,
         * recordType and duration are left to their defaults.
         */
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            intent.run {
                putExtra("SESSION", session)
                putExtra("PERCENT", percent)
                putExtra("ShorthandType", ShorthandType.DETAIL.name)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logDebug("onCreate")
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_shorthand)
        this@ShorthandActivity.setStatusBar(-1, "light")
        observeViewModel()
        observeToastMessages()
        val strShorthandType = intent.getStringExtra("ShorthandType")
        if (strShorthandType == null) {
            toast(getString(R.string.shorthand_type_empty))
            logError("shorthandType == null")
            finish()
        } else {
            // valueOf throws IllegalArgumentException for any name that is not exactly NEW or
            // DETAIL.
            shorthandType = ShorthandType.valueOf(strShorthandType)
        }
        val recordType = RecordType.fromString(intent.getStringExtra("recordType"))

        val sessionArg: Session? = intent.getParcelableExtra("SESSION")

        val sessionId = intent.getIntExtra("sessionId", 0)
        this@ShorthandActivity.pageCount = intent.getIntExtra("PERCENT", 0)

        // Without a parcelled session, a fresh Shorthand session is built in Recording state. Its
        // id comes from the "sessionId" extra (0 when absent). poi stays empty unless the locale
        // is China and the app holds POI data.
        session = if (sessionArg == null) {
            val userId = TeemoService.getInstance().coreManager.recordStatus.userId
            var poi = ""
            if (LocaleUtil.currentLocale() == Locale.CHINA) {
                App.getApp()?.let {
                    if (it.poiJson != null) poi = Gson().toJson(App.getApp()?.poiJson)
                }
            }

            val deviceSn = StickManager.getInstance().deviceHelper.deviceSn
            Session(userId, sessionId, deviceSn, SessionType.Shorthand, buildDefaultTitle(recordType), "",
                    System.currentTimeMillis(), SyncStatus.Recording, FrontStatus.Created, RecognizeStatus.Created, 1,
                    poi = poi, lastModify = System.currentTimeMillis(), recordType = recordType)
        } else {
            sessionArg
        }
        this@ShorthandActivity.durationSeconds = intent.getIntExtra("duration", 0)
        viewModel = ViewModelProviders.of(this).get(ShorthandViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // Loading starts 500 ms later on the listener handler, with offset 0.
        listener.postDelayed({
            viewModel.loadSession(session, 0)
        }, 500)

        mList = ArrayList()
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_mandarin), true))
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_en), false))
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate)

        applyShorthandType(shorthandType)
        viewModel.bindSession(shorthandType, session, object : WaveListener {
            override fun onWaveChanged(sessionId: Int, ampList: LinkedList<Int>, currentPlayIndex: Int) {
                // Wave updates are accepted while recording, or when they belong to this session's
                // remote id. During recording, the first update carrying a different id adopts
                // that id as remoteId, so a new session created with id 0 is linked to the
                // recording's id.
                if (session.syncStatus == SyncStatus.Recording || sessionId == session.remoteId) {
                    if (sessionId != session.remoteId) {
                        logDebug("update sessionId ${sessionId} - ${session.remoteId} ")
                        session.remoteId = sessionId
                        // The adapter is notified on the UI thread because this callback is
                        // wrapped in runOnUiThread wherever it touches views.
                        runOnUiThread {
                            adapter.notifyDataSetChanged()
                        }
                    }
                    audio_wave.setDataList(ampList)
                    audio_wave.setCurrentNum(currentPlayIndex)

                    runOnUiThread {
                        // The placeholder wave is hidden as soon as real amplitude data arrives.
                        iv_fakewave.hide()
                    }

                }
            }
        }) { list, waves ->
            syncing = true
            viewModel.loadRecord { record ->

                record?.let {
                    this@ShorthandActivity.record = record
                }

                runOnUiThread {
                    // A missing record counts as speaker 1, so the speaker button is selected only
                    // for a speaker other than 1.
                    iv_bottom_speaker.isSelected = (this@ShorthandActivity.record?.currentSpeaker ?: 1) != 1
                    iv_bottom_smooth.isSelected = this@ShorthandActivity.record?.smooth == 1

                    // The paragraph list is rebuilt from scratch on every load, and each paragraph
                    // takes the stored font size.
                    this@ShorthandActivity.paragraphs.clear()
                    this@ShorthandActivity.paragraphs.addAll(convertParagraphs(list))
                    this@ShorthandActivity.paragraphs.forEach {
                        logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                        it.sentences.forEach {
                            logDebug("---- [${it.startAt},${it.endAt}] ${it.content}")
                        }
                        it.fontSize = UserManager.getInstance().fontSize
                    }
                    adapter.updateData(this@ShorthandActivity.paragraphs, isStarted())
                    adapter.notifyDataSetChanged()

                    logDebug("init waves.size=${waves.size}")

                    if (shorthandType == ShorthandType.DETAIL) {
                        audio_wave_detail.setDataList(waves)
                        audio_wave_detail.setTotalNum(waves.size)
                        audio_wave_detail.refresh()
                        // Duration is in milliseconds and shown in whole seconds; 125400 ms
                        // becomes 125. A null duration shows as 0.
                        header_tv_title.text = formatTime((session.duration ?: 0) / 1000L)
                    } else {
                        audio_wave.setDataList(waves)
                        audio_wave.setCurrentNum(waves.size)
                        audio_wave.refresh()
                        header_tv_title.text = formatTime((session.duration ?: 0) / 1000L)
                        // In NEW mode the subtitles jump to the last item so the latest text stays
                        // visible.
                        rv_subtitle.run {
                            if (layoutManager != null) {
                                stopScroll()
                                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(this@ShorthandActivity.adapter.itemCount.minus(1), 0)
                            }
                        }
                    }

                }
            }
        }

        // remoteId 0 means no remote id has been assigned yet, which marks this as a continuing
        // recording.
        if (session.remoteId == 0) {
            continuing = true
        }

        viewModel.detailWaves.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                audio_wave_detail.setDataList(it)
                audio_wave_detail.setTotalNum(it.size)
                audio_wave_detail.refresh()
                header_tv_title.text = formatTime((session.duration ?: 0) / 1000L)
            }
        })

        viewModel.reloadEvent.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                viewModel.loadSentences { list, record, session ->
                    record?.let {
                        this@ShorthandActivity.record = record
                    }
                    // The refreshed session replaces the current one before it is handed to the
                    // adapter.
                    session?.let { this@ShorthandActivity.session = it }
                    runOnUiThread {
                        applyShorthandType(shorthandType)
                        iv_bottom_speaker.isSelected = (record?.currentSpeaker ?: 1) != 1
                        iv_bottom_smooth.isSelected = record?.smooth == 1
                        // Posting null clears any pending status message once the reload is
                        // applied.
                        viewModel.statusMessage.postValue(null)
                        this@ShorthandActivity.paragraphs.clear()
                        this@ShorthandActivity.paragraphs.addAll(convertParagraphs(list))
                        this@ShorthandActivity.paragraphs.forEach {
                            logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                            it.sentences.forEach {
                                logDebug("---- [${it.startAt},${it.endAt}] ${it.content} ${it.tag}")
                            }
                            it.fontSize = UserManager.getInstance().fontSize
                        }
                        adapter.updateSession(this@ShorthandActivity.session)
                        adapter.updateData(this@ShorthandActivity.paragraphs, isStarted())
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })

        viewModel.loadedSessionId.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                // The loading dialog is closed only when the loaded id matches this session's
                // remoteId.
                if (it == session.remoteId && loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        })

        viewModel.markList.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                this@ShorthandActivity.selectedPositions = it
                // Marks go to whichever wave view is currently shown: the live wave or the detail
                // wave.
                if (audio_wave.isShown) {
                    audio_wave.setMarkList(selectedPositions)
                    audio_wave.refreshMarks()
                } else {
                    audio_wave_detail.setMarkList(selectedPositions)
                    audio_wave_detail.refresh()
                }

            }
        })

        observeTimer()
        observeViewModelState()


        // NEW mode follows live transcription; DETAIL mode only syncs the record's smooth setting.
        if (shorthandType == ShorthandType.NEW) {
            observeTranscribing()
            initNewShorthand()
        } else if (shorthandType == ShorthandType.DETAIL) {
            syncRecordSmooth()
        }
        observePosition()
        observePlayCompletion()
        observePlayState()
        observePartialResult()
        observeRecognizeResult()
        observeDeviceState()
        observeDeviceDisconnect()
        observeErrorCode()
        viewModel.fontSize.observe(this, android.arch.lifecycle.Observer {
            // The new size is stored globally first, so paragraphs built later pick it up too.
            UserManager.getInstance().fontSize = it!!
            paragraphs.forEach { paragraph ->
                paragraph.fontSize = it
            }
            // Only the detail adapter is redrawn, and only when there are paragraphs to resize.
            if (adapter is ShorthandDetailAdapter) {
                if (paragraphs.size != 0) {
                    (adapter as ShorthandDetailAdapter).notifyDataSetChanged()
                }
            }
        })

        viewModel.updatedSessionId.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                // Only position 0 is rebound, and only for an update to this session's remoteId.
                if (session.remoteId == it && adapter is ShorthandDetailAdapter) {
                    (adapter as ShorthandDetailAdapter).setUpdated(true)
                    (adapter as ShorthandDetailAdapter).notifyItemChanged(0)
                }
            }
        })

    }

}
