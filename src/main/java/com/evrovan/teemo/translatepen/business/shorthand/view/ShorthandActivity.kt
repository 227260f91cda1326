/*
 * Shows one shorthand session in two modes: NEW follows a live recording from the pen, and DETAIL
 * plays back and manages a stored session. onCreate reads the mode and the session from the
 * intent, or builds a fresh Session if none is passed. It then wires the ShorthandViewModel
 * through many LiveData observers and posts loadSession 500 ms later. setupLayoutForType chooses
 * views and adapter and runs again on every sessionChangedLive refresh, so the transcription bar
 * follows the session's transfer, storage and local status. Sentences are grouped into the shared
 * `paragraphs` list, which the adapter shows and playback highlights.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcelable
import android.view.animation.Animation
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.home.viewmodel.HomeViewModel
import com.evrovan.teemo.translatepen.business.share.PreviewActivity
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ParagraphActionListener
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.business.tag.LabelEditActivity
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ShareUtils
import java.lang.reflect.Type
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.AnimationUtils
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandDetailAdapter
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.manager.WaveListener
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import kotlinx.android.synthetic.main.activity_shorthand.*
import java.util.LinkedList
import java.util.Locale
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import android.arch.lifecycle.Observer
import com.evrovan.teemo.log.util.hasMp3OrImportFile
import com.evrovan.teemo.translatepen.hardware.wifi.SocketState
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.wifi.ServerSocketManager
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.util.ThreadUtil
import android.app.Dialog
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.Switch
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import android.animation.Animator
import com.evrovan.teemo.translatepen.bean.ShareData
import com.evrovan.teemo.translatepen.business.pay.LanguageSelectActivity
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.waveview.DragWaveform
import com.evrovan.waveview.SimpleWaveform
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.airbnb.lottie.LottieDrawable
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.pay.ActionHandledBrowserActivity
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import android.Manifest
import android.app.Activity
import android.text.TextUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evrovan.teemo.translatepen.business.pay.Language
import com.evrovan.teemo.translatepen.room.Sentence
import android.content.IntentFilter
import com.evrovan.teemo.translatepen.common.view.RecordInfoDialog
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Registered as the delete listener of the DeleteDialogFragment opened from the more menu.
 * onSessionDeleted reacts only when the whole session was deleted.
 */
class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {
    companion object Launcher {
        /**
         * Builds a DETAIL-mode intent. The session travels as a Parcelable under "SESSION". The
         * percent goes under "PERCENT", which onCreate stores in pageCount; pageCount is then
         * shown as the transferring percentage and seeds the progress counter in observeViewModel.
         */
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            intent.putExtra("SESSION", session as Parcelable)
            intent.putExtra("PERCENT", percent)
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }

        /**
         * Only forwards to createIntent with the same three arguments, so both names produce
         * identical intents.
         */
        fun newIntent(context: Context, session: Session, percent: Int = 0): Intent = createIntent(context, session, percent)

        /** Live (NEW) shorthand; a running session is reopened by its id and elapsed seconds. */
        fun startNewShorthand(context: Context, sessionId: Int = 0, duration: Int = 0): Intent =
                Intent(context, ShorthandActivity::class.java).putExtra("ShorthandType", ShorthandType.NEW.name)
                        .putExtra("sessionId", sessionId).putExtra("duration", duration)
    }

    /**
     * onCreate turns the "ShorthandType" extra back into this enum with valueOf. If the extra is
     * missing, the activity is finished. A name that matches no constant makes valueOf throw.
     */
    enum class ShorthandType {
        NEW,
        DETAIL
    }

    /**
     * Holds the title that was passed to showEditTitleDialog when the POI picker was opened from
     * it. The requestGoToPoiSearch result reopens the dialog with this title. Confirming a delete
     * clears it.
     */
    private var currentAddress: String = ""

    /**
     * Holds the name of the POI shown in the title dialog when the POI search was started. It is
     * used as the POI name when the search returns an empty name.
     */
    var defaultPoiName: String = ""

    /**
     * Holds the text typed into the title dialog before leaving for the POI search. While it is
     * non-empty, showEditTitleDialog pre-fills the field with it instead of the passed title.
     * Confirming a delete resets it to "".
     */
    private var lastLanguage: String? = null

    lateinit var viewModel: ShorthandViewModel

    lateinit var homeViewModel: HomeViewModel

    lateinit var loadingDialog: MaterialDialog

    private var title: String? = null

    /**
     * Total length of all sentence contents counted by the last buildParagraphs call. It is reset
     * to 0 at the start of each build and copied into session.wordcount just before the more
     * dialog receives the session.
     */
    private var charCount = 0

    private var isDownloading = false

    private var flagged = false

    private var animation: Animation? = null

    lateinit var shorthandType: ShorthandType

    private val colorNormal by lazy { resources.getColor(R.color.color_shorthand_normal) }

    private val colorHighlight by lazy { resources.getColor(R.color.color_shorthand_highlight) }

    private val colorError by lazy { resources.getColor(R.color.color_shorthand_error) }

    /**
     * The message code handled by `listener`. It is sent 1 s after the subtitle list stops
     * scrolling and clears isDeleting, so the auto-scroll in observePosition resumes.
     */
    private val messageRefresh: Int = 1

    /**
     * Main-looper handler. Besides the refresh message, it posts the delayed loadSession, the 10 s
     * slow-network reset and the payment-order toast, so all of these run on the UI thread.
     */
    private val listener = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                messageRefresh -> {
                    isDeleting = false
                }
            }
        }
    }

    /**
     * Export listener that shareParagraphs hands to shareWindow2. Without a network it only
     * toasts. PIC opens PreviewActivity with the session's remoteId and type name. Any other type
     * shows a loading dialog while viewModel.export runs. Both the success path (share chooser)
     * and the failure path (toast) dismiss that dialog.
     */
    private val callback = object : ExportListener {
        override fun onExport(type: ExportType) {
            if (!NetworkUtils.isNetworkAvailable()) {
                toast(this@ShorthandActivity, getString(R.string.network_error_repeat_export))
                return
            }

            if (type == ExportType.PIC) {
                val intent = PreviewActivity.buildIntent(this@ShorthandActivity, session.remoteId, session.type.name)
                startActivity(intent)
            } else {
                val loading = getLoadingDialog(this@ShorthandActivity, getString(R.string.loading_toast))
                loading.show()
                viewModel.export(type,
                        {
                            val intent = ShareUtils.createShareIntent(it, getString(R.string.export_file_to))
                            startActivity(intent)
                            loading.dismiss()
                        },
                        {
                            toast(this@ShorthandActivity, getString(R.string.export_failed))
                            loading.dismiss()
                        })
            }
        }
    }

    private var selectedPositions: List<Int> = ArrayList()

    /**
     * Menu handler passed to RecordMoreDialog. Each callback maps one menu action. onRelease opens
     * RecordDetailDialog. onStart opens the delete dialog for this session. getCurrentText gives
     * the current mp3 size. onResume opens POI search. onCancel opens the label editor.
     * getStayTime reports lastSyncTime.
     */
    private val itemListener = object : TimerController {
        // Hands this same listener to the detail dialog, so that dialog's actions come back
        // through these methods.
        override fun onRelease() {
            val dialog: RecordDetailDialog = RecordDetailDialog.newInstance()
            dialog.setOnRecordMoreSettingListener(this)
            RecordDetailDialog.attachSession(dialog, session)
            dialog.show(supportFragmentManager, RecordDetailDialog.getTag())
        }

        // The fragment reports back through onSessionDeleted, because this activity is set as its
        // listener.
        override fun onStart() {
            val fragment = DeleteDialogFragment.newInstance()
            fragment.setSelection(session, null)
            fragment.setOnDeleteDialogListener(this@ShorthandActivity)
            fragment.show(supportFragmentManager, "com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment")
        }

        // Formats the byte length of the current audio's mp3 file. It returns "" when the view
        // model has no current audio.
        override fun getCurrentText(): String {
            return viewModel.currentAudio?.let {
                FileUtils2.formatSize(it.mp3.length())
            } ?: ""
        }

        // Its result comes back under requestMoreToPoiSearch. onActivityResult then may update the
        // session's stored address.
        override fun onResume() {
            val intent = PoiSearchActivity.createIntent(this@ShorthandActivity, session.address)
            startActivityForResult(intent, requestMoreToPoiSearch)
        }

        override fun onCancel() {
            val type: Type = object : TypeToken<ArrayList<com.evrovan.teemo.translatepen.bean.Label>>() {}.type
            // The labels are stored as a JSON array of Label objects.
            val array: ArrayList<com.evrovan.teemo.translatepen.bean.Label>? = Gson().fromJson(session.labels, type)
            // Transferred sessions allow up to 10 labels, others up to 3
            val max = if (session.transferStatus == TransferStatus.Transferred) 10 else 3
            // The parsed label list may be null and is passed on as is. The result uses request
            // code 1001, the same value as requestEditSentence, so onActivityResult handles it in
            // that branch.
            val intent = LabelEditActivity.Launcher.createIntent(this@ShorthandActivity, array, 0, max)
            startActivityForResult(intent, 1001)
        }

        // Returns the "updateTime" value taken from the last sentence-edit result, or 0 if none
        // has arrived yet.
        override fun getStayTime(): Long {
            return lastSyncTime
        }
    }

    private val contentCallback: ((String) -> Unit) = { error ->
        runOnUiThread {
            toast(this@ShorthandActivity, getString(R.string.share_failed))
            logError(this@ShorthandActivity, error)
        }
    }

    lateinit var adapter: ShorthandAdapter

    /**
     * Shared paragraph list. It is rebuilt from scratch by the setup callback and by
     * sessionChangedLive, grows in observeRecognizeResult, and is edited in place by
     * onActivityResult. ShorthandDetailAdapter receives this same list object in its constructor.
     * Every mutation shown runs on the UI thread.
     */
    val paragraphs = ArrayList<Paragraph>()

    /**
     * Set once in onCreate. It is replaced whenever loadDetail returns a session. During
     * recording, onLevels can overwrite its remoteId.
     */
    lateinit var session: Session

    private val languageListener = object : ShorthandLanguageDialog.Marker {


    }

    private var autoSave = true

    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null

    /**
     * Latest Record for the session. It drives the speaker and smooth button states, speaker
     * grouping in buildParagraphs, and the initial smooth switch. The load callbacks only ever
     * replace it with non-null values.
     */
    private var record: Record? = null


    /**
     * Seconds from the "duration" extra. NEW mode shows them in the header until the timer
     * delivers a non-zero value.
     */
    private var durationSeconds = 0

    /**
     * Percentage from the "PERCENT" extra. It must be set before observeViewModel runs, because
     * that method copies it into its local shownProgress once.
     */
    private var pageCount = 0

    private var deleting = false

    private var continuing = false

    /**
     * Filled from the sentence editor's "updateTime" extra and read back through getStayTime.
     */
    private var lastSyncTime = 0L

    /**
     * Time of the last accepted tap on the record action button. Only isDoubleClick updates it.
     */
    private var lastClickTime = 0L

    // Reloads the session from the server when connectivity comes back
    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Reacts only to connectivity broadcasts. Offline posts false to playingChanged and online
        // posts true. When back online with localStatus 1, local edits are synced first and the
        // version is checked afterwards. A conflict then opens the version dialog with the
        // returned tag, and the other failure callback asks for an app update. Otherwise the
        // version is checked directly, the error callback is ignored, and true is passed as the
        // last argument.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    viewModel.playingChanged.postValue(false)
                } else {
                    logDebug("shorthannetworkAvailable = ${NetworkUtils.isNetworkAvailable()} sessionId = ${session.remoteId}")
                    viewModel.playingChanged.postValue(true)

                    if (session.localStatus == 1) {
                        viewModel.syncEdits(session.remoteId, {
                            viewModel.checkVersion(session.remoteId, { error -> runOnUiThread { createVersionConflictDialog(error).show() } }, { runOnUiThread { showUpdateAppDialog() } })
                        })
                    } else {
                        viewModel.checkVersion(session.remoteId, { _ -> }, {
                            runOnUiThread { showUpdateAppDialog() }
                        }, true)
                    }
                }
            }
        }
    }

    private lateinit var mList: MutableList<ShorthandLanguageDialog.LanguageItem>

    private var syncing = false

    /**
     * Order matters here. The session must exist before the view models are set up. pageCount must
     * be read before observeViewModel. setupLayoutForType must create the adapter before
     * viewModel.setup, whose callbacks use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        logDebug("onCreate")
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.activity_shorthand)
        this@ShorthandActivity.setStatusBar(-1, "light")
        // Without the extra, the activity toasts, logs and finishes. With it, the name is parsed
        // by valueOf.
        val strShorthandType = intent.getStringExtra("ShorthandType")
        if (strShorthandType == null) {
            toast(getString(R.string.shorthand_type_empty))
            logError("shorthandType == null")
            finish()
        } else {
            shorthandType = ShorthandType.valueOf(strShorthandType)
        }
        // Defaults to RecordType.Common when "recordType" is absent. It is only used when a new
        // session is built here.
        val recordType = intent.getStringExtra("recordType")?.let { RecordType.valueOf(it) } ?: RecordType.Common

        val sessionArg: Session? = intent.getParcelableExtra("SESSION")

        val sessionId = intent.getIntExtra("sessionId", 0)
        this@ShorthandActivity.pageCount = intent.getIntExtra("PERCENT", 0)

        // No parcel means a live recording. A new Session is built from the pen's device id and
        // serial, the "sessionId" extra (0 by default), a locale-based default title and recording
        // statuses. Only under the China locale is the App's poiJson serialised into address;
        // otherwise address stays "".
        session = if (sessionArg == null) {
            val userId = StickManager.getInstance().deviceInfo.id
            var poi = ""
            if (LocaleUtil.currentLocale() == Locale.CHINA) {
                App.getApp()?.let {
                    if (it.poiJson != null) poi = Gson().toJson(App.getApp()?.poiJson)
                }
            }

            val deviceSn = StickManager.getInstance().deviceInfo.sn
            Session(userId, sessionId, deviceSn, SessionType.Shorthand, buildDefaultTitle(recordType), "",
                    System.currentTimeMillis(), SyncStatus.Recording, FrontStatus.Created, RecognizeStatus.Created, 1,
                    address = poi, updatedAt = System.currentTimeMillis(), recordType = recordType)
        } else {
            sessionArg
        }
        this@ShorthandActivity.durationSeconds = intent.getIntExtra("duration", 0)
        // Both view models are scoped to this activity. The observers registered next are in place
        // before setup and loadSession start producing values.
        viewModel = ViewModelProviders.of(this).get(ShorthandViewModel::class.java)
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        observeViewModel()
        observeToastMessages()

        // Runs 500 ms later on the main looper, after the rest of onCreate, including setup, has
        // finished.
        listener.postDelayed({
            viewModel.loadSession(session, 0)
        }, 500)

        mList = ArrayList()
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_mandarin), true))
        mList.add(ShorthandLanguageDialog.LanguageItem(getString(R.string.language_en), false))
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate)

        // This creates `adapter`, which the onLevels and load callbacks below dereference.
        setupLayoutForType(shorthandType)
        viewModel.setup(shorthandType, session, object : WaveListener {
            // Levels are accepted while recording, or when they belong to this session. During
            // recording, a different id is adopted as session.remoteId and the list is redrawn, so
            // later filters on remoteId match the live session.
            override fun onLevels(sessionId: Int, ampList: LinkedList<Int>, currentPlayIndex: Int) {
                if (session.syncStatus == SyncStatus.Recording || sessionId == session.remoteId) {
                    if (sessionId != session.remoteId) {
                        logDebug("update sessionId ${sessionId} - ${session.remoteId} ")
                        session.remoteId = sessionId
                        runOnUiThread {
                            adapter.notifyDataSetChanged()
                        }
                    }
                    audio_wave.setDataList(ampList)
                    audio_wave.setCurrentNum(currentPlayIndex)

                    runOnUiThread {
                        iv_fakewave.hide()
                    }

                }
            }
        }) { list, waves ->
            syncing = true
            // isSyncing lets partial and final recognition results into the list. The record is
            // stored before the UI block because buildParagraphs reads it to decide speaker
            // grouping.
            isSyncing = true
            viewModel.loadRecord { record ->

                record?.let {
                    this@ShorthandActivity.record = record
                }

                runOnUiThread {
                    // With no record, currentSpeaker is treated as 1, so the speaker button is
                    // unselected. Smooth is selected only when record.smooth is exactly 1.
                    iv_bottom_speaker.isSelected = (this@ShorthandActivity.record?.currentSpeaker ?: 1) != 1
                    iv_bottom_smooth.isSelected = this@ShorthandActivity.record?.smooth == 1

                    this@ShorthandActivity.paragraphs.clear()
                    this@ShorthandActivity.paragraphs.addAll(buildParagraphs(list))
                    this@ShorthandActivity.paragraphs.forEach {
                        logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                        it.sentences.forEach {
                            logDebug("---- [${it.startAt},${it.endAt}] ${it.content}")
                        }
                        it.fontSize = UserManager.getInstance().fontSize
                    }
                    adapter.updateItems(this@ShorthandActivity.paragraphs, isStarted)
                    adapter.notifyDataSetChanged()

                    logDebug("init waves.size=${waves.size}")

                    // DETAIL feeds the seekable waveform with its full length. NEW feeds the live
                    // waveform, marks all points as recorded and scrolls to the last row. In both
                    // cases the header shows session.duration, which is in milliseconds: 125000
                    // becomes 125 s and is shown as "02:05".
                    if (shorthandType == ShorthandType.DETAIL) {
                        audio_wave_detail.setDataList(waves)
                        audio_wave_detail.setTotalNum(waves.size)
                        audio_wave_detail.invalidateLater()
                        header_tv_title.text = ((session.duration ?: 0) / 1000L).formatTime()
                    } else {
                        audio_wave.setDataList(waves)
                        audio_wave.setCurrentNum(waves.size)
                        audio_wave.invalidateView()
                        header_tv_title.text = ((session.duration ?: 0) / 1000L).formatTime()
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

        if (session.remoteId == 0) {
            continuing = true
        }

        // Replaces the detail waveform data whenever the view model publishes a new wave list, and
        // resets the header to the full duration.
        viewModel.waveLive.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                audio_wave_detail.setDataList(it)
                audio_wave_detail.setTotalNum(it.size)
                audio_wave_detail.invalidateLater()
                header_tv_title.text = ((session.duration ?: 0) / 1000L).formatTime()
            }
        })

        // Central refresh point: most progress and error observers post remoteId here. loadDetail
        // reloads sentences, record and session. The layout is then rebuilt, which creates a new
        // adapter, before paragraphs are rebuilt and handed to it along with the new session.
        viewModel.sessionChangedLive.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                viewModel.loadDetail { list, record, session ->
                    record?.let {
                        this@ShorthandActivity.record = record
                    }
                    // The lambda's session parameter shadows the field, so the explicit this@
                    // prefix is what stores it.
                    session?.let { this@ShorthandActivity.session = it }
                    runOnUiThread {
                        setupLayoutForType(shorthandType)
                        iv_bottom_speaker.isSelected = (record?.currentSpeaker ?: 1) != 1
                        iv_bottom_smooth.isSelected = record?.smooth == 1
                        viewModel.statusMessageLive.postValue(null)
                        this@ShorthandActivity.paragraphs.clear()
                        this@ShorthandActivity.paragraphs.addAll(buildParagraphs(list))
                        this@ShorthandActivity.paragraphs.forEach {
                            logDebug("@@@@ [${it.startAt},${it.endAt}] ${it.content}")
                            it.sentences.forEach {
                                logDebug("---- [${it.startAt},${it.endAt}] ${it.content} ${it.tag}")
                            }
                            it.fontSize = UserManager.getInstance().fontSize
                        }
                        adapter.setSession(this@ShorthandActivity.session)
                        adapter.updateItems(this@ShorthandActivity.paragraphs, isStarted)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })

        // Closes the loading dialog once the loaded session id matches this session. Other ids are
        // ignored.
        viewModel.loadedSessionId.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                if (it == session.remoteId && loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        })

        // Marks go to whichever waveform is visible: the live one in NEW mode, the seekable one
        // otherwise.
        viewModel.markPointsLive.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                this@ShorthandActivity.selectedPositions = it
                if (audio_wave.isShown) {
                    audio_wave.setMarkList(selectedPositions)
                    audio_wave.invalidateView()
                } else {
                    audio_wave_detail.setMarkList(selectedPositions)
                    audio_wave_detail.invalidateLater()
                }

            }
        })

        observeTimer()
        observeViewModelState()


        // Only NEW asks for location and storage permissions. Only DETAIL refreshes the smooth
        // flag from the stored record.
        if (shorthandType == ShorthandType.NEW) {
            observeTranscribing()
            requestBlePermissions()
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
        registerNetworkReceiver()
        // Stores the chosen size globally and on every paragraph. Only the detail adapter is
        // redrawn, and only when it has paragraphs.
        viewModel.textSizeLive.observe(this, android.arch.lifecycle.Observer {
            UserManager.getInstance().fontSize = it!!
            paragraphs.forEach { paragraph ->
                paragraph.fontSize = it
            }
            if (adapter is ShorthandDetailAdapter) {
                if (paragraphs.size != 0) {
                    (adapter as ShorthandDetailAdapter).notifyDataSetChanged()
                }
            }
        })

        // Turns on the sync indicator in row 0 of the detail list when syncing starts for this
        // session.
        viewModel.syncStartLive.observe(this, android.arch.lifecycle.Observer {
            it?.let {
                if (session.remoteId == it && adapter is ShorthandDetailAdapter) {
                    (adapter as ShorthandDetailAdapter).setSyncVisible(true)
                    (adapter as ShorthandDetailAdapter).notifyItemChanged(0)
                }
            }
        })

    }

    /**
     * Sets up the views, the adapter and the click listeners for the given mode.
     */
    private fun setupLayoutForType(type: ShorthandType) {
        // The dialog is created only on the first call. Later rebuilds keep the same instance that
        // observers and stopRecording already use. It cannot be cancelled by the user.
        if (!::loadingDialog.isInitialized) loadingDialog = getLoadingDialog(this, getString(R.string.loading))
        loadingDialog.setCancelable(false)
        applyStatusForType(type)
        when (type) {
            ShorthandType.NEW -> {
                findViewById<ConstraintLayout>(R.id.cl_top).show()
                findViewById<ConstraintLayout>(R.id.cl_top_detail).hide()

                findViewById<RecyclerView>(R.id.rv_subtitle).show()
                findViewById<ConstraintLayout>(R.id.shorthand_bottom_record).show()
                findViewById<ConstraintLayout>(R.id.cl_shorthand_right).hide()

                // Falls back to the default language when the saved code matches no known
                // language, so the label always shows a short name.
                val mLanguageSupport = LanguageManager.getLanguage(UserManager.getInstance().getLanguageCode())

                val language = mLanguageSupport ?: LanguageManager.getDefaultLanguage()
                findViewById<TextView>(R.id.tv_shorthand_language).text = language.shortShortName
                findViewById<ConstraintLayout>(R.id.cl_detail_bottom).hide()
                (findViewById<RecyclerView>(R.id.rv_subtitle).layoutParams as ConstraintLayout.LayoutParams).bottomToTop = R.id.shorthand_bottom_record
                findViewById<ImageView>(R.id.iv_header_left).setImageResource(R.drawable.selector_arrow_left_light)

                findViewById<ImageView>(R.id.iv_header_left).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onBackPressed()
                    }
                })
                // Header time in seconds from the intent: 75 is shown as "01:15".
                findViewById<TextView>(R.id.header_tv_title).text = durationSeconds.toLong().formatTime()
                // Also sets currentAnim, which playAnimation compares against.
                playPauseToggleAnimation()

                // The live adapter is given the mode, so it can render rows for recording rather
                // than for playback.
                adapter = ShorthandAdapter(this, session, layoutInflater, paragraphActionListener, type)
            }
            ShorthandType.DETAIL -> {
                findViewById<ConstraintLayout>(R.id.cl_top).hide()
                findViewById<ConstraintLayout>(R.id.cl_top_detail).show()
                findViewById<ImageView>(R.id.iv_header_left).setImageResource(R.drawable.selector_arrow_left_light)
                findViewById<ImageView>(R.id.iv_header_left).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onBackPressed()
                    }
                })

                findViewById<ConstraintLayout>(R.id.shorthand_bottom_record).hide()
                findViewById<ConstraintLayout>(R.id.cl_shorthand_right).show()
                // Shorthand sessions get the detail bottom bar, and the list ends above it. For
                // en-US sessions the speaker and smooth icons are swapped to their unselected
                // images. Simultaneous sessions get the share bar instead. Any other type hides
                // the detail bar.
                if (session.type == SessionType.Shorthand) {
                    findViewById<ConstraintLayout>(R.id.cl_detail_bottom).show()
                    (findViewById<RecyclerView>(R.id.rv_subtitle).layoutParams as ConstraintLayout.LayoutParams).bottomToTop = R.id.cl_detail_bottom

                    (findViewById<ConstraintLayout>(R.id.cl_transcribe).layoutParams as ConstraintLayout.LayoutParams).topToBottom = R.id.cl_top_detail
                    if (session.language == "en-US") {
                        findViewById<ImageView>(R.id.iv_bottom_speaker).setImageResource(R.drawable.btn_record_spearker_unselected_pressed)
                        findViewById<ImageView>(R.id.iv_bottom_smooth).setImageResource(R.drawable.btn_record_smooth_unselected_pressed)
                    }
                } else if (session.type == SessionType.Simultaneous) {
                    (findViewById<ConstraintLayout>(R.id.cl_transcribe).layoutParams as ConstraintLayout.LayoutParams).topToBottom = R.id.cl_top_detail
                    findViewById<ConstraintLayout>(R.id.cl_detail_bottom).hide()
                    findViewById<ConstraintLayout>(R.id.cl_share_bottom).show()
                } else {
                    findViewById<ConstraintLayout>(R.id.cl_detail_bottom).hide()
                }

                if (session.deviceId == "0000") {
                    findViewById<ImageView>(R.id.iv_shorthand_share).hide()
                }
                findViewById<TextView>(R.id.header_tv_title).text = ((session.duration ?: 0) / 1000L).formatTime()

                // Receives the same `paragraphs` object, so later in-place edits are visible to
                // it. Rows are expanded only for transferred shorthand sessions.
                adapter = ShorthandDetailAdapter(this, session, layoutInflater, paragraphActionListener, paragraphs)
                adapter.expanded = (session.transferStatus == TransferStatus.Transferred && session.type == SessionType.Shorthand)
            }
        }

        setupClickListeners()

        // Runs for both modes after the per-mode setup, so the share icon ends up hidden whatever
        // the branch above did.
        findViewById<ImageView>(R.id.iv_shorthand_share).hide()

        findViewById<TextView>(R.id.tv_export_and_share).text = TimeUtils.getString(R.string.shorthand_only_share)

        //recycler view
        findViewById<RecyclerView>(R.id.rv_subtitle).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_subtitle).adapter = adapter

        // While the user drags, isDeleting is true and any pending reset is dropped. One second
        // after the list goes idle, the handler message clears it. observePosition uses the flag
        // so playback does not fight a manual scroll.
        findViewById<RecyclerView>(R.id.rv_subtitle).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        listener.removeMessages(messageRefresh)
                        listener.sendEmptyMessageDelayed(messageRefresh, 1000L)
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        listener.removeMessages(messageRefresh)
                        isDeleting = true
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Copies the current character count into the session before it is packed into the dialog
        // arguments. The dialog therefore shows the count from the last paragraph build.
        findViewById<ImageView>(R.id.iv_shorthand_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PingbackManager.getInstance(this@ShorthandActivity).ping(Page.tr_record_shorthand.name, Tag.record_detail_info_button.name)
                val detailDialog = RecordMoreDialog.newInstance()
                detailDialog.setOnRecordMoreSettingListener(itemListener)
                session.wordcount = charCount
                RecordMoreDialog.setSessionArguments(detailDialog, session)
                detailDialog.show(supportFragmentManager, RecordMoreDialog.getTag())
            }
        })

        findViewById<ImageView>(R.id.iv_bottom_font).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, Tag.M_DJXGZH)
                createFontDialog().show()
            }
        })

        findViewById<ImageView>(R.id.iv_bottom_speaker).setOnClickListener { }

        // en-US sessions only get a toast; the smooth dialog never opens for them.
        findViewById<ImageView>(R.id.iv_bottom_smooth).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (session.language == "en-US") {

                    ToastUtil.show(this@ShorthandActivity, this@ShorthandActivity.getString(R.string.smooth_not_support_eng))
                    return
                }
                createSmoothDialog().show()
            }
        })
    }

    /**
     * DETAIL shorthand sessions get the full transcription bar and bottom-button states. DETAIL
     * simultaneous sessions only get the download prompt. Any other DETAIL type hides the bar. NEW
     * shows the live transcribing tip.
     */
    private fun applyStatusForType(type: ShorthandType) {
        if (type == ShorthandType.DETAIL) {
            if (session.type == SessionType.Shorthand) {
                refreshTranscribeState(session.transferStatus, session.storageStatus, session.localStatus)
                initBottomButtons()
            } else if (session.type == SessionType.Simultaneous) {
                updateDownloadState(session.localStatus)
            } else {
                findViewById<ConstraintLayout>(R.id.cl_transcribe).hide()
            }
        } else if (type == ShorthandType.NEW) {
            observeTranscribing()
        }
    }

    /**
     * Shows the live "transcribing" tip with no button. A true slow-network value turns the tip
     * into a red warning and posts false 10 s later.
     */
    private fun observeTranscribing() {
        findViewById<ConstraintLayout>(R.id.cl_transcribe).show()

        findViewById<TextView>(R.id.tv_transcribe).show()
        findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.tip_transcribe_ing)
        findViewById<TextView>(R.id.btn_transcribe).hide()

        viewModel.slowNetworkLive.observe(this, Observer {
            when (it ?: return@Observer) {
                false -> return@Observer
                true -> {
                    findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.now_re_waring)
                    findViewById<TextView>(R.id.tv_transcribe).setTextColor(resources.getColor(R.color._F76363))
                    // Reset the live-playing warning after 10 seconds
                    listener.postDelayed({ viewModel.slowNetworkLive.postValue(false)},10000)
                    findViewById<ConstraintLayout>(R.id.cl_transcribe).setBackgroundColor(resources.getColor(R.color._FFEDED))
                }
            }
        })
    }

    /**
     * For simultaneous sessions. State 0 shows the download prompt and greys out playback at 0.3
     * alpha. Any other value hides the bar and re-enables playback.
     */
    private fun updateDownloadState(state: Int) {
        if (state == 0) {
            findViewById<ConstraintLayout>(R.id.cl_transcribe).show()

            findViewById<TextView>(R.id.tv_transcribe).show()
            findViewById<TextView>(R.id.btn_transcribe).show()
            findViewById<ImageView>(R.id.iv_action).isEnabled = false
            findViewById<ImageView>(R.id.iv_action).alpha = 0.3f
            findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.tip_download)
            findViewById<TextView>(R.id.btn_transcribe).text = getString(R.string.cloud_download)
        } else {
            findViewById<ConstraintLayout>(R.id.cl_transcribe).hide()

            findViewById<TextView>(R.id.tv_transcribe).hide()
            findViewById<TextView>(R.id.btn_transcribe).hide()
            findViewById<ImageView>(R.id.iv_action).isEnabled = true
            findViewById<ImageView>(R.id.iv_action).alpha = 1f
        }
    }

    /**
     * One rotate animation, shared by every place that spins transcribe_loading.
     */
    private val loadingAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate) }

    // Shows, hides, enables and labels the transcription controls for the session's current state.
    private fun refreshTranscribeState(transferStatus: TransferStatus, storageStatus: StorageStatus, realtime: Int) {
        // Sessions whose deviceId is "0000" never show the bar.
        if (session.deviceId == "0000") {
            cl_transcribe.hide()
            tv_transcribe.hide()
            btn_transcribe.hide()
            return
        }

        // This branch covers localStatus 1 sessions whose front processing is not finished and
        // that are not being transferred. Playback is allowed only when an mp3 or imported file
        // exists.
        if (session.localStatus == 1 && (session.frontStatus != FrontStatus.Processed && transferStatus != TransferStatus.Transferring)) {
            if (session.hasMp3OrImportFile()) {
                iv_action.isEnabled = true
                iv_action.alpha = 1f
            } else {
                iv_action.isEnabled = false
                iv_action.alpha = 0.3f
            }

            // A connected wifi socket overrides the front-status cases and only shows the on-wifi
            // tip.
            if (ServerSocketManager.instance.state == SocketState.STATE_CONNECTED) {//连接上wifi
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.hide()
                transcribe_loading.clearAnimation()
                transcribe_loading.hide()
                tv_transcribe.text = getString(R.string.shorthand_wifi_decode_onwifi)
            } else {//未连接上wifi
                // For a Created session, the wifi-decode button appears only when the user enabled
                // wifi decoding and more than one network is available. Otherwise the
                // upload-decode task is queued each time this state is drawn.
                if (session.frontStatus == FrontStatus.Created) {//录音为创建状态
                    if (UserManager.getInstance().wifiDecode == 1 && NetworkUtils.getAvailableNetWorkNum(this) > 1) {//是否打开wifi翻译 判断当前可用网络大于1个可以进行wifi翻译，否则隐藏wifi翻译按钮
                        cl_transcribe.show()
                        tv_transcribe.show()
                        btn_transcribe.show()
                        transcribe_loading.clearAnimation()
                        transcribe_loading.hide()
                        tv_transcribe.text = getString(R.string.shorthand_wifi_decode)
                        btn_transcribe.text = getString(R.string.shorthand_wifi_decode_btn)
                    } else {
                        cl_transcribe.show()
                        tv_transcribe.show()
                        btn_transcribe.hide()
                        tv_transcribe.text = getString(R.string.shorthand_wifi_decode_wait)
                        RecordManager.getInstance().addUploadDecodeTask(session.remoteId)
                    }

                } else if (session.frontStatus == FrontStatus.Processing) {
                    // Shows 0% and starts polling the record. Real percentages arrive through
                    // downloadProgressLive, which writes the same decoding text.
                    cl_transcribe.show()
                    tv_transcribe.show()
                    tv_transcribe.text = getString(R.string.shorthand_decoding) + "0%"
                    transcribe_loading.startAnimation(loadingAnim)
                    transcribe_loading.show()
                    btn_transcribe.hide()
                    RecordManager.getInstance().pollRecordStatus(session.remoteId)
                } else if (session.frontStatus == FrontStatus.Fail) {
                    cl_transcribe.show()
                    tv_transcribe.show()
                    btn_transcribe.show()
                    transcribe_loading.clearAnimation()
                    transcribe_loading.hide()
                    tv_transcribe.text = getString(R.string.shorthand_wifi_decode_fail)
                    btn_transcribe.text = getString(R.string.shorthand_wifi_decode_btn_retry)
                }
            }
        } else {
            iv_action.isEnabled = true
            iv_action.alpha = 1f
            transcribe_loading.clearAnimation()
            transcribe_loading.hide()
            // Builds a key from transfer status, storage status and the realtime argument (the
            // caller passes localStatus). Transferred + Member + 1 gives "Transferred_Member_1",
            // which hides the bar.
            val key = transferStatus.name + "_" + storageStatus.name + "_" + realtime
            // Not-yet-transcribed local recordings show the wait tip with a transcribe-now button.
            if (key == "Create_Create_1" || key == "Create_Member_1" || key == "Create_Temp_1") {
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.shorthand_wait_transcode)
                btn_transcribe.text = getString(R.string.now_transcribe)
            } else if (key == "Create_Member_0" || key == "Create_Temp_0" || key == "Realtime_Member_0" || key == "Realtime_Temp_0" || key == "Transferred_Member_0" || key == "Transferred_Temp_0" || key == "Failed_Member_0" || key == "Failed_Temp_0") {
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                iv_action.isEnabled = false
                iv_action.alpha = 0.3f
                tv_transcribe.text = getString(R.string.tip_download)
                btn_transcribe.text = getString(R.string.cloud_download)
            } else if (key == "Realtime_Create_1" || key == "Realtime_Member_1" || key == "Realtime_Temp_1") {//实时转写
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                if (session.summary.isNullOrEmpty()) {
                    tv_transcribe.text = getString(R.string.shorthand_wait_transcode)
                    btn_transcribe.text = getString(R.string.now_transcribe)
                } else {
                    tv_transcribe.text = getString(R.string.tip_realtime_get_all)
                    btn_transcribe.text = getString(R.string.shorthand_all_transwrite)
                }
            } else if (key == "Transferred_Create_1" || key == "Transferred_Member_1" || key == "Transferred_Temp_1") {//转写完成
                cl_transcribe.hide()
            } else if (key == "Failed_Create_1" || key == "Failed_Member_1" || key == "Failed_Temp_1") {//转写失败的情况
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.trans_fail)
                btn_transcribe.text = getString(R.string.now_re_transcribe)
            } else if (key == "Order_Create_1" || key == "Order_Temp_1" || key == "Order_Order_1" || key == "Order_Member_1") {//预订单状态
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.trans_order_tips)
                btn_transcribe.text = getString(R.string.trans_now)
            } else if (key == "Transferring_Member_0" || key == "Transferring_Temp_0" || key == "Transferring_Member_1" || key == "Transferring_Temp_1" || key == "Transferring_Order_1") {//正在转写，不需要展示开始按钮
                cl_transcribe.show()
                tv_transcribe.show()
                tv_transcribe.text = getString(R.string.shorthand_transferring) + "${pageCount}%"
                btn_transcribe.hide()
            } else {
                cl_transcribe.show()
                tv_transcribe.show()
                btn_transcribe.show()
                tv_transcribe.text = getString(R.string.shorthand_wait_transcode)
                btn_transcribe.text = getString(R.string.now_transcribe)
            }
        }
    }

    /**
     * For "0000" devices only the font button works. Transferred local sessions enable all three
     * buttons. Realtime local sessions allow font only once a summary exists. Everything else
     * disables all three.
     */
    private fun initBottomButtons() {
        if (session.deviceId == "0000") {
            iv_bottom_font.isEnabled = true
            iv_bottom_speaker.isEnabled = false
            iv_bottom_smooth.isEnabled = false
            return
        }
        if (session.transferStatus == TransferStatus.Transferred && session.localStatus == 1) {
            iv_bottom_font.isEnabled = true
            iv_bottom_speaker.isEnabled = true
            iv_bottom_smooth.isEnabled = true
        } else if (session.transferStatus == TransferStatus.Realtime && session.localStatus == 1) {
            iv_bottom_font.isEnabled = !session.summary.isNullOrEmpty()
            iv_bottom_speaker.isEnabled = false
            iv_bottom_smooth.isEnabled = false
        } else {
            iv_bottom_font.isEnabled = false
            iv_bottom_speaker.isEnabled = false
            iv_bottom_smooth.isEnabled = false
        }
    }

    private fun onTranscribeClick() {
        // This is the same condition as the first branch of refreshTranscribeState, minus the
        // Transferring check. With wifi decoding on and a network type above 1, the wifi warning
        // is shown. Otherwise front processing is reset and then a full refresh is triggered.
        if (session.localStatus == 1 && session.frontStatus != FrontStatus.Processed) {
            // 打开WiFi下载
            if (UserManager.getInstance().wifiDecode == 1 && NetworkUtils.getNetworkType(this) > 1) {
                showWifiWarningDialog()
            } else {
                viewModel.resetFrontStatus(session.remoteId) {
                    viewModel.sessionChangedLive.postValue(session.remoteId)
                }
            }
            return
        }
        // Key made of transfer status, storage status and local status
        val sessionType = "${session.transferStatus.name}_${session.storageStatus.name}_${session.localStatus}"


        // The key has the same format as in refreshTranscribeState. Local sessions that are new,
        // realtime or failed start payment off the UI thread, and failed ones are tracked with the
        // retry tag.
        if (sessionType == "${TransferStatus.Create.name}_${StorageStatus.Create.name}_1" ||
            sessionType == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_1" ||
            sessionType == "${TransferStatus.Create.name}_${StorageStatus.Temp.name}_1" ||
            sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Create.name}_1" ||
            sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_1" ||
            sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Temp.name}_1" ||
            sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Create.name}_1" ||
            sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_1" ||
            sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_1") {
            ThreadUtil.runInBackground {
                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, if(session.transferStatus == TransferStatus.Failed) Tag.M_DJCXZX else Tag.M_DJLJZX)
                viewModel.startPay(this, session.remoteId)
            }
        } else if (sessionType == "${TransferStatus.Order.name}_${StorageStatus.Temp.name}_1" ||
                sessionType == "${TransferStatus.Order.name}_${StorageStatus.Create.name}_1" ||
                sessionType == "${TransferStatus.Order.name}_${StorageStatus.Order.name}_1" ||
                sessionType == "${TransferStatus.Order.name}_${StorageStatus.Member.name}_1") {
            // Order states pay the existing order. An error message is toasted through the
            // main-looper handler because this block runs in the background.
            ThreadUtil.runInBackground {
                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, Tag.M_DJLJZF)
                viewModel.startPayOrder(this, session.remoteId) {
                    it?.let {
                        listener.post { toast(it) }
                    }
                }
            }
        } else if (sessionType == "${TransferStatus.Create.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Create.name}_${StorageStatus.Temp.name}_0" ||
                sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Realtime.name}_${StorageStatus.Temp.name}_0" ||
                sessionType == "${TransferStatus.Transferred.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Transferred.name}_${StorageStatus.Temp.name}_0" ||
                sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Member.name}_0" ||
                sessionType == "${TransferStatus.Failed.name}_${StorageStatus.Temp.name}_0") {
            // Cloud-only sessions download only after front processing is done. Before that only a
            // toast appears and nothing starts.
            if (session.frontStatus != FrontStatus.Processed) {
                val msg = getString(R.string.shorthand_wifi_download_decoding)
                toast(msg)
                return
            }
            // The bar, text and download animation set here are the same views that the
            // syncProgressLive observer updates with percentages.
            PingbackManager.getInstance(this).pingPage(Page.tr_record_shorthand, Tag.M_DJCYDXZ)
            cl_transcribe.show()
            tv_transcribe.show()
            tv_transcribe.text = "${getString(R.string.shorthand_downloading)}0%"
            btn_transcribe.hide()
            iv_sync.show()
            iv_sync.setImageAssetsFolder("images4")
            iv_sync.setAnimation("download.json")
            iv_sync.playAnimation()
            viewModel.fetchCloudData()
        } else {

            // Any other key, including Transferred ones with localStatus 1, starts payment just
            // like the first branch.
            ThreadUtil.runInBackground {
                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, if(session.transferStatus == TransferStatus.Failed) Tag.M_DJCXZX else Tag.M_DJLJZX)
                viewModel.startPay(this, session.remoteId)
            }
        }
    }

    // Unlike the download branch in onTranscribeClick, this does not show cl_transcribe or
    // tv_transcribe. It starts the download through downloadCloudSession.
    private fun startDownloadUi() {
        // Used for simultaneous sessions from the transcribe button. The download goes through
        // CloudSyncManager with the view model's download listener.
        tv_transcribe.text = "${getString(R.string.shorthand_downloading)}0%"
        btn_transcribe.hide()
                iv_sync.show()
                iv_sync.setImageAssetsFolder("images4")
                iv_sync.setAnimation("download.json")
                iv_sync.playAnimation()
        CloudSyncManager.getInstance().downloadCloudSession(session, viewModel.downloadListenerClient)
    }


    /**
     * A fresh dialog is built on every tap, so the highlighted size always reflects the stored
     * value at the moment of opening. Each button sends a pingback, applies its size code, updates
     * the three icons and closes the dialog.
     */
    private fun createFontDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val contentView =
            layoutInflater.inflate(R.layout.dialog_shorthand_font, null, false).apply {
                // Font codes are 2 = small, 0 = middle and 1 = big, matching the values the click
                // handlers pass to viewModel.setTextSize. Any other stored value highlights middle.
                if ( UserManager.getInstance().frontSize == 2) {
                    findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.btn_record_font_small_selected)
                } else if (UserManager.getInstance().frontSize == 0) {
                    findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.btn_record_font_middle_selected)
                } else if ( UserManager.getInstance().frontSize == 1) {
                    findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.btn_record_font_big_selected)
                } else {
                    findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.btn_record_font_middle_selected)
                }
            }
        dialog.setContentView(contentView)


        contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
                viewModel.setTextSize(2)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.btn_record_font_small_selected)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.selector_shorthand_font_normal)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.selector_shorthand_font_big)
                dialog.dismiss()
            }

        })

        contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
                viewModel.setTextSize(0)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.btn_record_font_middle_selected)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.selector_shorthand_font_small)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.selector_shorthand_font_big)
                dialog.dismiss()
            }

        })
        contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_font_setting.name, Op.click.name)
                viewModel.setTextSize(1)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_big).setImageResource(R.drawable.btn_record_font_big_selected)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_middle).setImageResource(R.drawable.selector_shorthand_font_normal)
                contentView.findViewById<ImageView>(R.id.iv_fontdialog_small).setImageResource(R.drawable.selector_shorthand_font_small)
                dialog.dismiss()
            }

        })




        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        //在dialog中，获得窗体对象属性
        val lp = dialog.window.attributes
        // Stretches the dialog across the screen and pins it to the bottom edge. The same is done
        // in the smooth and version dialogs.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM

        dialog.window.attributes = lp
        return dialog
    }


    private fun createSmoothDialog(): Dialog {
        val dialog = Dialog(this, R.style.CommonDialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        val contentView =
                layoutInflater.inflate(R.layout.dialog_shorthand_smooth, null, false).apply {
                    // The switch starts on only when the loaded record has smooth == 1. A missing
                    // record leaves it off.
                    findViewById<Switch>(R.id.switch_smooth).isChecked = record?.smooth == 1
                }
        contentView.findViewById<Switch>(R.id.switch_smooth).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // While a download is running, only a warning is shown and no transfer is started.
                if(viewModel.downloadingLive.value == true){
                    showSmoothWarning()
                }else {
                    // Restarts the transfer with the new smooth setting, then reports the switch
                    // as "1" or "0".
                    viewModel.startTransfer(isChecked)

                    val params = HashMap<String, String>().apply {
                        put("switch", if (isChecked) "1" else "0")
                    }
                    PingbackManager.getInstance(this@ShorthandActivity)
                            .pingWithParams(Page.tr_record_shorthand.name, Tag.record_open_smooth_switch.name, params)

                }

            }

        })
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        //在dialog中，获得窗体对象属性
        val lp = dialog.window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM

        dialog.window.attributes = lp
        return dialog
    }


    private fun createVersionConflictDialog(versionTag: String) : Dialog{
        val dialog = Dialog(this, R.style.CommonDialog)
        val contentView = layoutInflater.inflate(R.layout.dialog_versionconflict, null)
        // The local version is preselected. The two text views act as a radio pair through their
        // selected state.
        contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
        contentView.findViewById<TextView>(R.id.tv_local_version).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = true
                contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = false
            }

        })
        contentView.findViewById<TextView>(R.id.tv_cloud_version).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                contentView.findViewById<TextView>(R.id.tv_local_version).isSelected = false
                contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected = true
            }

        })

        // Cloud sends versionTag to resolveConflict. Local sends it to updateContent. The dialog
        // cannot be cancelled, so one of the two is always chosen.
        contentView.findViewById<TextView>(R.id.tv_version_select).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(contentView.findViewById<TextView>(R.id.tv_cloud_version).isSelected){
                    //cloud
                    viewModel.resolveConflict(session.remoteId, versionTag)
                }else{
                    //local
                    viewModel.updateContent(session.remoteId, versionTag)
                }
                dialog.dismiss()
            }

        })
        dialog.setContentView(contentView)
        dialog.setCancelable(false)


        val lp = dialog.window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = lp
        return dialog
    }

    override fun onBackPressed() {
        // State 2 is the state in which the action button restarts recording. Leaving from it asks
        // for confirmation and ends the recording through stopRecording instead of closing.
        val isPlaying = viewModel.recordStateLive.value == 2
        if (isPlaying){
            CommonDialog.Builder(this)
                    .setTitle(getString(R.string.shorthand_pause_back_prompt))
                    .setPositiveButton(getString(R.string.end), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                            stopRecording()
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                        override fun onClick(dialog: CommonDialog, inputText: String) {
                            dialog.dismiss()
                        }
                    })
                    .create()
                    .show()
        }else{
            // The normal back path also releases the player, so playback does not continue after
            // leaving.
            super.onBackPressed()
            viewModel.releasePlayer()
        }
    }

    private fun isDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeD = time - lastClickTime
        // A tap within 500 ms of the last accepted tap is rejected and does not move
        // lastClickTime. With taps at 1000, 1300 and 1600 ms, 1300 is rejected and 1600 is
        // accepted, 600 ms after 1000. A zero or negative gap counts as a new tap.
        return if (0 < timeD && timeD < 500) {
            true
        } else {
            lastClickTime = time
            false
        }
    }

    /**
     * The Lottie file currently set on bt_action. playAnimation skips replaying the same file.
     */
    private lateinit var currentAnim: String

    /**
     * Wires every button, so it runs again on each layout rebuild from sessionChangedLive.
     */
    private fun setupClickListeners() {
        // Finish button
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_shorthand.name,Tag.click_finish_record_button.name)
            stopRecording()
        }

        // Action button (play/pause)
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setOnClickListener {
            // Taps during a running animation are ignored as well, so the icon and the record
            // state cannot get out of step.
            if (isDoubleClick()) return@setOnClickListener
            if (findViewById<RecyclableLottieAnimationView>(R.id.bt_action).isAnimating) return@setOnClickListener

            APIManager.getInstance().sendPingback(Page.tr_shorthand.name, Tag.click_pause_record_button.name, Op.click.name)

            // States 1 and 5 pause. State 2 resumes with the session's record type. Any other
            // state, or null, does nothing.
            when (viewModel.recordStateLive.value) {
                1 -> {
                    viewModel.pauseRecord()
                    showStatusMessage("play2pause.json")
                }
                5 -> {
                    viewModel.pauseRecord()
                    showStatusMessage("play2pause.json")
                }
                2 -> {
                    viewModel.startRecord(session.recordType)
                    showStatusMessage("pause2play.json")
                }
            }
        }

        // Playback action button (play/pause audio)
        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_play_click.name)
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_play_button.name, Op.click.name)
            // Toggles playback from the current playing flag. The icon itself is updated by
            // observePlayState.
            if (viewModel.isPlayingLive.value == true) {
                viewModel.pause()
            } else {
                viewModel.play()
            }
        }

        // Audio seek bar
        findViewById<DragWaveform>(R.id.audio_wave_detail).setOnSeekBarChangeListener(object : DragWaveform.SeekListener{
            // Sends two pingbacks, then seeks. The waveform's value is multiplied by 1000 before
            // seekTo, so 42 seeks to 42000.
            override fun onProgressChanged(i: Int) {
                APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.drag_record_progress.name, Op.drag.name)
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_drag_progressbar.name, Op.click.name)
                viewModel.seekTo(i * 1000)
            }
        })

        // Share button
        findViewById<ImageView>(R.id.iv_shorthand_share).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_share.name)
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_share_button.name, Op.click.name)

            // Audio is shareable only for shorthand sessions with Temp or Member storage. Upload
            // is finished only once the session is Transferred.
            val isAudioShare = (session.type == SessionType.Shorthand &&
                    (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member))
            val uploadFinish = session.transferStatus == TransferStatus.Transferred
            //音频文件上传的进度指示
            val uploadProgress = when {
                // 1 for local sessions. 2 while a sync is between 1% and 99%: a rate of 0.456
                // gives 45, which yields 2. Otherwise 0, which includes a rate of 1.0, giving 100.
                session.localStatus == 1 -> 1
                viewModel.syncProgressLive.value != null && (100f * viewModel.syncProgressLive.value!!.rate).toInt() in 1..99 -> 2
                else -> 0
            }
            val data = ShareData(session, paragraphs, uploadProgress, if (isAudioShare) 1 else 0, uploadFinish, false)
            val app = App.getInstance()
            app?.shareWindow2(this, object : App.LoadingListener {
                override fun onLoadingStart() {
                    viewModel.statusMessageLive.postValue(null)
                }

                override fun onLoadingSuccess() {}

                override fun onLoadingCancel() {}

                override fun onLoadingError(content: String) {
                    viewModel.statusMessageLive.postValue(content)
                }

            }, null, data)
        }

        // Transcribe button
        findViewById<TextView>(R.id.btn_transcribe).setOnClickListener {
            // Offline taps only show a dialog and change nothing.
            if (!NetworkUtils.isNetworkAvailable()) {
                CommonDialog.Builder(this).setTitle(getString(R.string.network_error)).setKnowButton(getString(R.string.know), DismissClickListener())
                        .create()
                        .show()
                return@setOnClickListener
            }

            // Simultaneous sessions download directly. All other types go through the state-based
            // handling in onTranscribeClick.
            if (session.type != SessionType.Simultaneous) {
                onTranscribeClick()
            } else {
                startDownloadUi()
            }
        }

        // Mark button (for recording)
        findViewById<ImageView>(R.id.shorthand_mark).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.realtime_record_mark.name)
            // Adds a mark at the current waveform position, then saves the waveform's whole mark
            // list, not just the new mark.
            findViewById<SimpleWaveform>(R.id.audio_wave).addMark()
            val markPoints =findViewById<SimpleWaveform>(R.id.audio_wave).markPoint
            viewModel.saveMarkPoints(markPoints)

        }

        // Language selection
        findViewById<TextView>(R.id.tv_shorthand_language).setOnClickListener {
            // The picked language comes back in onActivityResult under request code 3876.
            val currentLanguage = UserManager.getInstance().getLanguageCode()
            openLanguageSelect(currentLanguage)
        }

        // Export button
        findViewById<TextView>(R.id.tv_export_and_share).setOnClickListener {
            shareParagraphs()
        }
    }

    private fun shareParagraphs() {
        // Always shares with fixed flags and the export callback. On success the cloud data is
        // fetched again.
        val data = ShareData(session, paragraphs, 1, 1, true, false)
        App.getInstance()?.shareWindow2(this,
                object : App.LoadingListener {
                    override fun onLoadingStart() {
                        viewModel.statusMessageLive.postValue(null)
                    }

                    override fun onLoadingSuccess() {
                        viewModel.fetchCloudData()
                    }

                    override fun onLoadingCancel() {

                    }

                    override fun onLoadingError(content: String) {
                        viewModel.statusMessageLive.postValue(content)
                    }

                }, callback, data)
    }

    private fun openLanguageSelect(languageCode: String) {
        LanguageSelectActivity.startHidingField(this, 3876, languageCode)
    }

    private fun showSmoothWarning() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.record_smooth_warning))
                .setKnowButton(getString(R.string.know), DismissClickListener())

                .create().show()
    }

    /**
     * Restarts the animation only when the file changes. Calling it twice with the same file does
     * nothing the second time.
     */
    private fun playAnimation(animation: String) {
        if (currentAnim != animation) {
            currentAnim = animation
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setAnimation(animation)
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).playAnimation()
        }
    }

    private fun playPauseToggleAnimation() {
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setAnimation("pause2play.json")
        currentAnim = "pause2play.json"
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).speed = 2f
        // Captured by the listener, so it survives between animation ends. The first end shows the
        // transcribe icon, the next the pause icon, and so on.
        var flag = true

        // The listener stays attached to bt_action, so later animations played on it also flip the
        // static icon when they end.
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).clearAnimation()
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).progress = 0f
                when (flag) {
                    true -> {
                        flag = false
                        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setImageResource(R.drawable.btn_record_transcribe_normal)
                    }
                    else -> {
                        flag = true
                        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setImageResource(R.drawable.btn_record_pause_normal)
                    }
                }

            }

            override fun onAnimationCancel(animation: Animator?) {
            }


            override fun onAnimationStart(animation: Animator?) {
            }

        })


        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).playAnimation()
    }

    private fun observeToastMessages() {
        // Time the dialog was last shown. It is shared by both branches of showToast below.
        var lastShown = 0L
        val handler = Handler(Looper.getMainLooper())
        viewModel.statusMessageLive.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                showToast(t)
            }

            // Non-null text shows the loading dialog, and a dismissal is scheduled 5 s later.
            // Earlier pending dismissals are cleared first, so an old timer cannot close the new
            // message early.
            fun showToast(content: String?) {
                if (content != null) {
                    handler.removeCallbacksAndMessages(null)
                    loadingDialog.setContent(content)
                    loadingDialog.show()
                    lastShown = System.currentTimeMillis()
                    handler.postDelayed({
                        loadingDialog.dismiss()
                    }, 5000)
                } else {
                    // Null closes the dialog, but no sooner than 500 ms after it appeared. Shown
                    // at 1000 ms and nulled at 1200 ms gives a diff of 200, so the dismissal is
                    // posted 300 ms later.
                    val now = System.currentTimeMillis()
                    val diff = now - lastShown
                    if (diff > 500L) {
                        loadingDialog.dismiss()
                    } else {
                        handler.postDelayed({
                            loadingDialog.dismiss()
                        }, 500L - diff)
                    }
                }
            }
        })
    }

    private var editOption_selected: String? = null

    private var editable:Boolean = false

    private var sortChanged:Boolean = false

    private var positions: List<Int> = ArrayList()

    private val pageSize: Int = 0

    /**
     * Every observer here ignores values whose count or sessionId is not this session's remoteId.
     */
    private fun observeViewModel() {

        // percentage currently shown while transferring, counted up step by step
        var shownProgress = this.pageCount
        // Guards shownProgress, which background counting threads and this observer both change.
        val progressLock = Any()

        viewModel.recordProgressLive.observe(this, Observer { info ->
            if (info == null) {
                return@Observer
            }
            if (info.count != session.remoteId) {
                return@Observer
            }
            // The rate is truncated to a whole percent. Exactly 100 is ignored here.
            val progress = (info.rate * 100).toInt()
            if (progress== 100){
                return@Observer
            }
            val cl_transcribe = findViewById<ConstraintLayout>(R.id.cl_transcribe)
            cl_transcribe.show()
            val tv_transcribe = findViewById<TextView>(R.id.tv_transcribe)
            tv_transcribe.show()
            val btn_transcribe = findViewById<TextView>(R.id.btn_transcribe)
            btn_transcribe.hide()
            // Zero resets the counter and shows "0%" immediately without animating.
            if (progress==0){
                shownProgress = 0
                findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_transferring)+progress+"%"
            }else if (progress != shownProgress){
                // The text counts up over about 5 s. From a shown 20 to a new 30, the interval is
                // 5000/10 = 500 ms per step.
                val interval = 5000L/(progress-shownProgress)
                ThreadUtil.runInBackground {
                    while (true){
                        Thread.sleep(interval)
                        // Each step moves the shared value by exactly one. A thread stops once the
                        // shared value has reached its own target, even if another thread did the
                        // counting.
                        val shown = synchronized(progressLock) { if (shownProgress < progress) ++shownProgress else -1 }
                        if (shown < 0) break
                        runOnUiThread {
                            findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_transferring)+shown+"%"
                        }
                    }
                }
            }

        })

        viewModel.syncProgressLive.observe(this, Observer { info ->
            if (info == null) {
                return@Observer
            }
            if (info.count != session.remoteId) {
                return@Observer
            }
            val progress = (info.rate * 100).toInt()
            // Values outside 0..99, including 100, count as finished. The bar and animation are
            // hidden and a full refresh is triggered.
            if (progress <0 || 99 < progress){
                findViewById<ConstraintLayout>(R.id.cl_transcribe).hide()
                findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).hide()
                viewModel.sessionChangedLive.postValue(session.remoteId)
            }else if (session.transferStatus == TransferStatus.Transferring){
                // still transferring: leave the views as they are
            }else {
                // Not transferring: shows the download percentage. The Lottie animation is started
                // only if it is not already running, so it does not restart on every update.
                findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_downloading)+progress+"%"
                findViewById<TextView>(R.id.btn_transcribe).hide()
                if (!findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).isAnimating()){
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).show()
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).setImageAssetsFolder("images4")
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).setAnimation("download.json")
                    findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).playAnimation()
                }
            }
        })

        viewModel.downloadProgressLive.observe(this, Observer { info ->
            if (info == null) {
                return@Observer
            }
            if (info.count != session.remoteId) {
                return@Observer
            }
            val progress = (info.rate * 100).toInt()
            // Same range rule as the sync observer. Completion triggers a refresh and stops the
            // spinner.
            if (progress <0 || 99 < progress){
                viewModel.sessionChangedLive.postValue(session.remoteId)
                findViewById<ImageView>(R.id.transcribe_loading).clearAnimation()
                findViewById<ImageView>(R.id.transcribe_loading).hide()
            }else if (session.transferStatus == TransferStatus.Transferring){
                // still transferring: leave the views as they are
            }else {
                // The decoding percentage is shown with the rotating loader and without the
                // button.
                findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).show()
                findViewById<TextView>(R.id.tv_transcribe).text = getString(R.string.shorthand_decoding)+progress+"%"
                findViewById<TextView>(R.id.btn_transcribe).hide()
                findViewById<ImageView>(R.id.transcribe_loading).startAnimation(loadingAnim)
                findViewById<ImageView>(R.id.transcribe_loading).show()
            }
        })

        viewModel.errorLive.observe(this, Observer {errorItem ->
            if (errorItem == null) {
                return@Observer
            }
            if (errorItem.sessionId != session.remoteId) {
                return@Observer
            }

            // Any error for this session only triggers a full reload. No message is shown.
            viewModel.sessionChangedLive.postValue(session.remoteId)
        })

        viewModel.syncErrorLive.observe(this, Observer {errorItem ->
            if (errorItem == null) {
                return@Observer
            }
            if (errorItem.sessionId != session.remoteId) {
                return@Observer
            }
            // The bar and button come back with the animation hidden, so the user can tap again
            // after the error.
            ToastUtil.showLong(this@ShorthandActivity,errorItem.msg)
            findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
            findViewById<RecyclableLottieAnimationView>(R.id.iv_sync).hide()
            findViewById<TextView>(R.id.btn_transcribe).show()
        })

        RecordManager.getInstance().records.observe(this, Observer { list ->
            if (list == null) {
                return@Observer
            }
            var info:SaveTimeInfo? = null
            // If several entries match, the last one wins. The detail adapter shows the sync
            // indicator when any entry matches this session.
            for (item in list){
                if (item.count == session.remoteId)
                    info = item
            }
            // For the detail adapter, every emission of the records list also triggers a full
            // session reload, whether or not the session was found.
            if (adapter is ShorthandDetailAdapter){
                (adapter as ShorthandDetailAdapter).setSyncVisible(info!=null)
                viewModel.sessionChangedLive.postValue(session.remoteId)
            }
        })

        // Download errors for this session are only shown as a long toast.
        viewModel.downloadErrorLive.observe(this, Observer {errorItem ->
            if (errorItem == null) {
                return@Observer
            }
            if (errorItem.sessionId != session.remoteId) {
                return@Observer
            }
            ToastUtil.showLong(this@ShorthandActivity,errorItem.msg)
        })
    }


    /**
     * The title dialog's hasCancel flag, kept across the POI search so the reopened dialog behaves
     * the same.
     */
    private var isDeletable = false

    private val uploadingSessionList = ArrayList<String>()

    /**
     * True while the subtitle list is dragged and for 1 s after it stops. observePosition skips
     * highlighting and auto-scroll while it is set.
     */
    private var isDeleting = false

    // Live recording (NEW) is the started state; DETAIL only plays back.
    private val isStarted: Boolean get() = shorthandType == ShorthandType.NEW

    /**
     * Gates partial and final recognition results. It is turned on by the setup callback and
     * turned off once by observeTimer when pageIndex drops below 0.
     */
    internal var isSyncing: Boolean = false

    /**
     * One listener instance, shared by every adapter this activity builds.
     */
    private val paragraphActionListener: ParagraphActionListener = ShorthandItemListener(this)

    private fun observePosition() = viewModel.seekPositionLive.observe(this, Observer {
        currentPosition ->
        logDebug(" viewModel.curPosition = $currentPosition  ${viewModel.currentAudio?.duration}")
        if (currentPosition != null) {

            // 时间设置
            val currentTimeStr = (currentPosition.toLong()/1000).formatTime()
            val audioDurationStr = ((session.duration ?: 0)/1000L).formatTime()
            // Position 65000 ms with a duration of 180000 ms shows "01:05/03:00". The waveform
            // index is position / 500, so 65000 selects point 130.
            header_tv_title.text = "$currentTimeStr/$audioDurationStr"

            // 波形同步
            audio_wave_detail.setCurrentNum(currentPosition/500)

            // The paragraph chosen is the first one with startAt <= position < endAt. A gap
            // between paragraphs gives null, which the adapter receives as no highlight.
            if (!isDeleting) {
                // 结束时间大于位置(位置在音频片段区间)
                val curParagraph = paragraphs.firstOrNull { (currentPosition >= it.startAt) && (currentPosition < it.endAt) }

                // 交由适配器处理背景切换
                (adapter as? ShorthandDetailAdapter)?.setHighlight(curParagraph, currentPosition)

                // 文本同步
                if (curParagraph != null) {
                    // Rows elsewhere are addressed as paragraph index + 1 (see onActivityResult),
                    // so the scroll target is curListItem + 1. The list scrolls only when that row
                    // is past the last fully visible row or before the first one. Visible
                    // positions of 0 or -1 skip these checks.
                    val curListItem = paragraphs.indexOf(curParagraph)

                    val layoutManager = rv_subtitle.layoutManager as LinearLayoutManager

                    val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                    logDebug("curListItem=$curListItem, lastVisibleItem=$lastVisibleItem, firstVisibleItem=$firstVisibleItem")
                    if (lastVisibleItem > 0  && curListItem + 1 > lastVisibleItem){
                        logError("smoothScrollToPosition")
                        rv_subtitle.smoothScrollToPosition(curListItem + 1)
                    } else if (firstVisibleItem > 0 && curListItem + 1 < firstVisibleItem) {
                        logError("smoothScrollToPosition")
                        rv_subtitle.smoothScrollToPosition(curListItem + 1)
                    }

                }
            }
        }
    })

    /**
     * At the end of playback, the waveform rewinds to 0, every paragraph's focus range is cleared
     * to -1, and all rows are redrawn.
     */
    private fun observePlayCompletion() = viewModel.completeLive.observe(this, Observer {
        isComplete ->

        if (isComplete == true) {
            audio_wave_detail.setCurrentNum(0)

            logError("onCompletion")
            // focusStart and focusEnd of -1 mean no highlighted range in any paragraph.
            paragraphs.forEach {
                it.focusStart = -1
                it.focusEnd = -1
            }
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    })

    private fun observePlayState() {
        // UI更新
        viewModel.isPlayingLive.observe(this, Observer { isEnabled ->
            if (isEnabled == null) return@Observer

            iv_action.setImageResource(
                if (isEnabled) R.drawable.selector_shorthand_record_pause
                    else R.drawable.selector_shorthand_record_play)
        })

        // A player error disables and dims the play button until a rebuild resets it.
        viewModel.mediaErrorLive.observe(this, Observer {
            error ->
            if (error == null) return@Observer
            ToastUtil.showResId(this, R.string.player_error)

            iv_action.isEnabled = false
            iv_action.alpha = 0.3f
        })
    }

    /**
     * Drives the NEW-mode button and the end-of-recording flow from the view model's numeric
     * record state.
     */
    private fun observeViewModelState() = viewModel.recordStateLive.observe(this, Observer {

        state ->
        logDebug("viewModel.state = $state")
        when (state) {
            // The retry toast appears only while the pen is still connected by Bluetooth. The
            // session check runs either way.
            4 -> { // error
                if (HardwareFacade.getBluetoothProxy().connectionState == State.STATE_CONNECTED)
                    toast(getString(R.string.record_error_please_retry))
                checkSessionState()
            }
            // In NEW mode, reaching state 3 starts the stop-and-check flow. In DETAIL mode it only
            // closes the dialog.
            3 -> {
                loadingDialog.dismiss()
                if (this@ShorthandActivity.shorthandType != ShorthandType.DETAIL)
                    checkSessionState()
            }
            // Backs up the waveform data before the pause animation. Animations are never started
            // on top of a running one.
            2 -> {
                audio_wave.backupData()
                if (!bt_action.isAnimating()) {
                    showStatusMessage("play2pause.json")
                }
            }
            1 -> {
                if (!bt_action.isAnimating()) {
                    showStatusMessage("pause2play.json")
                }
            }
            5 -> { // Timeout
                if (!bt_action.isAnimating()) {
                    showStatusMessage("pause2play.json")
                }
                toast(getString(R.string.record_timeout_please_retry))
            }
        }
    })

    /**
     * Plays the given Lottie file on bt_action, restarting from the first frame on repeat.
     */
    private fun showStatusMessage(id: String) {

        bt_action.run {
            repeatMode = LottieDrawable.RESTART
            setAnimation(id)
            playAnimation()
        }
    }

    private fun observePartialResult() = viewModel.partialResultLive.observe(this, Observer {
        part ->
        if (part == null) return@Observer
        logDebug("partResult = ${part.result}")
        // Shown only for the live session while syncing. The list scrolls to itemCount, one past
        // the last index, to follow the text.
        if (part.sessionId == viewModel.session.remoteId && isSyncing) {
            adapter.setHighlightText(part.result)
            logError("smoothScrollToPosition")
            rv_subtitle.smoothScrollToPosition(adapter.itemCount)
        }
    })

    private fun observeDeviceState() = CloudSyncManager.getInstance().errorMessage.observe(this@ShorthandActivity, object : Observer<String> {
        override fun onChanged(message: String?) {

            if (message == null)
                return
            logError("observeDeviceState: $message")
            this@ShorthandActivity.cloud_sync_progress.text = message.toString()
            this@ShorthandActivity.loadingDialog.dismiss()
            // Messages without '@' close the dialog and unsubscribe, so later messages are
            // ignored. Messages containing '@' keep the observer.
            if (message.indexOf('@') < 0) {
                loadingDialog.dismiss()
                CloudSyncManager.getInstance().errorMessage.removeObserver(this)
            }
        }
    })

    /**
     * Closes the loading dialog once CloudSyncManager reports that this session's upload finished.
     */
    private fun observeDeviceDisconnect() = CloudSyncManager.getInstance().uploadedRemoteId.observe(this@ShorthandActivity, object : Observer<Int> {
        override fun onChanged(session: Int?) {

            if (session == null) return

            // 数据同步完成
            if (session == this@ShorthandActivity.session.remoteId) {
                this@ShorthandActivity.loadingDialog.dismiss()
            }
        }
    })

    /**
     * Only code 1001 is handled, by closing the loading dialog. All other codes are ignored.
     */
    private fun observeErrorCode() = CloudSyncManager.getInstance().statusCode.observe(this, object : Observer<Int> {
        override fun onChanged(code: Int?) {
            if (code == null) return
            when(code) {
                1001 -> {
                    loadingDialog.dismiss()
                }
                else -> Unit
            }
        }
    })

    private fun observeRecognizeResult() = viewModel.resultLive.observe(this, Observer {
        result ->

        result ?: return@Observer

        if (result.sessionId == viewModel.session.remoteId && isSyncing) {

            logDebug("recognizeResult = $result")
            // While downloading, results are not merged locally. A full reload is triggered
            // instead.
            if (viewModel.downloadingLive.value != true) {
                val sentence = result.sentence
                // A sentence id that is already present returns from the whole observer, because
                // return@Observer leaves the lambda and not just forEach.
                paragraphs.forEach { paragraph ->
                    if (paragraph.sentences.firstOrNull { it.id == sentence.id } != null) return@Observer
                    paragraph.fontSize = UserManager.getInstance().getFrontSize()
                }
                val firstSentence = paragraphs.lastOrNull()?.sentences?.firstOrNull()
                val lastParagraph = paragraphs.lastOrNull() ?: Paragraph(-500, -500)

                // A sentence joins the last paragraph when it starts at most 2000 ms after that
                // paragraph's end, comes from the same file as its first sentence, and the
                // paragraph is at most 150 characters. End 10000 with start 11500 merges; start
                // 12500 opens a new paragraph. The size is checked before appending, so a
                // paragraph can grow past 150.
                when {sentence.startAt - lastParagraph.endAt <= 2000 && sentence.fileId == (firstSentence?.fileId ?: 0) && lastParagraph.size <= 150 -> {
                    lastParagraph.run {
                        sentences.add(sentence)
                        content += sentence.content
                        size = content.length
                        endAt = sentence.endAt.toInt() }
                    }
                    else -> {
                        Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt()).run {
                            sentences.add(sentence)
                            content += sentence.content
                            size = content.length
                            paragraphs.add(this)
                        }
                    }
                }
                // paragraphs.size is the row of the last paragraph under the index + 1 mapping
                // used elsewhere.
                val size = paragraphs.size
                // 自动滚
                adapter.updateItems(paragraphs, isStarted)
                adapter.notifyItemRangeChanged(size, 1)
                logError("smoothScrollToPosition")
                rv_subtitle.smoothScrollToPosition(adapter.itemCount)
            } else {
                viewModel.sessionChangedLive.postValue(session.remoteId)
            }
        }
    })


    /**
     * Runs on every timer tick and again from onResume. The header shows milliseconds formatted by
     * formatTime(true).
     */
    private fun observeTimer() {
        viewModel.cDuration.observe(this, Observer<Long> { timer ->
            if (timer != null && timer != 0L) {
                findViewById<TextView>(R.id.header_tv_title).text = timer.formatTime(true)
            }
            // pageIndex is set to -1 by the disconnect branch of checkSessionState. Syncing is
            // then switched off once, and the continue panel and its click handler are set on
            // every tick.
            if (TeemoService.getInstance().pageIndex < 0) {
                if (isSyncing) {
                    isSyncing = !isSyncing
                    PingbackManager.getInstance(this).pingPage(Page.tr_home_page, Tag.M_JXZXDJ)
                }
                findViewById<ConstraintLayout>(R.id.cl_continue_trans).show()
                findViewById<View>(R.id.continue_trans_shadow).show()
                viewModel.setContinueTrans(false)
                findViewById<TextView>(R.id.btn_continue_trans).setOnClickListener {
                    showContinueDialog()
                }
            }
        })
    }

    private fun showContinueDialog() {
        val msg = CommonDialog.Builder(this@ShorthandActivity)
                .setTitle(getString(R.string.shorthand_recording_continue_preview))
                .setContent(getString(R.string.continue_trans_dialog_content))
                .setPositiveButton(getString(R.string.shorthand_recording_continue_preview),
                        object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand, Tag.M_DJJXZXAN)
                                findViewById<ConstraintLayout>(R.id.cl_transcribe).show()
                                findViewById<ConstraintLayout>(R.id.cl_continue_trans).hide()
                                findViewById<View>(R.id.continue_trans_shadow).hide()
                                // Setting pageIndex to 600 stops observeTimer from showing the
                                // panel again. The view model then gets the session id to continue
                                // with.
                                TeemoService.getInstance().pageIndex = 600
                                viewModel.setContinueTrans(true)
                                viewModel.getContinueSessionId().postValue(session.remoteId)
                                dialog.dismiss()
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        })
                .create()
        msg.show()
    }

    /**
     * Copies only the smooth flag, and only into a record that is already loaded. A null result
     * changes nothing.
     */
    private fun syncRecordSmooth() {

            viewModel.getRecord(session.remoteId) { record: Record? ->
                if (record != null) {
                    this@ShorthandActivity.record?.smooth = record.smooth
                }
            }

    }

    private fun showWifiWarningDialog() {
        // Members at level 1 skip the dialog and the upload-decode task is queued at once.
        if (UserManager.getInstance().getMemberLevel() == 1) {
            RecordManager.getInstance().addUploadDecodeTask(session.remoteId)
            return
        }
        val cw = CommonDialog.Builder(this)
                .setContent(getString(R.string.shorthand_wifi_warn_content))
                .setCheckBox(object : CommonDialog.CheckListener {
                    override fun onCheckChanged(isChecked: Boolean) {
                    }
                }, true, getString(R.string.shorthand_wifi_warn_not))
                .setPositiveButton(getString(R.string.shorthand_wifi_warn_continue),
                        object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                RecordManager.getInstance().addUploadDecodeTask(session.remoteId)
                                dialog.dismiss()
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        })
                .create()
        cw.show()
    }

    private fun showMembershipDialog(){
        val md = CommonDialog.Builder(this).setTitle(getString(R.string.to_be_member_title))
                .setContent(getString(R.string.to_be_member_desc))
                .setNegativeButton(getString(R.string.cancel),
                        object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                dialog.dismiss()
                            }
                        })
                .setPositiveButton(getString(R.string.to_be_member),
                        object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                ActionHandledBrowserActivity.launch(
                                        this@ShorthandActivity,
                                        getString(R.string.web_activity_title_membership),
                                        "/record_app/recharge_vip")
                                dialog.dismiss()
                            }
                        })
        md.create().show()
    }

    /**
     * Shows the stop message, then after 500 ms stops recording and flips the button animation. If
     * the view model has no current session, the activity closes right away. Otherwise the state
     * observer continues the flow.
     */
    private fun stopRecording() {
        logDebug("stopSession")
        loadingDialog.setContent(getString(R.string.shorthand_wait_stop_record))
        loadingDialog.show()
        findViewById<TextView>(R.id.tv_finish).postDelayed({
            logDebug("currentSession=${viewModel.getCurrentSession()}")
            viewModel.stopRecord()
            playAnimation("play2pause.json")
            if (viewModel.getCurrentSession() == null){
                logError("currentSession = null")
                finish()
            }
        }, 500L)
    }

    private fun checkSessionState() {
        logDebug("checkSession")
        // pageIndex 600 keeps observeTimer from showing the continue panel while the outcome is
        // decided. The marks are saved before anything else.
        TeemoService.getInstance().pageIndex = 600
        val mark = findViewById<SimpleWaveform>(R.id.audio_wave).markPoint
        viewModel.saveMarkPoints(mark)

            ThreadUtil.runInBackground {
                // A stopped session is refreshed 1 s later. It opens in ShorthandDetailActivity
                // only if its sync status is Finish, and this activity closes either way.
                if (viewModel.isStopped()) {
                    runOnUiThread {
                        if (!isFinishing) {
                            findViewById<TextView>(R.id.tv_finish).postDelayed({
                                viewModel.refreshSession { s: Session ->
                                    logError("getSessionFirst session ======$s")
                                    if (s.syncStatus == SyncStatus.Finish) {
                                        startActivity(
                                                ShorthandDetailActivity.createIntent(this@ShorthandActivity, s))
                                    }
                                    finish()
                                }
                            }, 1000L)
                        } else {
                            finish()
                        }
                    }
                } else if (HardwareFacade.getBluetoothProxy().connectionState == State.STATE_CONNECTED) {
                    // If recording did not stop but the pen is connected, the title dialog opens
                    // with a delete option, and its POI is parsed from the session's address JSON.
                    runOnUiThread {
                        val poiJson = Gson().fromJson(session.address, PoiJson::class.java)
                        showEditTitleDialog(viewModel.getCurrentSession()!!.title, true, poiJson)
                    }
                } else {
                    // When disconnected, pageIndex -1 lets observeTimer offer continuing. The
                    // dialog cannot be cancelled and closes the activity.
                    TeemoService.getInstance().pageIndex = -1
                    runOnUiThread {
                        CommonDialog.Builder(this@ShorthandActivity)
                                .setTitle(getString(R.string.shorthand_disconnect_tip))
                                .setCancelable(false)
                                .setKnowButton(getString(R.string.know),
                                        object : CommonDialog.ButtonClickListener {
                                            override fun onClick(dialog: CommonDialog, inputText: String) {
                                                dialog.dismiss()
                                                finish()
                                            }
                                        })
                                .create().show()
                    }
                }
            }


    }

    /**
     * With [hasMs] the value is in milliseconds and becomes "mm:ss.xx" below one hour, else "hh:mm:ss";
     * without it the value is in seconds and becomes "[h:]mm:ss".
     */
    private fun Long.formatTime(hasMs: Boolean = false): String {
        var t = this
        return if (hasMs) {
            // In milliseconds mode: 65430 gives 43 hundredths, 65 s, and "01:05.43". From one hour
            // up, the hundredths are dropped, so 3723450 gives "01:02:03".
            val ms = t % 1000 / 10
            val sss = if (ms < 0) "00" 
            else if (ms < 10) "0${ms}" 
            else "$ms"
            t /= 1000
            val s = t % 60
            val m = (t / 60) % 60
            val h = (t / 60) / 60
            val ss = if (s < 10) "0${s}" else "$s"
            val sm = if (m < 10) "0${m}" else "$m"
            val sh = if (h < 10) "0${h}" else "$h"
            if (h == 0L) "${sm}:${ss}.${sss}" 
            else "${sh}:${sm}:${ss}" 
        } else {
            // In seconds mode the hour has no padding and appears only when non-zero: 3725 gives
            // "1:02:05" and 125 gives "02:05".
            val s = t % 60
            val m = (t / 60) % 60
            val h = (t / 60) / 60
            val sm = if (m < 10) "0${m}" else "$m"
            val ss = if (s < 10) "0${s}" else "$s"
            (if (h > 0) "${h}:" else "")+"${sm}:${ss}"
        }
    }

    private var timestamp = 0L

    private fun buildParagraphs(sentences: List<Sentence>?): ArrayList<Paragraph> {
        val list = ArrayList<Paragraph>()
        sentences ?: return list

        // Reset here so the count covers only the sentences passed in now.
        charCount = 0

        // Sessions whose deviceId is "0000" get one paragraph per sentence, with no merging.
        if (session.deviceId == "0000") {
            sentences.forEach { sentence ->
                charCount += sentence.content.length
                val temp = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                temp.sentences.add(sentence)
                temp.content += sentence.content
                temp.size = temp.content.length
                list.add(temp)
            }
        } else {
            var temp = Paragraph(-100, -100)
            var lastSentencePlaceId = 0
            var lastSentenceTag = -1
            // Speaker grouping is used only when a record exists and its currentSpeaker is not 1.
            // Otherwise sentences are grouped by time gap and file.
            val buildByTag = record != null && record!!.currentSpeaker != 1

            sentences.forEach { sentence ->
                charCount += sentence.content.length
                if (session.type == SessionType.Shorthand) {
                    val tempOverSize = temp.size + sentence.content.length > 150
                    // In speaker mode, consecutive sentences with the same tag merge while the
                    // total stays at most 150 characters. In time mode, a sentence merges within
                    // 2000 ms of the previous end, from the same file, and not over 150. A
                    // paragraph of 140 ending at 8000 takes a 10-character sentence starting at
                    // 9000 (150 total), but not an 11-character one.
                    if ((buildByTag && lastSentenceTag != -1 && lastSentenceTag == sentence.tag && temp.size + sentence.content.length <= 150) || (!buildByTag && sentence.startAt - temp.endAt <= 2000 && sentence.fileId == lastSentencePlaceId && !tempOverSize)) {
                        temp.sentences.add(sentence)
                        temp.content += sentence.content
                        temp.size = temp.content.length
                        temp.endAt = sentence.endAt.toInt()
                    } else {
                        // A new paragraph starts and becomes the reference for the following
                        // sentences' file and tag checks.
                        lastSentencePlaceId = sentence.fileId
                        lastSentenceTag = sentence.tag
                        temp = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                        if (buildByTag) {
                            temp.tag = sentence.tag
                            // Speaker names are a comma-separated list indexed by tag - 1: tag 2
                            // takes the second name. A tag beyond the list is caught, and the
                            // sentence's tag is set to 0.
                            val speakerNames = record?.speakerNames?.split(",")
                            if (sentence.tag > 0 && speakerNames != null && !speakerNames.isEmpty()) {
                                try {
                                    temp.speakerName = speakerNames[sentence.tag - 1]
                                } catch (e: Exception) {
                                    sentence.tag = 0
                                }
                            }
                        }

                        temp.sentences.add(sentence)
                        temp.content += sentence.content
                        temp.size = temp.content.length
                        list.add(temp)
                    }
                } else if (session.type == SessionType.Simultaneous) {
                    // Simultaneous sessions keep one paragraph per sentence, including the
                    // foreign-language text.
                    lastSentencePlaceId = sentence.fileId
                    temp = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                    temp.sentences.add(sentence)
                    temp.content += sentence.content
                    temp.contentForeign += sentence.contentForeign
                    list.add(temp)
                }

            }
            // New paragraphs are added to the list when they are created, so this adds temp only
            // if it is not already there and does not have the negative placeholder start.
            if (temp.startAt >= 0 && !list.contains(temp))
                list.add(temp)
        }

        return list
    }

    // Request codes for the sentence editor and the two POI search entries
    val requestEditSentence = 1001

    private val requestGoToPoiSearch = 1002

    private val requestMoreToPoiSearch = 1003

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logDebug("requestCode=$requestCode, resultCode=$resultCode")
        when (requestCode) {
            requestEditSentence -> {
                // No data leads to a full reload instead of a local patch.
                if (data == null) {
                    viewModel.sessionChangedLive.postValue(session.remoteId)
                } else {
                    val position = data.getIntExtra("position", -1)
                    val content = data.getSerializableExtra("sentence")
                    // "cancel" defaults to true, so a result without it changes no paragraph.
                    // lastSyncTime is updated in either case.
                    val cancel = data.getBooleanExtra("cancel", true)
                    val isMarked = data.getBooleanExtra("isMarked", false)
                    lastSyncTime = data.getLongExtra("updateTime", 0)
                    val speakerName = data.getStringExtra("name")
                    logDebug("position = "+position+", cancel="+cancel + ", content=" + content)
                    val percentTemp = UserManager.getInstance().frontSize

                    if (!cancel) {
                        if (position >= 0) {
                            if (content == null) {
                                // A null sentence means it was deleted. The paragraph is removed
                                // and row position + 1 is notified.
                                paragraphs.removeAt(position)
                                adapter.updateItems(paragraphs, isStarted)
                                adapter.notifyItemRemoved(position + 1)
                            } else {
                                content as Sentence
                                val sentences = ArrayList<Sentence>()
                                sentences.add(content)
                                // The edited paragraph is replaced by one holding only the
                                // returned sentence. It takes the stored size code, the mark flag,
                                // the tag and the speaker name, with its focus range cleared to
                                // -1.
                                paragraphs[position] = Paragraph(content.startAt.toInt(), content.endAt.toInt(), content.content, "", sentences, -1, -1, -1, false, content.content.length, 0, percentTemp, isMark = isMarked, tag = content.tag, speakerName = speakerName)
                                adapter.updateItems(paragraphs, isStarted)
                                adapter.notifyItemChanged(position + 1)
                            }
                        } else {
                            viewModel.sessionChangedLive.postValue(session.remoteId)
                        }
                    }
                }
            }
            requestGoToPoiSearch -> {
                if (data != null) {
                    val searchName = data.getStringExtra("POI_SEARCH")
                    val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
                    val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
                    val address = data.getStringExtra("POI_ADDRESS")?:""
                    var poi: PoiJson? = PoiJson(searchName, longitude, latitude, address)
                    // An empty name falls back to the POI shown before the search. "NULL" clears
                    // the POI. A POI that still has no name is dropped.
                    when {
                        searchName.isEmpty() -> poi?.name = defaultPoiName
                        searchName == "NULL" -> poi = null
                    }
                    if (poi?.name.isNullOrEmpty()) {
                        poi = null
                    }
                    logDebug("GO_TO_POISEARCH " + searchName + " - " + longitude + " - " + latitude)
                    // Reopens the title dialog with the title and delete flag saved before the
                    // search.
                    showEditTitleDialog(currentAddress, isDeletable, poi)
                }
            }
            requestMoreToPoiSearch -> {
                if (data != null) {
                    val searchName = data.getStringExtra("POI_SEARCH")
                    val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
                    val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
                    val address = data.getStringExtra("POI_ADDRESS")?:""
                    var poi: PoiJson? = PoiJson(searchName, longitude, latitude, address)
                    // The session's current POI is parsed from its address JSON, so an empty
                    // result can keep the old name.
                    val originPoi: PoiJson? = Gson().fromJson(session.address, PoiJson::class.java)
                    when {
                        searchName.isNullOrEmpty() -> poi?.name = originPoi?.name ?: ""
                        searchName == "NULL" -> poi = null
                    }
                    if (poi?.name.isNullOrEmpty()) {
                        poi = null
                    }
                    // The address is updated only for a non-empty name that differs from the
                    // stored one. The update runs in the background, and the new address is pushed
                    // to the adapter on the UI thread.
                    if (!TextUtils.isEmpty(searchName)) {
                        if (originPoi?.name != searchName) {
                            logDebug("update address ${originPoi?.name} - $searchName")
                            ThreadUtil.runInBackground { viewModel.updateAddress(session, poi, finish = {
                                session.address = it
                                runOnUiThread { adapter.setSession(session) }
                            }) }
                        }
                    }
                    logDebug("MORE_TO_POISEARCH " + searchName + " - " + longitude + " - " + latitude)
                }
            }
            // Language picker result: the code is saved globally, the label updated, the view
            // model switched, and the change reported.
            3876 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val language = data.getParcelableExtra<Language>("result_key_language")
                    UserManager.getInstance().languageCode = language.code
                    findViewById<TextView>(R.id.tv_shorthand_language).text = language.shortShortName
                    viewModel.setLanguage(language.code)
                    val map = HashMap<String, String>()
                    map["language"] = language.code
                    PingbackManager.getInstance(this).pingPageWithParams(Page.tr_record_shorthand, Tag.M_DJYYQHAN, map)
                }
            }
        }

        // Every result, whatever its request code, is also handed to the App's share flow.
        App.getInstance()?.onShareActivityResult(requestCode, resultCode, data, ShareCallback(this))

    }

    private fun requestBlePermissions() {
        RxPermissions(this)
                .request(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { result ->
                    logDebug("request result = $result")
                    // A refusal is only logged. Recording continues without the permissions.
                    if (!result) {
                        logDebug("ble转传功能需要定位权限,否则可能扫描不到设备")
                    }
                }
    }

    private fun showDeleteDialog(recordId: String, finishOnDelete: Boolean, poi: PoiJson?, recordTitle: String) {
        val confirmListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, text: String) {
                dialog.dismiss()
                currentAddress = ""
                defaultPoiName = ""
                lastLanguage = ""
                // Confirming clears the stashed title, POI name and typed text. With
                // finishOnDelete, the session sync runs in the background and the activity closes;
                // otherwise only the loading dialog is dismissed.
                if (finishOnDelete) {
                    PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand,
                            Tag.M_DJSSZXSC)
                    ThreadUtil.runInBackground { viewModel.syncSession(true) }
                    finish()
                } else {
                    loadingDialog.dismiss()
                }
            }
        }

        // Cancelling the delete goes back to the title dialog with the original title and POI.
        val cancelListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, content: String) {
                dialog.dismiss()
                showEditTitleDialog(recordTitle, finishOnDelete, poi)
            }
        }

        val deleteDialog = CommonDialog.Builder(this)
                .setTitle(getString(R.string.del_record_title))
                .setEditable("", false)
                .setPositiveButton(getString(R.string.del), confirmListener)
                .setNegativeButton(getString(R.string.cancel), cancelListener)
                .create()
        deleteDialog.show()
    }

    fun showEditTitleDialog(title: String, hasCancel: Boolean, poiJson: PoiJson?) {
        logDebug("show editTitle dialog,hascancle == $hasCancel")
        val titleListener = TitleEditListener(this, title, hasCancel, poiJson)
        // Saving is handled by TitleEditListener. When hasCancel is set, the negative button
        // becomes Delete and leads to the delete confirmation; otherwise it only closes the
        // dialog.
        val dialog = RecordInfoDialog.Builder(this)
                .setEditTitle(if (lastLanguage.isNullOrEmpty()) title else lastLanguage!!)
                .setPositiveButton(getString(R.string.save), titleListener)
                .setNegativeButton(if (hasCancel) getString(R.string.delete) else getString(R.string.cancel), object : RecordInfoDialog.ConfirmListener {
                    override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                        dialog.dismiss()
                        if (hasCancel) {
                            showDeleteDialog(session.remoteId.toString(), hasCancel, poiJson, title)
                        }
                    }
                })
                .setPoiListener(object : RecordInfoDialog.ConfirmListener {
                    // Before opening POI search, the typed text, title, delete flag and current
                    // POI name are stored, so the result handler can rebuild this dialog. The POI
                    // entry is enabled only under the China locale.
                    override fun onClick(dialog: RecordInfoDialog, inputText: String) {
                        lastLanguage = inputText
                        currentAddress = title
                        isDeletable = hasCancel
                        defaultPoiName = poiJson?.name ?: ""
                        val jsonStr = poiJson?.let { Gson().toJson(poiJson) } ?: ""
                        startActivityForResult(PoiSearchActivity.createIntent(this@ShorthandActivity, jsonStr), requestGoToPoiSearch)
                        dialog.dismiss()
                    }
                }, LocaleUtil.currentLocale() == Locale.CHINA)
                .setPoiText(poiJson?.name ?: "")
                .setCancelable(false)
                .setInputAsHint()
                .create()
        dialog.show()
    }

    /**
     * Under the China locale the title is the date without year, then the "of" string, then the
     * record type name. Other locales get the type name, the "on" string and the full date.
     */
    private fun buildDefaultTitle(type: RecordType): String {
        val dateFormat = if (LocaleUtil.currentLocale() == Locale.CHINA) {
            TimeUtils.getString(R.string.format_date_no_year)
        } else {
            TimeUtils.getString(R.string.format_date)
        }
        val date = SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(System.currentTimeMillis()))
        val title = RecordType.getDisplayName(type)
        val of = TimeUtils.getString(R.string.of)
        val name = date + of + title
        return if (LocaleUtil.currentLocale() == Locale.CHINA) name else title + " " + getString(R.string.on) + " " + date
    }

    private fun registerNetworkReceiver() {
        val filter = IntentFilter();
        // This is the same action string as ConnectivityManager.CONNECTIVITY_ACTION, which
        // onReceive checks. The receiver is registered in onCreate and unregistered in onDestroy.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(networkReceiver, filter)
    }

    private fun unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver)
    }

    private fun showUpdateAppDialog() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.data_loading_fail))
                .setContent(getString(R.string.data_need_udpate_app))
                .setNegativeButton(getString(R.string.to_do_later), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        this@ShorthandActivity.finish()
                    }
                }).setPositiveButton(getString(R.string.app_upgrade), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        this@ShorthandActivity.setResult(Activity.RESULT_OK, Intent().putExtra("IS_NEED_UPDATE_APP", true))
                        this@ShorthandActivity.finish()
                    }
                })
                .setCancelable(false)
                .create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterNetworkReceiver()
        // The dialog may never have been created if onCreate finished early, so it is checked
        // before being cancelled.
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) loadingDialog.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Reposting the current timer value reruns observeTimer after returning, which refreshes
        // the header and the continue-panel check.
        viewModel.cDuration.postValue(viewModel.cDuration.value)
        var map = HashMap<String, String>()
        // The page view is reported only for shorthand sessions: "1" for live recording, "0" for
        // detail.
        if (session.type == SessionType.Shorthand) {
            if (shorthandType == ShorthandType.NEW) {
                map["is_realtime"] = "1"
            } else {
                map["is_realtime"] = "0"
            }
            PingbackManager.getInstance(this).pingWithParams(Page.tr_record_shorthand.name, Tag.record_detail_page.name, map)
        }
    }

    /**
     * Releases the player and closes only when the whole session was deleted. Other deletions
     * leave the screen as it is.
     */
    override fun onSessionDeleted(id: Int, deleteAll: Boolean) {
        if (deleteAll) {
            viewModel.releasePlayer()
            finish()
        }
    }
}
