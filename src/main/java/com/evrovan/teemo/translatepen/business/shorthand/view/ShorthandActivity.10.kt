package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.animation.Animation
import com.airbnb.lottie.LottieDrawable
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ParagraphActionListener
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandAdapter
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandCreateAdapter
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandDetailAdapter
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandSoundDetailAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.ToastUtil
import kotlinx.android.synthetic.main.activity_shorthand.*

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {

    private var isDeletable = false

    private val uploadingSessionList = ArrayList<String>()

    lateinit var viewModel: ShorthandViewModel
    private val loadingDialog by lazy { getLoadingDialog(getString(R.string.processing)) }
    // The DETAIL branch reads viewModel.isPlaying, so viewModel must be assigned before the
    // adapter, isDeleting or isStarted is first read.
    private val adapter: ShorthandAdapter by lazy {
        when(shorthandType) {
            ShorthandType.NEW -> ShorthandCreateAdapter(this, fontSize = UserManager.getInstance().getFrontSize(), uploadingSessionList = uploadingSessionList)
            else -> ShorthandDetailAdapter(this, fontSize = UserManager.getInstance().getFrontSize(), uploadingSessionList = uploadingSessionList, isPlaying = viewModel.isPlaying)}
    }
    // Each read parses the intent extra again.
    private val session: Session get() = intent.getParcelableExtra("SESSION")
    private var paragraphs = arrayListOf<Paragraph>()
    private var lastClickTime = 0L

    private val isDeleting: Boolean get() = adapter.mode == ShorthandSoundDetailAdapter.Mode.DELETE
    private val isStarted: Boolean get() = adapter.mode == ShorthandSoundDetailAdapter.Mode.RECORD
    private var isSyncing: Boolean = false
    private var title: String? = null
        set(value) {
            field = value
            // Blank titles leave the current header text in place.
            if (!value.isNullOrBlank()) {
                header_tv_title.text = value
            }
        }
    lateinit var shorthandType: ShorthandType
    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null
    private var continuing: Boolean = false // 继续录制

    private var animation: Animation? = null
    private var lastLanguage: String? = null
    private var selectedPositions: MutableList<Int> = arrayListOf()
    private val colorHighlight = 0
    private lateinit var callback: ActivityCallback
    private lateinit var itemListener: RecordCallback
    private lateinit var languageListener: ShorthandLanguageDialog.LanguageDialogListener
    private var autoSave = false

    private lateinit var paragraphActionListener: ParagraphActionListener
    private lateinit var contentCallback: (String) -> Unit

    private var currentAddress: String? = null
    private var defaultPoiName: String? = null
    private lateinit var networkReceiver: BroadcastReceiver

    enum class ShorthandType {
        NEW, DETAIL
    }

    companion object Launcher {
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            return Intent(context, ShorthandActivity::class.java).apply {
                putExtra("SESSION", session)
                putExtra("PERCENT", percent)
                // Screens opened through this intent always use the DETAIL type.
                putExtra("ShorthandType", ShorthandType.DETAIL.name)
            }
        }
    }

    private fun observePosition() = viewModel.seekPositionLive.observe(this, Observer {
        currentPosition ->
        logDebug(" viewModel.curPosition = $currentPosition  ${viewModel.audioInfo?.duration}")
        if (currentPosition != null) {

            // 时间设置
            val currentTimeStr = formatTime(currentPosition.toLong()/1000)
            // Positions and durations are in milliseconds and are shown in seconds. A null
            // duration is shown as zero.
            val audioDurationStr = formatTime((session.duration ?: 0)/1000L)
            header_tv_title.text = "$currentTimeStr/$audioDurationStr"

            // 波形同步
            audio_wave_detail.currentNum = currentPosition/500

            if (!isDeleting) {
                // 结束时间大于位置(位置在音频片段区间)
                val curParagraph = paragraphs.firstOrNull { (currentPosition >= it.startAt) && (currentPosition < it.endAt) }

                // 交由适配器处理背景切换
                (adapter as? ShorthandDetailAdapter)?.setHighlight(curParagraph, currentPosition)

                // 文本同步
                if (curParagraph != null) {
                    val curListItem = paragraphs.indexOf(curParagraph)

                    val layoutManager = rv_subtitle.layoutManager as LinearLayoutManager

                    val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                    logDebug("curListItem=$curListItem, lastVisibleItem=$lastVisibleItem, firstVisibleItem=$firstVisibleItem")
                    // Scroll so the item after the current one shows once it passes the last fully
                    // visible row. For example, curListItem 5 and lastVisibleItem 4 give 6 > 4, so
                    // it scrolls to 6. The > 0 guard skips -1, which is returned when no row is
                    // fully visible.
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

    private fun observePlayCompletion() = viewModel.completeLive.observe(this, Observer {
        isComplete ->

        if (isComplete == true) {
            audio_wave_detail.currentNum = 0

            logError("onCompletion")
            // Clearing the focus range to -1 removes the highlight, and every row is redrawn.
            paragraphs.forEach {
                it.focusStart = -1
                it.focusEnd = -1
            }
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
        }
    })

    private fun observePlayState() {
        // UI更新
        viewModel.playEnabled.observe(this, Observer { isEnabled ->
            if (isEnabled == null) return@Observer

            iv_action.setImageResource(
                if (isEnabled) R.drawable.selector_shorthand_record_pause
                    else R.drawable.selector_shorthand_record_play)
        })

        viewModel.mediaErrorLive.observe(this, Observer {
            error ->
            if (error == null) return@Observer
            ToastUtil.showResId(this, R.string.player_error)

            // After a media error, the play button stays disabled and dimmed.
            iv_action.isEnabled = false
            iv_action.alpha = 0.3f
        })
    }

    private fun observeViewModelState() = viewModel.currentSessionId.observe(this, Observer {

        state ->
        logDebug("viewModel.state = $state")
        when (state) {
            4 -> { // error
                // The retry toast appears only while the pen is connected. The screen is refreshed
                // in either case.
                if (PenConfigFactory.createConfig().isConnected())
                    toast(getString(R.string.record_error_please_retry))
                refreshOnResume()
            }
            3 -> {
                loadingDialog.dismiss()
                // The DETAIL screen is not refreshed when state 3 arrives.
                if (this@ShorthandActivity.shorthandType != ShorthandType.DETAIL)
                    refreshOnResume()
            }
            2 -> {
                audio_wave.backupData()
                // Skip the transition while an animation is running, so it is not restarted
                // midway.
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

    private fun showStatusMessage(id: String) {

        bt_action.run {
            setLoopMode(LottieDrawable.RESTART)
            setAnimation(id)
            playAnimation()
        }
    }

    private fun observePartialResult() = viewModel.partialResultLive.observe(this, Observer {
        part ->
        if (part == null) return@Observer
        logDebug("partResult = ${part.result}")
        // Partial text is applied only for the shown session and only while isSyncing is set.
        if (part.sessionId == viewModel.session.remoteId && isSyncing) {
            adapter.setHighlightText(part.result)
            logError("smoothScrollToPosition")
            rv_subtitle.smoothScrollToPosition(adapter.itemCount)
        }
    })

    private fun observeDeviceState() = CloudSyncManager.getInstance().getErrorMessage().observe(this@ShorthandActivity, object : Observer<String> {
        override fun onChanged(message: String?) {

            if (message == null)
                return
            logError("observeDeviceState: $message")
            this@ShorthandActivity.cloud_sync_progress.text = message.toString()
            this@ShorthandActivity.loadingDialog.dismiss()
            // Messages containing '@' keep this observer attached. Any other message detaches it,
            // so later errors no longer reach this screen.
            if (message.indexOf('@') < 0) {
                loadingDialog.dismiss()
                CloudSyncManager.getInstance().getErrorMessage().removeObserver(this)
            }
        }
    })

    private fun observeDeviceDisconnect() = CloudSyncManager.getInstance().getUploadedRemoteId().observe(this@ShorthandActivity, object : Observer<Int> {
        override fun onChanged(session: Int?) {

            if (session == null) return

            // 数据同步完成
            if (session == this@ShorthandActivity.session.remoteId) {
                this@ShorthandActivity.loadingDialog.dismiss()
            }
        }
    })

    private fun observeErrorCode() = CloudSyncManager.getInstance().getStatusCode().observe(this, object : Observer<Int> {
        override fun onChanged(code: Int?) {
            if (code == null) return
            when(code) {
                // Only status 1001 closes the dialog. Other codes are ignored.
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
            // While markDownloadLive is true, results are not merged. This session's remoteId is
            // posted to errorSessionLive instead.
            if (viewModel.markDownloadLive.value != true) {
                val sentence = result.sentence
                paragraphs.forEach { paragraph ->
                    if (paragraph.sentences.firstOrNull { it.id == sentence.id } != null) return@Observer
                    paragraph.fontSize = UserManager.getInstance().getFrontSize()
                }
                val firstSentence = paragraphs.lastOrNull()?.sentences?.firstOrNull()
                // When the list is empty, Paragraph(-500, -500) stands in as the last paragraph,
                // so the gap check still has an endAt to compare against.
                val lastParagraph = paragraphs.lastOrNull() ?: Paragraph(-500, -500)

                // A sentence joins the last paragraph only when all three hold: it starts at most
                // 2000 ms after that paragraph ends, it has the same fileId as the paragraph's
                // first sentence, and the paragraph holds at most 150 characters. For example,
                // endAt 10000 and startAt 11500 merge; startAt 12500 starts a new paragraph.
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
                val size = paragraphs.size
                // 自动滚
                adapter.updateItems(paragraphs, isStarted)
                adapter.notifyItemRangeChanged(size, 1)
                logError("smoothScrollToPosition")
                rv_subtitle.smoothScrollToPosition(adapter.itemCount)
            } else {
                viewModel.errorSessionLive.postValue(session.remoteId)
            }
        }
    })

}
