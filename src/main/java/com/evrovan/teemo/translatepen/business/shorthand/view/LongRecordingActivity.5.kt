package com.evrovan.teemo.translatepen.business.shorthand.view

import android.animation.Animator
import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrovan.teemo.log.util.showMessageDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.pay.LanguageSelectActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.common.view.RecyclableLottieAnimationView
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.waveview.DragWaveform
import com.evrovan.waveview.SimpleWaveform

class LongRecordingActivity : BaseActivity() {

    private var duration = 0L

    private var currentAnimation: String? = null

    lateinit var viewModel: LongRecordingViewModel

    private var languageItems: List<ShorthandLanguageDialog.LanguageItem>? = null

    private var recordId = 0

    private var ready: Boolean = false

    private var markPoints: List<Int> = ArrayList()

    private var autoScroll: Boolean = true

    private val playActionTag: Int

    private val poiRequestCode: Int

    private val charLimit: Int

    private val dragThreshold: Int

    private fun setupClickListeners() {
        findViewById<LinearLayout>(R.id.ll_finish_record).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_shorthand.name, Tag.click_finish_record_button.name)
            dismissDialogs()
        }

        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setOnClickListener {
            // Taps are ignored while isSessionValid() returns true, or while c() on the button
            // returns true.
            if (isSessionValid()){
                return@setOnClickListener
            }
            if (findViewById<RecyclableLottieAnimationView>(R.id.bt_action).isAnimating) {
                return@setOnClickListener
            }
            APIManager.getInstance().sendPingback(Page.tr_shorthand.name, Tag.click_pause_record_button.name, Op.click.name)
            // The tag must be set before updateAnimation, because the end listener reads it to
            // pick the final image. States other than 1, 5 and 2 ignore the tap.
            when (viewModel.getStateLiveData().value) {
                1 -> {
                    viewModel.doPause()
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag = playActionTag
                    updateAnimation("play2pause.json")
                }
                5 -> {
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag = playActionTag
                    viewModel.doPause()
                    updateAnimation("play2pause.json")
                    // Unlike state 1, pausing from state 5 also touches the recording animation
                    // and shows the paused text.
                    findViewById<RecyclableLottieAnimationView>(R.id.anim_recording).pauseAnimation()
                    findViewById<TextView>(R.id.tv_continue_trans_info).text = getString(R.string.recording_paused)
                }
                2 -> {
                    findViewById<RecyclableLottieAnimationView>(R.id.bt_action).tag = poiRequestCode
                    // Resuming uses the currently selected language and the session's record type.
                    viewModel.resumeRecording(selectedLanguage().code, session.recordType)
                    updateAnimation("pause2play.json")
                    findViewById<TextView>(R.id.tv_continue_trans_info).text = getString(R.string.recording_in_process)
                }
            }
        }

        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_play_click.name)
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_play_button.name, Op.click.name)
            // A null playing value counts as not playing, so the tap starts playback.
            if (viewModel.getPlayingLiveData().value == true) {
                viewModel.pausePlay()
            } else {
                viewModel.startPlay()
            }
        }

        findViewById<DragWaveform>(R.id.audio_wave_detail).setOnSeekBarChangeListener(object : DragWaveform.SeekListener {
            override fun onProgressChanged(duration: Int) {
                APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.drag_record_progress.name, Op.drag.name)
                APIManager.getInstance().sendPingback(Page.tr_record_shorthand.name, Tag.record_detail_page_drag_progressbar.name, Op.click.name)
                // The waveform value is scaled by 1000 before seeking. For example, 12 becomes
                // 12000.
                viewModel.seekTo(duration * 1000)
            }
        })

        findViewById<ConstraintLayout>(R.id.cl_shorthand_bottom_left).setOnClickListener {
            // Marks are rejected in music mode.
            if (this.session.recordType == RecordType.Music) {
                showMessageDialog(getString(R.string.remoter_error_mark_fail_in_music_mode))
            } else {
                PingbackManager.getInstance(this).ping(Page.tr_record_shorthand.name, Tag.realtime_record_mark.name)
                // The mark is added to the waveform first, so getMarkPoint already includes it
                // when the view model is updated.
                findViewById<SimpleWaveform>(R.id.audio_wave).addMark()
                val markPoint = findViewById<SimpleWaveform>(R.id.audio_wave).getMarkPoint()
                viewModel.updateMarkPoints(markPoint)
            }
        }

        findViewById<FrameLayout>(R.id.fl_select_language).setOnClickListener {
            // Language selection is blocked in music mode because transcription is not supported
            // there.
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

        // State 2 shows the paused tip. Every other state shows the preview-only tip.
        if (viewModel.getStateLiveData().value == 2) {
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
        LanguageSelectActivity.start(this, 3876, languageCode)
    }

    private fun showSmoothWarningDialog() {
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.record_smooth_warning))
                .setKnowButton(getString(R.string.know), object : CommonDialog.OnButtonClickListener {
                    override fun onClick(dialog: CommonDialog) {
                    }
                })
                .create().show()
    }

    private fun updateAnimation(animation: String) {
        // Reload only when the animation asset changes, so a repeated request for the same file
        // does nothing.
        if (currentAnimation != animation) {
            currentAnimation = animation
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setAnimation(animation)
            findViewById<RecyclableLottieAnimationView>(R.id.bt_action).playAnimation()
        }
    }

    private fun setupPlayButtonAnimation() {
        findViewById<RecyclableLottieAnimationView>(R.id.bt_action).a(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {}
            override fun onAnimationEnd(p0: Animator?) {
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).clearAnimation()
                findViewById<RecyclableLottieAnimationView>(R.id.bt_action).setProgress(0f)
                // The tag set by the click handler before the animation started picks the resting
                // image. playActionTag shows the start selector, and any other tag, such as
                // poiRequestCode, shows the pause selector.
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
        val handler = Handler(Looper.getMainLooper())
        var loadTime = 0L
        viewModel.getMessageLiveData().observe(this, Observer {
            if (it != null) {
                // Drop any pending auto-dismiss from an earlier message, so its 5 second timer
                // cannot close the dialog that is now showing a newer message.
                handler.removeCallbacksAndMessages(null)
                loadingDialog.setContent(it)
                loadingDialog.show()
                // Record when the dialog was shown, so that clearing the message can hold the
                // dialog open for at least 500 ms.
                loadTime = System.currentTimeMillis()
                handler.postDelayed({
                    // The 5 second timeout is skipped once the activity is finishing.
                    if (!isFinishing) {
                        loadingDialog.dismiss()
                    }
                }, 5000L)
            } else {
                // If no message has been shown yet, loadTime is still 0, so the gap is huge and
                // the dialog is dismissed at once. Example: clearing 200 ms after showing waits a
                // further 300 ms.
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

}
