package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.graphics.Point
import android.graphics.Rect
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import kotlinx.android.synthetic.main.fragment_shorthand.*

class LongRecordingActivity : BaseActivity() {

    companion object {
        private const val PARAGRAPH_MAX_SIZE = 150
        private const val PARAGRAPH_MAX_GAP = 2000
    }

    lateinit var viewModel: LongRecordingViewModel

    private lateinit var session: Session

    private val handler = IntentFactory(this)

    private fun observePartialResult() {
        viewModel.partialResult.observe(this, Observer {
            if (it != null) {
                logDebug(this, "partResult = ${it.result}")
                // Partial results for another session, or while offline, are ignored.
                if (it.sessionId == viewModel.getSession().remoteId && isNetworkConnected) {
                    adapter.updateOralResult(it.result)
                    logVerbose(this@LongRecordingActivity, "smoothScrollToPosition")
                    rv_subtitle.smoothScrollToPosition(adapter.itemCount - 1)
                }
            }
        })
    }

    private fun observeSyncProgress() {
        RecordManager.getInstance().syncProgress.observe(this, Observer {
            // Any emitted value, null included, counts as sync complete.
            onSyncComplete()
        })
    }

    private fun observeSyncedSession() {
        RecordManager.getInstance().syncedSessionId.observe(this, Observer {
            // Only the sync of this activity's session closes the dialog.
            if (it != null && it == session.remoteId) {
                loadingDialog.dismiss()
            }
        })
    }

    private fun observeSyncError() {
        RecordManager.getInstance().errorCode.observe(this, Observer {
            when (it) {
                // Code 803 is deliberately ignored; 1001 closes the dialog. Other codes leave it
                // open.
                803 -> Unit
                1001 -> loadingDialog.dismiss()
            }
        })
    }

    private fun observeRecognizeResult() {
        viewModel.recognizeResult.observe(this, Observer {
            // Music sessions never get subtitle text.
            if (session.recordType == RecordType.Music) return@Observer
            if (it != null && it.sessionId == viewModel.getSession().remoteId && isNetworkConnected) {
                logDebug(this, "recognizeResult = $it")
                // Once exit is flagged, the session id is reposted instead of the sentence being
                // shown.
                if (viewModel.exitLiveData.value == true) {
                    viewModel.sessionIdLiveData.postValue(session.remoteId)
                } else {
                    val sentence = it.sentence
                    // Skip sentences already shown; update font size of the paragraphs checked so far
                    paragraphs.forEach { paragraph ->
                        if (paragraph.sentences.any { s -> s.id == sentence.id }) return@Observer
                        paragraph.fontSize = UserManager.getInstance().frontSize
                    }

                    // With no paragraphs yet, this placeholder stands in; it has no sentences, so
                    // the fileId below becomes -1.
                    val lastParagraph = paragraphs.lastOrNull() ?: Paragraph(-500, -500)
                    val fileId = lastParagraph.sentences.firstOrNull()?.fileId ?: -1
                    // Append to the last paragraph when close in time, from the same file and not too long
                    if (sentence.startAt - lastParagraph.endAt <= PARAGRAPH_MAX_GAP && sentence.fileId == fileId && lastParagraph.size <= PARAGRAPH_MAX_SIZE) {
                        lastParagraph.sentences.add(sentence)
                        lastParagraph.content += sentence.content
                        lastParagraph.size = lastParagraph.content.length
                        lastParagraph.endAt = sentence.endAt.toInt()
                    } else {
                        val paragraph = Paragraph(startAt = sentence.startAt.toInt(), endAt = sentence.endAt.toInt())
                            .apply {
                                sentences.add(sentence)
                                content += sentence.content
                                size = content.length
                            }
                        paragraphs.add(paragraph)
                    }
                    val count = paragraphs.size
                    adapter.refresh(paragraphs, mode)
                    adapter.notifyItemRangeChanged(count, 1)
                    logVerbose(this@LongRecordingActivity, "smoothScrollToPosition")
                    rv_subtitle.smoothScrollToPosition(adapter.itemCount - 1)
                }
            }
        })
        viewModel.soundDetectData.observe(this, Observer {
            if (it != null) {
                logDebug(this@LongRecordingActivity, "sound-dect : $it")
                // Only the first detection is read, so the list must not be empty.
                val sound = it[0]
                if (sound.type == "APPLAUSE") {
                    showApplauseAnimation()
                } else if ((sound.type == "SINGLE_LAUGHTER" || sound.type == "MULTI_LAUGHTER")) {
                    showLaughterAnimation()
                }
            }
        })
    }

    private fun observeVoiceAlert() {
        viewModel.alertLiveData.observe(this, Observer { it ->
            if (it != null && it) {
                val text = getString(R.string.recording_voice_abnormal)
                showToast(text, 3000)
            }
        })
    }

    private fun removeVoiceAlertObserver() {
        // This removes every observer this activity holds on alertLiveData.
        viewModel.alertLiveData.removeObservers(this)
    }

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

    private fun observeDuration() {
        viewModel.cDuration.observe(this, Observer {
            // A zero duration saves only while the continue panel is visible.
            if (it != null && it == 0L) {
                val clContinueTrans = findViewById<ConstraintLayout>(R.id.cl_continue_trans)
                if (clContinueTrans.visibility == View.VISIBLE) {
                    saveRecording()
                }
            }

            // Zero is never written to the title.
            if (it != null && it != 0L) {
                header_tv_title.text = formatTime(it, true)
            }
            onIndexChanged(it?.toInt())
            if (viewModel.getIndex() < 0) {
                if (session.recordType == RecordType.Music) return@Observer
                if (isReady) {
                    // Flipping the flag means this pingback fires once until isReady is set again.
                    isReady = !isReady
                    PingbackManager.getInstance(this).pingPage(Page.tr_home_page, Tag.M_JXZXDJ)
                }
                updateUi()
                viewModel.setNoiseReduction(false)
                btn_continue_trans.setOnClickListener {
                    refreshList()
                }
            }
        })
    }

    private fun startRecording() {
        PingbackManager.getInstance(this).pingPage(Page.tr_record_shorthand, Tag.M_DJJXZXAN)
        viewModel.resetSessionState()
        viewModel.setNoiseReduction(true)
        viewModel.sessionIdLiveData.postValue(session.remoteId)
        // postValue is delivered later on the main thread, so the save waits 50 ms for the posted
        // session id to be dispatched first.
        handler.postDelayed({ saveRecording() }, 50)
    }

    private fun getOffsetPoint(v: TextView, offset: Int): Point? {
        val layout = v.layout
        // Before the first layout pass there is no layout, so no point is returned.
        layout ?: return null
        val offsetLine = layout.getLineForOffset(offset)
        val rect = Rect()
        layout.getLineBounds(offsetLine, rect)
        // x is the secondary horizontal position of the offset; y is the top of its line.
        return Point(layout.getSecondaryHorizontal(offset).toInt(), rect.top)
    }
}
