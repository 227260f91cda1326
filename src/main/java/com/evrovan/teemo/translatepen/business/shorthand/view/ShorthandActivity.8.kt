package com.evrovan.teemo.translatepen.business.shorthand.view

import android.animation.Animator
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareData
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.pay.LanguageSelectActivity
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ParagraphActionListener
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.waveview.DragWaveform
import com.evrovan.waveview.SimpleWaveform

class ShorthandActivity: BaseActivity(), DeleteDialogFragment.SessionDeleteListener {
    lateinit var viewModel: ShorthandViewModel

    private var lastClickTime = 0L

    lateinit var shorthandType: ShorthandType

    private lateinit var session: Session

    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null

    private var continuing = false

    private var isDownloading = false

    private val paragraphs: ArrayList<Paragraph> = ArrayList()

    private var selectedPositions: MutableList<Int> = ArrayList<Int>()

    private val colorNormal = 0

    private lateinit var currentAnim: String

    companion object Launcher {
        fun createIntent(context: Context, session: Session, percent:Int = 0): Intent {
            return Intent(context, ShorthandActivity::class.java).apply {
                // Session is stored as a Parcelable under "SESSION". Readers must use the same key
                // and type.
                putExtra("SESSION", session as Parcelable)
                putExtra("PERCENT", percent)
                // Intents built here always open in DETAIL mode. PERCENT defaults to 0.
                putExtra("ShorthandType", ShorthandType.DETAIL.name)
            }
        }
    }

    private fun setupClickListeners() {
        // Finish button
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_shorthand.name,Tag.click_finish_record_button.name)
            refreshAfterLabel()
        }

        // Action button (play/pause)
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setOnClickListener {
            // Auto-save state blocks the record toggle before any pingback is sent.
            if (isAutoSave()) return@setOnClickListener
            if (findViewById<RecyclableLottieAnimationView>(R.id.bt_action).isAnimating) return@setOnClickListener

            APIManager.getInstance().sendPingback(Page.tr_shorthand.name, Tag.click_pause_record_button.name, Op.click.name)

            // Only session ids 1, 5 and 2 act here. Any other value, or null, leaves the button
            // doing nothing beyond the pingback.
            when (viewModel.currentSessionId.value) {
                1 -> {
                    viewModel.startRecording()
                    showStatusMessage("play2pause.json")
                }
                5 -> {
                    viewModel.startRecording()
                    showStatusMessage("play2pause.json")
                }
                2 -> {
                    viewModel.setRecordType(session.recordType)
                    showStatusMessage("pause2play.json")
                }
            }
        }

        // Playback action button (play/pause audio)
        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_play_click.name)
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_play_button.name, Op.click.name)
            if (viewModel.playEnabled.value == true) {
                viewModel.pausePlayback()
            } else {
                viewModel.play()
            }
        }

        // Audio seek bar
        findViewById<DragWaveform>(R.id.audio_wave_detail).setOnSeekBarChangeListener(object : DragWaveform.SeekListener{
            override fun onProgressChanged(i: Int) {
                APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.drag_record_progress.name, Op.drag.name)
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_drag_progressbar.name, Op.click.name)
                // The waveform reports whole seconds and seekTo takes milliseconds, so position 12
                // seeks to 12000.
                viewModel.seekTo(i * 1000)
            }
        })

        // Share button
        findViewById<ImageView>(R.id.iv_shorthand_share).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_share.name)
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_share_button.name, Op.click.name)

            val isAudioShare = (session.type == SessionType.Shorthand &&
                    (session.storageStatus == StorageStatus.Temp || session.storageStatus == StorageStatus.Member))
            val uploadFinish = session.transferStatus == TransferStatus.Transferred
            //音频文件上传的进度指示
            val uploadProgress = when {
                session.localStatus == 1 -> 1
                // transferProgressLive.value is read twice. The non-null check comes first so that
                // the !! on the second read holds on the main thread.
                viewModel.transferProgressLive.value != null && (100f * viewModel.transferProgressLive.value!!.rate).toInt() in 1..99 -> 2
                else -> 0
            }
            val data = ShareData(session, paragraphs, uploadProgress, if (isAudioShare) 1 else 0, uploadFinish, false)
            val app = App.getInstance()
            app?.shareWindow2(this, object : App.LoadingListener {
                override fun onLoadingStart() {
                    // Posting null ends the loading dialog through the statusMessage observer,
                    // with the same 500 ms minimum display.
                    viewModel.statusMessage.postValue(null)
                }

                override fun onLoadingSuccess() {}

                override fun onLoadingCancel() {}

                override fun onLoadingError(content: String) {
                    viewModel.statusMessage.postValue(content)
                }

            }, null, data)
        }

        // Transcribe button
        findViewById<TextView>(R.id.btn_transcribe).setOnClickListener {
            // Without a network the dialog is shown and neither transcribe path runs.
            if (!NetworkUtils.isNetworkAvailable()) {
                CommonDialog.Builder(this).setTitle(getString(R.string.network_error)).setKnowButton(getString(R.string.know), DismissClickListener())
                        .create()
                        .show()
                return@setOnClickListener
            }

            if (session.type != SessionType.Simultaneous) {
                refreshAfterShare()
            } else {
                refreshAfterRename()
            }
        }

        // Mark button (for recording)
        findViewById<ImageView>(R.id.shorthand_mark).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.realtime_record_mark.name)
            findViewById<SimpleWaveform>(R.id.audio_wave).addMark()
            // markPoint is read after addMark, so the list passed on includes the new mark.
            val markPoints =findViewById<SimpleWaveform>(R.id.audio_wave).markPoint
            viewModel.addMarkPoints(markPoints)

        }

        // Language selection
        findViewById<TextView>(R.id.tv_shorthand_language).setOnClickListener {
            val currentLanguage = UserManager.getInstance().getLanguageCode()
            showError(currentLanguage)
        }

        // Export button
        findViewById<TextView>(R.id.tv_export_and_share).setOnClickListener {
            showLoadingState()
        }
    }

    private fun shareParagraphs() {
        // These values mark the upload as done and the audio as shareable, unlike the share
        // button, which computes both from the session.
        val data = ShareData(session, paragraphs, 1, 1, true, false)
        App.getInstance()?.shareWindow2(this,
                object : App.LoadingListener {
                    override fun onLoadingStart() {
                        viewModel.statusMessage.postValue(null)
                    }

                    override fun onLoadingSuccess() {
                        // Only a finished share triggers a sync request. Cancel and error do not.
                        viewModel.sendSyncRequest()
                    }

                    override fun onLoadingCancel() {

                    }

                    override fun onLoadingError(content: String) {
                        viewModel.statusMessage.postValue(content)
                    }

                }, callback, data)
    }

    private fun openLanguageSelect(languageCode: String) {
        LanguageSelectActivity.launch(this, 3876, languageCode)
    }

    private fun showSmoothWarning() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.record_smooth_warning))
                .setKnowButton(getString(R.string.know), SmoothWarningListener())

                .create().show()
    }

    private lateinit var listener: ProgressHandler

    private fun playAnimation(animation: String) {
        // Reloading only when the name changes keeps a repeated state from restarting the same
        // animation.
        if (currentAnim != animation) {
            currentAnim = animation
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setAnimation(animation)
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).playAnimation()
        }
    }

    private fun playPauseToggleAnimation() {
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setAnimation("pause2play.json")
        // currentAnim is updated too, so a later playAnimation("pause2play.json") is skipped
        // rather than replayed.
        currentAnim = "pause2play.json"
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).speed = 2f
        var flag = true

        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).a(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).clearAnimation()
                // Progress is reset to 0 before the static image is set, so the next run starts
                // from the first frame.
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).progress = 0f
                // flag is captured by the listener and flips on every end. The first end shows the
                // transcribe image, the second the pause image, and so on alternately.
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

    private lateinit var callback: ActivityCallback

    private lateinit var itemListener: RecordCallback
    private lateinit var languageListener: ShorthandLanguageDialog.LanguageDialogListener
    private lateinit var adapter: ParagraphActionListener

    private var lastLanguage: String? = null

    private lateinit var contentCallback: (String)->Unit

    private fun observeToastMessages() {
        var lastShown = 0L
        val handler = Handler(Looper.getMainLooper())
        // A null message dismisses the loading dialog, and any other string is shown in it.
        // lastShown lives in this closure, so each call to this method keeps its own timestamp.
        viewModel.statusMessage.observe(this, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                showToast(t as String?)
            }

            fun showToast(content: String?) {
                if (content != null) {
                    // Clears any pending dismiss, so the 5000 ms timer always counts from the
                    // newest message, not an earlier one.
                    handler.removeCallbacksAndMessages(null)
                    loadingDialog.setContent(content)
                    loadingDialog.show()
                    lastShown = System.currentTimeMillis()
                    handler.postDelayed({
                        loadingDialog.dismiss()
                    }, 5000)
                } else {
                    val now = System.currentTimeMillis()
                    val diff = now - lastShown
                    // Keeps a message on screen for at least 500 ms. If null arrives 200 ms after
                    // showing, the dismiss is posted for 300 ms later. This branch does not clear
                    // earlier posted dismisses.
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

}
