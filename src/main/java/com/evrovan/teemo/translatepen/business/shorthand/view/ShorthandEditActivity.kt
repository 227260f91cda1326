/*
 * An Android screen for editing the text of one paragraph of recorded sentences while replaying
 * the matching stretch of its audio against a waveform. onCreate reads the paragraph, waveform and
 * list position from the intent, puts every sentence into the editor as a tagged span, and wires
 * the done and cancel buttons to ShorthandEditViewModel. Playback uses one reused MediaPlayer, and
 * a single-thread scheduler polls it every 500 ms to move the waveform cursor through
 * currentNumData. A null message from the view model closes the screen with result code 101,
 * returning the position, paragraph, cancel flag and update time.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.toastShort
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.SpanUtil
import com.evrovan.waveview.DragWaveform
import kotlinx.android.synthetic.main.activity_shorthand_edit.*
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ShorthandEditActivity: BaseActivity() {
    lateinit var viewModel: ShorthandEditViewModel
    /**
     * Whole seconds taken from the sentences' millisecond timestamps; the waveform counts
     * half-seconds, so its indexes are these values times two.
     */
    var startSecond = 0
    var endSecond = 0
    /**
     * Seconds subtracted from paragraph time to get a position in the audio file, e.g. second 30
     * with shift 10 seeks to 20000 ms.
     */
    var shift = 0

    private var mark = false
    //更新一次的时间
    var updateTime = 0L
    private var scheduler: ScheduledExecutorService? = null
    /**
     * Waveform cursor in half-second units, posted from the scheduler thread and applied to the
     * view by its observer on the UI thread.
     */
    val currentNumData = MutableLiveData<Int>()

    val playingState = MutableLiveData<Boolean>().apply {
        value = false
    }

    private var position = -1

    private val mediaPlayer = MediaPlayer()
    companion object {
        // The extra keys here must match those read in onCreate; a cursorIndex of -1 puts the
        // caret at the end of the text.
        fun createIntent(context: Context, paragraph: Paragraph, wave: ArrayList<Int>, position: Int,sessionType : SessionType =  SessionType.Shorthand, memoId: String = "", cursorIndex : Int = -1) = Intent(context, ShorthandEditActivity::class.java).apply {
            putExtra("paragraph", paragraph)
            putIntegerArrayListExtra("wave", wave)
            putExtra("position", position)
            putExtra("session_type", sessionType)
            putExtra("memo_id", memoId)
            putExtra("cursor_index", cursorIndex)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shorthand_edit)
        setStatusBar(this, 0, "light")
        val pg = intent.getSerializableExtra("paragraph") as Paragraph
        val mSessionType = intent.getSerializableExtra("session_type") as SessionType
        val defaultPosition = intent.getIntExtra("cursor_index", -1)
        val memoId = intent.getStringExtra("memo_id")
        // The first sentence supplies the start time and the ids used for playback, so an empty
        // sentence list throws here.
        val sentence = pg.sentences.first()
        val wave = LinkedList<Int>().apply {
            addAll(intent.getIntegerArrayListExtra("wave"))
        }
        audio_wave.setDataList(wave)
        startSecond = (sentence.startAt / 1000).toInt()
        endSecond = (pg.sentences.last().endAt / 1000).toInt()
        mark = pg.isMark
        position = intent.getIntExtra("position", -1)
        shift = pg.shift

        audio_wave.setStartNum(startSecond * 2)
        audio_wave.setCurrentNum(startSecond * 2)
        // Example: startSecond 12 and endSecond 15 give start index 24 and (15 - 12 + 1) * 2 = 8
        // slots, so the last second is included.
        audio_wave.setTotalNum((endSecond - startSecond + 1) * 2)

        renderContent(pg.sentences)

        viewModel = ViewModelProviders.of(this).get(ShorthandEditViewModel::class.java)

        et_content.post {
            et_content.setSelection(et_content.text.length)
            toggleSoftInput(true)
        }

        tv_header_done.setOnClickListener {
            val content = et_content.text.toString().trim()
            // Text that is empty after trimming is refused, and nothing is saved.
            if (content.isEmpty()) {
                toastShort(getString(R.string.shorthandedit_blank_tip))
                return@setOnClickListener
            }
            viewModel.saveEditedSpans(et_content, pg, mSessionType, memoId)
        }

        tv_header_cancel.setOnClickListener {
            finishActivity(true)
        }

        val dialog = getLoadingDialog(this, "...")
        // A non-null message shows the loading dialog with that text; null means the save has
        // ended, so the screen closes as not cancelled.
        viewModel.messageLiveData.observe(this, Observer {
            if (it == null) {
                dialog.dismiss()
                finishActivity(false)
                return@Observer
            }

            dialog.setContent(it)
            dialog.show()
        })

        viewModel.updateTimeLiveData.observe(this, Observer {
            updateTime = it ?: 0L
        })

        playingState.observe(this, Observer {
            it?.apply {
                if (this) {
                    iv_action.setImageResource(R.drawable.selector_shorthand_record_pause)
                } else {
                    iv_action.setImageResource(R.drawable.selector_shorthand_record_play)
                }
            }
        })

        iv_action.setOnClickListener {
            // Playing always starts again from the paragraph start, not from the current cursor.
            playingState.value?.apply {
                if (this) {
                    stopPlayback()
                } else {
                    playSentence(sentence.sessionRemoteId, sentence.fileId, startSecond)
                }
            }
        }

        audio_wave.setOnSeekBarChangeListener(object : DragWaveform.SeekListener{
            override fun onProgressChanged(progress: Int) {
                // Each drag restarts playback, with the dragged progress used as the start second.
                playSentence(sentence.sessionRemoteId, sentence.fileId, progress)
            }
        })

        currentNumData.observe(this, Observer {
            it?.apply {
                audio_wave.setCurrentNum(this)
            }
        })

        // This post runs after the one above and sets the final caret: negative means end of text,
        // and a value past the end is clamped, e.g. 50 on 20 characters gives 20.
        et_content.post {
            val setCurrentIndex = Runnable {
                var requestIndex = defaultPosition
                if (requestIndex >= 0) {
                    if (requestIndex > et_content.text.length) {
                        requestIndex = et_content.text.length
                    }
                } else {
                    requestIndex = et_content.text.length
                }
                et_content.setSelection(requestIndex)
            }

            setCurrentIndex.run()
        }
    }

    private fun renderContent(sentences: ArrayList<Sentence>) {
        val spanBuilder = SpanUtil.createBuilder()
        for (sentence in sentences) {
            // Each sentence's id goes into its black span, so the edited text still carries which
            // sentence it came from.
            spanBuilder.appendSpan(sentence.content, ForegroundColorIndexSpan(sentence.id, Color.BLACK))
        }
        et_content.setText(spanBuilder.text)
    }

    private fun playSentence(sessionId: Int, audioId: Int, startSecond: Int) {
        // Both !! operators throw if there is no app instance or user id.
        val audioFile = FileUtils2.findBestFile(App.instance()!!.userId!!, sessionId)
        val startAt = (startSecond - shift) * 1000
        playAudio(audioFile.absolutePath, startAt)
    }

    private fun playAudio(path: String, startAt: Int) {
        logError("play $path startAt=$startAt")
        // The reset lets the single player be loaded again; prepare blocks the UI thread before
        // the seek and start.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(path)
        mediaPlayer.setOnPreparedListener {
            startProgressTracking(mediaPlayer)
        }
        mediaPlayer.setOnCompletionListener {
            stopPlayback()
        }
        mediaPlayer.prepare()
        mediaPlayer.seekTo(startAt)
        mediaPlayer.start()
    }

    fun startProgressTracking(player: MediaPlayer) {
        playingState.postValue(true)
        // Any earlier poller is shut down so only one updates the cursor.
        scheduler?.shutdown()
        val service = Executors.newScheduledThreadPool(1)
        service.scheduleWithFixedDelay(Runnable {
            // Compared in file seconds: with endSecond 15 and shift 10, playback stops once the
            // file position passes 5 s.
            if (player.currentPosition / 1000 > (endSecond - shift)) {
                runOnUiThread { stopPlayback() }
                return@Runnable
            }
            // Converts file time back to paragraph half-seconds: 12500 ms with shift 10 gives 25 +
            // 20 = 45.
            currentNumData.postValue(player.currentPosition/500 + shift * 2)
        }, 0, 500, TimeUnit.MILLISECONDS)
        scheduler = service
    }

    /**
     * Reached from the button, playback completion, the poller via the UI thread, and onStop; it
     * always returns the cursor to the start.
     */
    fun stopPlayback() {
        playingState.postValue(false)
        mediaPlayer.reset()
        scheduler?.shutdownNow()
        currentNumData.postValue(startSecond * 2)
    }

    override fun onStop() {
        super.onStop()
        stopPlayback()
    }

    override fun onPause() {
        // Turns off the transition animation when leaving.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released only here; it cannot be used after this.
        mediaPlayer.release()
    }

    override fun onBackPressed() {
        // Back behaves exactly like the cancel button.
        tv_header_cancel.callOnClick()
    }

    private fun finishActivity(isCancel: Boolean) {
        // Replaces the screen's intent with the result intent; viewModel must already be set,
        // which onCreate does.
        intent = Intent()
        intent.putExtra("position", position)
        intent.putExtra("paragraph", viewModel.paragraph)
        intent.putExtra("cancel", isCancel)
        intent.putExtra("updateTime", updateTime)
        setResult(101, intent)
        toggleSoftInput(false)
        finish()
    }

    private fun toggleSoftInput(show: Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) {
            // The 300 ms delay gives the editor time to take focus before the keyboard is
            // requested.
            Handler().postDelayed({ imm.showSoftInput(et_content, 0) }, 300)
        } else {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(window.peekDecorView().windowToken, 0)
        }
    }
}
