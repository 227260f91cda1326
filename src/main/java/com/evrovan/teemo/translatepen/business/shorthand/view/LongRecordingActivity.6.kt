package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.util.ToastUtil
import kotlinx.android.synthetic.main.activity_long_recording.*

class LongRecordingActivity : BaseActivity() {

    private var autoScroll = true
    lateinit var viewModel: LongRecordingViewModel

    private fun observePosition() {
        viewModel.indexLiveData.observe(this, Observer {
            logDebug(" viewModel.curPosition = $it  ${viewModel.currentAudio?.duration}")
            if (it != null) {
                // A missing session duration shows as 0 and is passed to the waveform as 0.
                val duration = session.duration ?: 0
                header_tv_title.text =
                    "${formatTime(it / 1000L)}/${formatTime(duration / 1000L)}"
                updateWaveform(duration)
                // The position is in milliseconds and each waveform slot covers 500 ms, so 12,300
                // ms selects slot 24.
                audio_wave_detail.setCurrentNum((it / 500).toInt())

                if (!isDirty()) {
                    // Ranges are half-open, so a position equal to one paragraph's endAt belongs
                    // to the next paragraph. A position in no paragraph skips scrolling for this
                    // update.
                    val paragraph = paragraphs.find { p -> it >= p.startAt && it < p.endAt } ?: return@Observer
                    val index = paragraphs.indexOf(paragraph)

                    val lastVisibleItem =
                        (rv_subtitle.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                    val firstVisibleItem =
                        (rv_subtitle.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                    logDebug("curListItem=$index, lastVisibleItem=$lastVisibleItem, firstVisibleItem=$firstVisibleItem")
                    // Scrolling uses index + 1 as the list position. Requiring a value above 0
                    // skips the -1 that the layout manager returns when no item is completely
                    // visible.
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
            // Only a true value counts as completion. Null or false leave the highlight alone.
            if (it != null && it) {
                audio_wave_detail.setCurrentNum(0)
                logError("onCompletion")
                // A focus of -1 clears every paragraph's highlight. All rows are then rebound at
                // once.
                paragraphs.forEach {
                    it.focusStart = -1
                    it.focusEnd = -1
                }
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
            }
        })
    }

    private fun observePlayStateAndError() {
        viewModel.playingLiveData.observe(this, Observer {
            if (it == null) return@Observer
            iv_action.setImageResource(if (it) R.drawable.selector_shorthand_record_pause else R.drawable.selector_shorthand_record_play)
        })
        // Any non-null seek value is treated as an error. The play button stays disabled for the
        // rest of this screen.
        viewModel.seekLiveData.observe(this, Observer {
            if (it == null) return@Observer
            ToastUtil.showResId(this, R.string.player_error)
            iv_action.isEnabled = false
            iv_action.alpha = 0.3f
        })
    }

    private fun observeRecordingState() {
        viewModel.stateLiveData.observe(this, Observer {
            logDebug("viewModel.state = $it")
            when {
                // The retry toast is shown only for the listed pen models, but every model pauses
                // the animation and rechecks the session.
                it == 4 -> {
                    if (PenModelHelper.isModel506Or520(BlueManager.getInstance().deviceName)|| PenModelHelper.isModel502(BlueManager.getInstance().deviceName)) {
                        toast(getString(R.string.record_error_please_retry))
                    }
                    anim_recording.pause()
                    checkSession()
                }
                // STATE_OTHER_IO_ERROR
                it == 9 -> {
                    logError("$this STATE_OTHER_IO_ERROR")
                    toast(getString(R.string.recording_write_file_error))
                }
                // STATE_PHONE_PHONE_NOT_ENOUGH_SPACE_ERROR
                it == 7 -> {
                    logError("$this STATE_PHONE_PHONE_NOT_ENOUGH_SPACE_ERROR")
                    scheduleSave()
                }
                // STATE_STICK_PHONE_NOT_ENOUGH_SPACE_ERROR
                it == 8 -> {
                    logError("$this STATE_STICK_PHONE_NOT_ENOUGH_SPACE_ERROR")
                    scheduleSave()
                }
                it == 1 -> {
                    bt_action.tag = mode
                    if (!bt_action.isPlaying) updateAnimation("pause2play.json")

                    anim_recording.play()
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

                    if (!bt_action.isPlaying) updateAnimation("play2pause.json")
                    anim_recording.pause()

                    tv_continue_trans_info.setText(R.string.recording_paused)
                    tv_recording_tips.text = getText(R.string.recording_paused)

                }
                it == 5 -> {
                    if (!bt_action.isPlaying) updateAnimation("pause2play.json")
                    anim_recording.pause()
                    toast(getString(R.string.record_timeout_please_retry))

                }
                it == 6 -> {
                    anim_recording.pause()
                    // A stop with no captured duration leaves nothing to review, so the screen
                    // closes instead of checking the session.
                    if (viewModel.cDuration.value == 0L) {
                        toast(getString(R.string.record_error_please_retry))
                        finish()
                    } else {
                        checkSession()
                    }

                }
                it == 3 ->{
                    anim_recording.pause()
                    // toggleLoading receives the previous autoScroll before it is reset to true.
                    // Swapping these two lines would always pass true.
                    toggleLoading(autoScroll)
                    setAutoScroll(true)
                }
            }
        })
    }

    private fun showMemoryLowDialog() {
        logError("onPhoneMemoryLow")
        anim_recording.pause()
        val connected = TeemoService.getInstance().getCoreManager().bluetoothManager.connectionState == State.STATE_CONNECTED
        // The dialog cannot be cancelled, so its button is the only way out, and it closes the
        // activity.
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
        // This is cleared before stopCapture, so a later state 3 would call toggleLoading with
        // false.
        autoScroll = false
        viewModel.stopCapture()
    }


}
