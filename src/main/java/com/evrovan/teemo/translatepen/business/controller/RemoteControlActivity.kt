/*
 * Lets the phone control a recording pen. The buttons send start, pause, finish, mark and setting
 * changes to the shared RemoteController. The screen then redraws only from that controller's
 * LiveData streams. observeViewModel subscribes once in onCreate, so recording state, elapsed
 * time, waveform samples, level readings, chosen settings, toasts and the exit signal all flow
 * back into the views. The pen model read from the launch intent decides which buttons appear and
 * whether the main button finishes or pauses. Setting dialogs report back through
 * SettingSelectedListener, and leaving goes through a confirmation dialog that stops the
 * recording.
 */
package com.evrovan.teemo.translatepen.business.controller

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.app.AppCompatActivity

import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol.Format
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol.Mode
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol.Noise
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.makeInvisible
import com.evrovan.teemo.log.util.setStatusBar
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.RemoteController
import com.evrovan.teemo.translatepen.manager.RemoteController.RecordingState
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.util.TimeUtils
import kotlinx.android.synthetic.main.activity_remotecontrol.*

import java.util.LinkedList
import java.util.Random

/**
 * Implements SettingSelectedListener so the mode, noise and format dialogs it shows can call back
 * into onModeSelected, onNoiseSelected and onFormatSelected.
 */
class RemoteControlActivity : AppCompatActivity(), SettingSelectedListener {
    companion object {
        /**
         * The extra key must match the one read in onCreate. If the extra is missing or null, the
         * screen falls back to the "S1" layout.
         */
        fun createIntent(context: Context, penModel: String): Intent {
            return Intent(context, RemoteControlActivity::class.java).apply {
                this.putExtra("CONTROLLER_PEN_MODEL", penModel)
            }
        }
    }

    /**
     * Start value of the next level animation, so each animation continues from where the last one
     * ended rather than from zero.
     */
    private var lastDb: Float = 0f
    private var lastMaxDb: Float = 0f
    private var penModel = "S1"
    private var exitSaveRecording = false
    /**
     * Local mirror of RemoteController.recordingState, written only by its observer. Until the
     * first value arrives, a tap on the record button is handled as IDLE and starts recording.
     */
    private var recordingState: RecordingState = RecordingState.IDLE
    /**
     * Icon lookups for the three setting buttons. A value with no entry leaves the button's
     * current icon unchanged, because every lookup is guarded with ?.let.
     */
    private val modeIcons: HashMap<Mode, Int> = hashMapOf(
            Pair(Mode.Meeting, R.drawable.selector_bg_controller_metting),
            Pair(Mode.Interview, R.drawable.selector_bg_controller_interview),
            Pair(Mode.Lecture, R.drawable.selector_bg_controller_training),
            Pair(Mode.Music, R.drawable.selector_bg_controller_music)
    )

    private val noiseIcons: HashMap<Noise, Int> = hashMapOf(
            Pair(Noise.Real, R.drawable.selector_bg_controller_reducenoise_1),
            Pair(Noise.Augmented, R.drawable.selector_bg_controller_reducenoise_2),
            Pair(Noise.PureVoice, R.drawable.selector_bg_controller_reducenoise_3)
    )

    private val formatIcons = hashMapOf(
            Pair(Format.Format_Mp3_192, R.drawable.selector_ic_mp3_192),
            Pair(Format.Format_Mp3_256, R.drawable.selector_ic_mp3_256),
            Pair(Format.Format_48k_16bit, R.drawable.selector_ic_pcm_16),
            Pair(Format.Format_48k_24bit, R.drawable.selector_ic_pcm_24),
            Pair(Format.Format_96k_24bit, R.drawable.selector_ic_pcm_96_24)
    )

    // Feeds a random sample into the wave view every 500 ms, up to 200 entries
    private val fakeWaveHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg != null && msg.what == 0) {
                if (fakeWaveList.size > 200) {
                    return
                }
                fakeWaveList.add(WaveSample(Random().nextInt(100), true))
                controller_wave.setDataList(fakeWaveList)
                sendEmptyMessageDelayed(0, 500L)
            }
        }
    }

    private var fakeWaveList: LinkedList<WaveSample> = LinkedList<WaveSample>().apply {
        add(WaveSample(0, false).apply {
            value = Random().nextInt(100)
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBar(this, -1, "light")
        setContentView(R.layout.activity_remotecontrol)
        if (intent != null) {
            // The Elvis keeps the "S1" default when the extra is absent. Every later branch
            // compares this string against "S1", "E1" or "E2".
            penModel = intent.getStringExtra("CONTROLLER_PEN_MODEL") ?: penModel
        }

        // Only "E1" gets a separate mark button here. Other models use controller_stop_mark as
        // their mark button, so it gets the mark image.
        if (penModel == "E1") {
            controller_mark.show()
            controller_stop_mark.setImageResource(R.drawable.img_controller_stop_record_e1)
            controller_mark.setImageResource(R.drawable.img_controller_record_mark)
        } else {
            controller_mark.hide()
            controller_stop_mark.setImageResource(R.drawable.img_controller_record_mark)
        }

        // The device name parameter is "1" only for "S1". Every other model, including "E1" and
        // "E2", reports "2".
        PingbackManager.getInstance(this@RemoteControlActivity).pingPageWithParams(Page.tr_remoter, Tag.M_JRYKQ, hashMapOf("devicename" to (if (penModel == "S1") "1" else "2")))

        controller_record_model.setOnClickListener {
            // Uses the controller's current mode, or the first known mode if none has been
            // published yet. Its value is passed as the dialog's preselected entry. The noise and
            // format buttons below follow the same pattern.
            val dialog = RemoteController.modeLiveData.value ?: RemoteController.modes.first()
            ControllerRecordTypeDialog.newInstance().apply {
                ControllerRecordTypeDialog.setRecordType(this, dialog.value)
            }.show(supportFragmentManager, ControllerRecordTypeDialog.className)
        }

        controller_noise_reduce.setOnClickListener {
            val dialog = RemoteController.noiseLiveData.value ?: RemoteController.noises.first()
            ControllerNoiseReduceDialog.newInstance().apply {
                ControllerNoiseReduceDialog.setNoiseArgs(this, dialog.value)
            }.show(supportFragmentManager, ControllerNoiseReduceDialog.getTag())
        }

        controller_format.setOnClickListener {
            val format = RemoteController.formatLiveData.value ?: RemoteController.formats.first()
            ControllerFormatDialog.newInstance().apply {
                ControllerFormatDialog.setControllerFormat(this, format.value)
            }.show(supportFragmentManager, ControllerFormatDialog.getTag())
        }

        // Three-way toggle driven by the mirrored state. IDLE starts a recording. RECORDING either
        // finishes or pauses, depending on the model. PAUSED resumes by calling startRecording
        // again. The icons change only when the state observer receives the new state, not here.
        controller_record.setOnClickListener {
            if (recordingState == RecordingState.IDLE) {
                //开始录音
                PingbackManager.getInstance(this@RemoteControlActivity).pingPage(Page.tr_remoter, Tag.M_DJLYAN)
                RemoteController.startRecording()
            } else if (recordingState == RecordingState.RECORDING) {
                // For "S1" and "E2" the main button finishes the recording outright, so these
                // models never reach PAUSED from this button. Other models pause here and finish
                // through controller_stop_mark.
                if (penModel == "S1" || penModel == "E2") {
                    //完成
                    RemoteController.finishRecording(true, false) {}
                    PingbackManager.getInstance(this@RemoteControlActivity).pingPage(Page.tr_remoter, Tag.M_DJWCAN)
                } else {
                    //暂停录音
                    PingbackManager.getInstance(this@RemoteControlActivity).pingPage(Page.tr_remoter, Tag.M_DJZTAN)
                    RemoteController.pause()
                }
            } else {
                //继续录音
                RemoteController.startRecording()
            }
        }

        controller_mark.setOnClickListener {
            //标记
            RemoteController.markRecord()
            PingbackManager.getInstance(this@RemoteControlActivity).pingPage(Page.tr_remoter, Tag.M_DJBJAN)
        }

        // Mirrors the split in the record button. For "S1" and "E2" this button marks, while for
        // other models it finishes the recording.
        controller_stop_mark.setOnClickListener {
            if (penModel == "S1" || penModel == "E2") {
                //设置标记
                RemoteController.markRecord()
                PingbackManager.getInstance(this@RemoteControlActivity).pingPage(Page.tr_remoter, Tag.M_DJBJAN)
            } else {
                //录音完成
                RemoteController.finishRecording(true, false) {}
                PingbackManager.getInstance(this@RemoteControlActivity).pingPage(Page.tr_remoter, Tag.M_DJWCAN)
            }
        }

        controller_exit.setOnClickListener {
            showExitConfirm()
            PingbackManager.getInstance(this@RemoteControlActivity).pingPage(Page.tr_remoter, Tag.M_DJTCYKQ)
        }
        observeViewModel()
    }

    /**
     * The save flag is reset to false each time the dialog opens, so a choice from an earlier
     * dialog is not reused. Only the checkbox listener changes it afterwards. Cancel just
     * dismisses and leaves the recording running.
     */
    private fun showExitConfirm() {
        exitSaveRecording = false
        CommonDialog.Builder(this)
                .setTitle(getString(R.string.exit_controller_title))
                .setNegativeButton(getString(R.string.cancel), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                    }
                })
                .setCheckBox(object : CommonDialog.CheckListener {
                    override fun onCheckChanged(checked: Boolean) {
                        exitSaveRecording = checked
                    }
                }, true, getString(R.string.exit_controller_sure))
                .setPositiveButton(getString(R.string.confirm_choose), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        // Leaving the screen is not done here. The activity closes only when
                        // RemoteController later emits exitSignal, which the observer below
                        // handles.
                        RemoteController.stopRecording(exitSaveRecording)
                    }
                }).create().show()
    }

    /**
     * Deliberately does not call super, so Back never closes the screen directly. It always routes
     * through the same confirmation as the exit button.
     */
    override fun onBackPressed() {
        showExitConfirm()
    }

    private fun observeViewModel() {
        // The message is cleared after it is shown, so the next observer attached to this LiveData
        // does not show it again. Null or empty values are skipped, which is also what the clear
        // produces.
        val showToast = RemoteController.toastMessage
        showToast.observe(this) {
            if (!it.isNullOrEmpty()) {
                toast(this@RemoteControlActivity, it!!)
                RemoteController.clearToastMessage()
            }
        }

        // Clears the signal so it does not fire again for another observer, then replaces this
        // screen with the home screen. Calling finish first only schedules destruction, so the
        // toast and startActivity calls that follow still run.
        RemoteController.exitSignal.observe(this, Observer {
            it?.let {
                finish()
                toast(this@RemoteControlActivity, it.msg)
                RemoteController.clearExitSignal()
                startActivity(HomeActivity.createIntent(this@RemoteControlActivity))
            }
        })

        RemoteController.modeLiveData.observe(this, Observer {
            it?.let {
                it.let {
                    modeIcons[it]?.let {
                        controller_record_model.setImageResource(it)
                    }
                    // Music mode shows the format button and hides noise reduction, while every
                    // other mode does the reverse. makeInvisible is used instead of hide so the
                    // hidden button keeps its layout space.
                    if (it == Mode.Music) {
                        controller_format.show()
                        controller_noise_reduce.makeInvisible()
                    } else {
                        controller_format.makeInvisible()
                        controller_noise_reduce.show()
                    }
                }
            }
        })

        RemoteController.noiseLiveData.observe(this, Observer {
            it?.let {
                noiseIcons[it]?.let {
                    controller_noise_reduce.setImageResource(it)
                }
            }
        })

        RemoteController.formatLiveData.observe(this, Observer {
            it?.let {
                formatIcons[it]?.let {
                    controller_format.setImageResource(it)
                }
            }
        })

        RemoteController.recordingState.observe(this, Observer {
            it?.let {
                // Stored before the when block so that click handlers see the same state the views
                // are showing.
                recordingState = it
                // In every non-IDLE state the three setting buttons are disabled, so settings can
                // only change between recordings. The exit button is also made invisible, which
                // leaves Back as the only route to the exit dialog.
                when (recordingState) {
                    RecordingState.IDLE -> {
                        controller_record_model.isEnabled = true
                        controller_noise_reduce.isEnabled = true
                        controller_format.isEnabled = true
                        controller_record.setImageResource(R.drawable.img_controller_start_record)
                        // For "S1" and "E2" only controller_stop_mark is hidden, because their
                        // controller_mark was already hidden in onCreate.
                        if (penModel == "S1" || penModel == "E2") {
                            controller_stop_mark.hide()
                        } else {
                            controller_mark.hide()
                            controller_stop_mark.hide()
                        }
                        controller_exit.show()
                    }
                    RecordingState.RECORDING -> {
                        controller_record_model.isEnabled = false
                        controller_noise_reduce.isEnabled = false
                        controller_format.isEnabled = false
                        if (penModel == "S1" || penModel == "E2") {
                            // These models show a stop icon because the main button finishes the
                            // recording. Other models show a pause icon instead.
                            controller_record.setImageResource(R.drawable.img_controller_stop_record)
                            controller_stop_mark.show()
                        } else {
                            controller_record.setImageResource(R.drawable.img_controller_pause_record)
                            controller_mark.show()
                            controller_stop_mark.show()
                        }
                        controller_exit.makeInvisible()
                    }
                    RecordingState.PAUSED -> {
                        controller_record_model.isEnabled = false
                        controller_noise_reduce.isEnabled = false
                        controller_format.isEnabled = false
                        if (penModel == "S1" || penModel == "E2") {
                            controller_stop_mark.show()
                        } else {
                            controller_mark.show()
                            controller_stop_mark.show()
                        }
                        controller_record.setImageResource(R.drawable.img_controller_start_record)
                        controller_exit.makeInvisible()
                    }
                }
            }
        })

        // The elapsed value is formatted by TimeUtils.formatHms each time it changes, so the label
        // follows the controller's own clock.
        RemoteController.elapsedLiveData.observe(this, Observer {
            it?.let {
                controller_time.text = TimeUtils.formatHms(it)
            }
        })

        // Real waveform samples replace the wave view's whole data list on every update.
        RemoteController.sampleList.observe(this, Observer {
            it?.let {
                controller_wave.setDataList(it)
            }
        })

        // The label shows the recent maximum shifted down by 80. For example, a recentlyMaxValue
        // of 50 displays "-30dB". A maximum of 0 displays an em dash, and anything at or above 80
        // hides the label.
        RemoteController.db.observe(this, Observer {
            it?.let {
                val curDb = it.curValue.toFloat()
                val maxDb = it.recentlyMaxValue.toFloat()
                if (maxDb == 0f) {
                    controller_voice.text = "\u2014dB"
                    controller_voice.show()
                } else if (maxDb < 80) {
                    controller_voice.text = (maxDb.toInt() - 80).toString() + "dB"
                    controller_voice.show()
                } else {
                    controller_voice.hide()
                }

                // ObjectAnimator drives the progress view's "db" property by reflection, so the
                // view must expose a setDb(Float) setter. Each animation runs from the previous
                // reading to the current one over 400 ms.
                ObjectAnimator.ofFloat(controller_voice_progress, "db", lastDb, curDb).apply {
                    duration = 400
                }.let { animator ->
                    AnimatorSet().apply {
                        play(animator)
                        // maxDb on the progress view is updated unless the current reading equals
                        // the recent maximum. The exception is a maximum of 0, which always
                        // overwrites, for example when resetting to zero.
                        if (curDb != maxDb || maxDb == 0f) {
                            controller_voice_progress.maxDb = maxDb
                        }
                        lastDb = curDb
                        lastMaxDb = maxDb
                        start()
                    }
                }
            }
        })
    }

    /**
     * Sets the icon right away for immediate feedback, then forwards the choice to
     * RemoteController. When the controller republishes through its LiveData, the observer sets
     * the same icon again.
     */
    override fun onNoiseSelected(level: Noise) {
        noiseIcons[level]?.let {
            controller_noise_reduce.setImageResource(it)
        }
        RemoteController.changeNoise(level)
    }

    /**
     * Same pattern as onNoiseSelected: an immediate icon update, then the controller call, whose
     * LiveData echo re-sets the icon.
     */
    override fun onFormatSelected(format: Format) {
        formatIcons[format]?.let {
            controller_format.setImageResource(it)
        }
        RemoteController.changeFormat(format)
    }

    /**
     * Changing the mode here also changes which of the format and noise buttons is visible, but
     * only once modeLiveData emits. This method itself only swaps the icon.
     */
    override fun onModeSelected(mode: Mode) {
        modeIcons[mode]?.let {
            controller_record_model.setImageResource(it)
        }
        RemoteController.changeMode(mode)
    }
}
