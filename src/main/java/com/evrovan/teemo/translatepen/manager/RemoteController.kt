/*
 * Bridges a Bluetooth recording device and the app's screens as one process-wide object.
 * register() subscribes to the connection state and to device events and seeds every LiveData.
 * After that, UI calls such as startRecording, pause or changeMode go through enqueue and run one
 * at a time on a single send thread. Device events come back through penCallback, which posts
 * state, level, elapsed time, settings and toast text to LiveData and buffers amplitudes in
 * pendingSamples. While recording, pollTask drains that buffer into the waveform list on the main
 * looper every 40 ms. A disconnect posts an exit signal and resets everything.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper
import android.support.annotation.Keep
import com.evrovan.teemo.bluetooth.BlueManager
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol.Format
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol.Mode
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol.Noise
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.controller.WaveSample
import com.evrovan.teemo.translatepen.hardware.bluetooth.RemoteControlDeviceState
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max

object RemoteController {

    /**
     * Set to IDLE by register, reset and onLanguageChanged. Set to RECORDING by a successful
     * onTimeSync or by onTimeUpdate with state 0. Set to PAUSED by onTimeRecord with state 0.
     */
    enum class RecordingState {
        IDLE,
        PAUSED,
        RECORDING,
    }

    /**
     * Filled from onFirmwareInfo's db and nextDb values and zeroed on reset and language change.
     */
    @Keep
    data class Db(val curValue: Int, val recentlyMaxValue: Int)
    /**
     * Posted on disconnect; the text comes from remoter_exit or controller_disconnect_tips,
     * depending on exitOnDisconnect.
     */
    @Keep
    data class ExitSignal(val msg: String)

    /**
     * Each MutableLiveData stays private and is exposed read-only by a getter below. Writes use
     * postValue, which may be called from the send thread or from callbacks and delivers the value
     * later on the main thread.
     */
    private val recordingStateData = MutableLiveData<RecordingState>()
    private val dbData = MutableLiveData<Db>()
    private val exitSignalData = MutableLiveData<ExitSignal>()
    private val toastData = MutableLiveData<String>()
    /**
     * pollTask replaces this list with a new trimmed copy on every tick instead of adding to the
     * current one.
     */
    private val sampleListData = MutableLiveData<LinkedList<WaveSample>>()

    private val modeData = MutableLiveData<Mode>()
    private val noiseData = MutableLiveData<Noise>()
    private val formatData = MutableLiveData<Format>()

    /**
     * Seconds-like counter taken as recordDuring / 2 in onFirmwareInfo; for example, 90 becomes
     * 45.
     */
    private val elapsedData = MutableLiveData<Long>()
    /**
     * Amplitudes waiting to be drawn. onFirmwareInfo adds them, pollTask removes one per tick, and
     * the callbacks change it only through mainHandler.post.
     */
    private val pendingSamples = LinkedList<WaveSample>()

    val recordingState: LiveData<RecordingState>
        get() = recordingStateData

    val db: LiveData<Db>
        get() = dbData

    val exitSignal: LiveData<ExitSignal>
        get() = exitSignalData

    /**
     * Posting null replaces the last signal, so an observer that subscribes later gets null
     * instead of an old message.
     */
    fun clearExitSignal() {
        exitSignalData.postValue(null)
    }

    val toastMessage: LiveData<String>
        get() = toastData

    fun clearToastMessage() {
        toastData.postValue(null)
    }

    /**
     * Set true by stopRecording and false on each new connection. It chooses which message the
     * next disconnect posts.
     */
    private var exitOnDisconnect = false
    /**
     * Written from the device callbacks (onTimeSync, onLanguageChanged) and read on caller threads
     * by pause, startRecording and markRecord's default.
     */
    @Volatile
    private var recordIndex = 0

    /**
     * One worker and an unbounded queue, so device commands run strictly in the order they were
     * enqueued. The core timeout lets the thread end after 10 s of idleness, and the next execute
     * starts a new one.
     */
    private val sendExecutor = ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, LinkedBlockingQueue(),
            ThreadFactory {
                Thread(it, "remote-controller-send")
            }).apply {
        allowCoreThreadTimeOut(true)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by onVersionCheck on the main looper and cleared to 0 on disconnect. For model S1 it
     * picks the format list: 10 or more gives every Format, anything lower gives the four
     * defaultFormats.
     */
    private var recordVersion: Int = 0
    /**
     * Derived from the Bluetooth device name on connect and emptied on disconnect. An empty or
     * unmatched value selects the default lists, and the same value fills the model slot of two
     * onTimeSync error messages.
     */
    private var deviceModel: String = ""

    private val modeOptions = Mode.values()
    private val defaultNoises = Noise.values()
    private val e1Noises = arrayOf(Noise.Real, Noise.Augmented)
    private val s2Noises = Noise.values()
    private val e2Noises = Noise.values()
    /**
     * E1 offers only Real and Augmented; every other model, and an unknown one, offers all Noise
     * values.
     */
    val noises: Array<S1E1Protocol.Noise>
        get() = when(deviceModel) {
            "E1" -> e1Noises
            "S2" -> s2Noises
            "E2" -> e2Noises
            "S1" -> defaultNoises
            else -> defaultNoises
        }

    private val defaultFormats = arrayOf(Format.Format_Mp3_192, Format.Format_Mp3_256, Format.Format_48k_16bit, Format.Format_48k_24bit)
    private val e1Formats = Format.values()
    private val e2Formats = Format.values()
    private val s2Formats = Format.values()
    private val s1NewFormats = Format.values()
    val modes: Array<Mode>
        get() = modeOptions
    val formats: Array<Format>
        get() = when(deviceModel) {
            "E1" -> e1Formats
            "E2" -> e2Formats
            "S2" -> s2Formats
            "S1" -> if (recordVersion >= 10) s1NewFormats else defaultFormats
            else -> defaultFormats
        }
    val sampleList: LiveData<LinkedList<WaveSample>>
        get() = sampleListData

    val modeLiveData: LiveData<Mode>
        get() = modeData

    val noiseLiveData: LiveData<Noise>
        get() = noiseData

    val formatLiveData: LiveData<S1E1Protocol.Format>
        get() = formatData

    val elapsedLiveData: LiveData<Long>
        get() = elapsedData

    /**
     * pollTask reschedules itself forever, so it has to be removed here or it would keep adding
     * silent samples after a disconnect.
     */
    private fun reset() {
        pendingSamples.clear()
        mainHandler.removeCallbacks(pollTask)
        sampleListData.postValue(LinkedList())
        dbData.postValue(Db(0, 0))
        modeData.postValue(Mode.values().first())
        formatData.postValue(Format.values().first())
        noiseData.postValue(Noise.values().first())
        recordingStateData.postValue(RecordingState.IDLE)
        elapsedData.postValue(0L)
    }

    /**
     * Both actions go through the single send thread, so the connection check (which queries info
     * once connected) runs before the handshake.
     */
    private fun initialize() {
        runInitAction()
        runListenAction()
    }

    private fun runInitAction() {
        enqueue {
            StickManager.getInstance().checkConnection({
                if (it) {
                    queryInfo()
                }
            }, {})
        }
    }

    private fun runListenAction() {
        enqueue {
            StickManager.getInstance().startHandshake({ mode, noise, format ->

            }, {

            })

        }
    }

    /**
     * Call this on the main thread, since observeForever requires it. changeMode, changeNoise,
     * changeFormat and pollTask read the seeded values with !!, so they throw if they run before
     * these posts have been delivered.
     */
    fun register() {
        BlueManager.getInstance().deviceStateLiveData.observeForever(connectionObserver)
        StickManager.getInstance().regEvent(penCallback)
        recordingStateData.postValue(RecordingState.IDLE)
        sampleListData.postValue(LinkedList())
        dbData.postValue(Db(0, 0))
        modeData.postValue(Mode.values().first())
        noiseData.postValue(Noise.values().first())
        formatData.postValue(Format.values().first())
        elapsedData.postValue(0L)
    }

    fun stop() {
        enqueue {
            StickManager.getInstance().stop({}, {})
        }
    }

    fun stopRecording(save: Boolean) {
        // Set before anything is queued, so the disconnect that follows posts the remoter_exit
        // text instead of controller_disconnect_tips.
        exitOnDisconnect = true
        // A discarded recording is finished with keepOpen set, and a saved one is not. Then the pen is let go: the link it
        // drops brings the exit signal.
        finishRecording(save, !save) { StickManager.getInstance().depair() }
    }

    /**
     * The result lambda is handed to StickManager.finish and runs whenever that call invokes it.
     */
    fun finishRecording(save: Boolean, keepOpen: Boolean, result: () -> Unit) {
        enqueue {
            StickManager.getInstance().finish(save, keepOpen, result)
        }
    }

    fun queryInfo() {
        enqueue {
            StickManager.getInstance().requestRecord(onResult = {

            }, onError = {

            })
        }
    }

    fun pause() {
        // The index is captured now, so the queued command uses the value current at call time
        // even if a callback changes recordIndex before the send thread runs it.
        val recordIndex = this.recordIndex
        enqueue {
            StickManager.getInstance().pauseRecording(recordIndex,  {

            }, {

            })
        }
    }

    fun startRecording() {
        val recordIndex = this.recordIndex
        enqueue {
            StickManager.getInstance().startRecord(recordIndex, RecordType.Common, {}, {})
        }
    }

    fun connect() {
        enqueue {
            StickManager.getInstance().startHandshake({ _, _, _ -> }, {})
        }
    }

    /**
     * Each change method keeps the other two current settings and sends a full mode/noise/format
     * triple through applyModeSettings.
     */
    fun changeMode(targetMode: Mode) {
        val noise = noiseData.value!!
        val format = formatData.value!!
        applyModeSettings(targetMode, noise, format)
    }

    fun changeNoise(targetNoise: Noise) {
        val mode = modeData.value!!
        val format = formatData.value!!
        applyModeSettings(mode, targetNoise, format)
    }

    fun changeFormat(targetFormat: Format) {
        val mode = modeData.value!!
        val noise = noiseData.value!!
        applyModeSettings(mode, noise, targetFormat)
    }

    /**
     * The pingback reports 1-based positions; for example, the second Mode value is sent as "2".
     * On success the device's returned values are posted. On failure the current values are posted
     * again, so observers receive the unchanged settings once more.
     */
    private fun applyModeSettings(mode: Mode, noise: Noise, format: S1E1Protocol.Format) {
        val pingbackManager = PingbackManager.getInstance(App.getApplication()!!)
        pingbackManager.pingPageWithParams(Page.tr_remoter, Tag.M_YKLYMS, hashMapOf(
                "noise reduction" to (Noise.values().indexOf(noise) + 1).toString(),
                "Recording mode" to (Mode.values().indexOf(mode) + 1).toString(),
                "Format" to (Format.values().indexOf(format) + 1).toString()
        ))

        enqueue {
            StickManager.getInstance().applyModeSettings(mode, noise, format, { resultMode, resultNoise, resultFormat ->
                this.modeData.postValue(resultMode)
                this.noiseData.postValue(resultNoise)
                this.formatData.postValue(resultFormat)
            }) {
                formatData.postValue(formatData.value)
                modeData.postValue(modeData.value)
                noiseData.postValue(noiseData.value)
            }
        }
    }

    /**
     * Only connected and disconnected states are handled; a null state or any other state is
     * ignored. On connect, any earlier exit signal is cleared. On disconnect, the message is
     * posted before reset() zeroes the rest, and the model and version are forgotten so the option
     * lists fall back to the defaults.
     */
    private val connectionObserver = Observer<RemoteControlDeviceState> {
        if (it?.connectState == State.STATE_CONNECTED) {
            exitOnDisconnect = false
            clearExitSignal()
            this.deviceModel = PenModelHelper.toDeviceModelName(BlueManager.getInstance().deviceName) ?: ""
        } else if (it?.connectState == State.STATE_DISCONNECTED) {
            if (exitOnDisconnect) {
                exitSignalData.postValue(ExitSignal(App.getApplication()!!.getString(R.string.remoter_exit)))
            } else {
                exitSignalData.postValue(ExitSignal(App.getApplication()!!.getString(R.string.controller_disconnect_tips)))
            }
            reset()
            this.deviceModel = ""
            this.recordVersion = 0
        }
    }

    // Moves one pending sample into the waveform list every 40 ms, keeping the latest 300.
    private val pollTask = object: Runnable {
        override fun run() {
            // An empty buffer still yields a zero-amplitude, unmarked sample, so the list advances
            // by one on every tick.
            val currentSample = if (!pendingSamples.isEmpty()) {
                pendingSamples.poll()
            } else {
                WaveSample(0, false)
            }
            val newSampleList = ArrayList(sampleListData.value!!)
            newSampleList += currentSample
            // Keeps only the newest 300. For example, 301 entries become subList(1, 301), while
            // 120 entries are kept whole.
            val trimmedSampleList = LinkedList(newSampleList.subList(max(0, newSampleList.size - 300), newSampleList.size))
            sampleListData.postValue(trimmedSampleList)
            // Removing pending posts first leaves exactly one scheduled tick, even when onTimeSync
            // or onTimeUpdate has also queued pollTask.
            mainHandler.removeCallbacks(this)
            mainHandler.postDelayed(this, 40L)
        }
    }

    /**
     * The default is read when the call is made, not when the queued command runs.
     */
    fun markRecord(index: Int = recordIndex) {
        enqueue {
            StickManager.getInstance().markRecord(index, {}, {})
        }
    }

    /**
     * Device events arrive here. LiveData is updated with postValue, while recordVersion,
     * pendingSamples and the waveform marks are changed inside mainHandler.post.
     */
    private val penCallback = object: com.evrovan.teemo.bluetooth.StickEvent {
        override fun onVersionCheck(ssn: String, versionFlag: String, version: Int, latest: Boolean) {
            logDebugIf("vb", "onS1E1SSNConfirm version $version")
            mainHandler.post {
                recordVersion = version
            }
        }

        // Discards the recording and lets the device go through stopRecording(false), then shows
        // the exit text.
        override fun onFinished() {
            stopRecording(false)
            toastData.postValue(App.getApplication()!!.getString(R.string.remoter_exit))
        }

        // Raw values are matched against each enum's value field, and an unmatched value falls
        // back to the first entry. Noise is matched against every Noise value rather than the
        // model's list. A nonzero error still posts the settings and then adds a toast.
        override fun onSpeedUpdate(modeValue: Int, noiseValue: Int, formatValue: Int, error: Int) {
            this@RemoteController.modeData.postValue(modeOptions.find { it.value == modeValue } ?: Mode.values().first())
            this@RemoteController.noiseData.postValue(defaultNoises.find { it.value == noiseValue } ?: Noise.values().first())
            this@RemoteController.formatData.postValue(Format.values().find { it.value == formatValue } ?: Format.values().first())
            if (error != 0) {
                toastData.postValue(App.getApplication()!!.getString(R.string.remoter_error_setting))
            }
        }

        // Only a serial number of 0 starts the connection check and handshake.
        override fun onMarkDetail(sn: Int, recordDuring: Int, version1: Int) {
            if (sn == 0) {
                initialize()
            }
        }

        // Codes 0 and 4 adopt code as the new recordIndex, switch to RECORDING, start the waveform
        // after 500 ms and send a mark for that index. Codes 1, 2 and 3 map to fixed messages, 6
        // and 7 insert deviceModel, and any other code gives the generic start error.
        override fun onTimeSync(code: Int, state: Int, index: Long, errorCode: Int) {
            when(errorCode) {
                0, 4 -> {
                    recordIndex = code
                    recordingStateData.postValue(RecordingState.RECORDING)
                    mainHandler.postDelayed(pollTask, 500L)
                    markRecord(code)
                }
                1 -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.record_start_error_storage_full))
                }
                2 -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.record_start_error_disk_state))
                }
                3 -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.record_start_error_hardware))
                }
                6 -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.remoter_error_start_record_fail_in_simul, deviceModel))
                }
                7 -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.remoter_error_start_record_fail_in_memo, deviceModel))
                }
                else -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.record_start_error_fail))
                }
            }
        }

        // A state of 0 pauses and stops waveform ticks; other states change nothing.
        override fun onTimeRecord(sn: Int, type: Int, elapse: Long, recordingState: Int) {
            if (recordingState == 0) {
                this@RemoteController.recordingStateData.postValue(RecordingState.PAUSED)
                mainHandler.removeCallbacks(pollTask)
            }
        }

        // A state of 0 resumes the RECORDING state, restarts ticks after 500 ms and marks the
        // record sn.
        override fun onTimeUpdate(sn: Int, type: Int, elapse: Long, recordingState: Int) {
            if (recordingState == 0) {
                this@RemoteController.recordingStateData.postValue(RecordingState.RECORDING)
                mainHandler.postDelayed(pollTask, 500L)
                markRecord(sn)
            }
        }

        // Returns to IDLE without a disconnect. Ticks are removed at once, but the buffer is
        // cleared on the main looper, where every other access to it happens.
        override fun onLanguageChanged(error: Int) {
            toastData.postValue(App.getApplication()!!.getString(R.string.remote_controller_stop_save))
            recordIndex = 0
            sampleListData.postValue(LinkedList())
            dbData.postValue(Db(0, 0))
            mainHandler.post { pendingSamples.clear() }
            recordingStateData.postValue(RecordingState.IDLE)
            mainHandler.removeCallbacks(pollTask)
            elapsedData.postValue(0L)
        }

        // For code 0, the newest sample is flagged. If it is still buffered, the flag is drawn
        // when pollTask reaches it. Otherwise the last shown sample is flagged in place and a copy
        // of the list is posted, so observers get a new list instance.
        override fun onVolumeChanged(error: Int) {
            when(error) {
                0 -> {
                    mainHandler.post {
                        if (!pendingSamples.isEmpty()) {
                            pendingSamples.lastOrNull()?.let {
                                it.marked = true
                            }
                        } else {
                            if (sampleListData.value?.isNullOrEmpty() == false) {
                                sampleListData.value?.lastOrNull()?.let {
                                    it.marked = true
                                }
                                sampleListData.postValue(LinkedList(sampleListData.value!!))
                            }
                        }
                    }
                }
                1 -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.remoter_error_mark_fail_in_music_mode))
                }
                2 -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.remoter_error_mark_fail_not_in_record))
                }
                else -> {
                    toastData.postValue(App.getApplication()!!.getString(R.string.remoter_error_mark_fail))
                }
            }
        }

        // recordDuring is halved with integer division, so 7 becomes 3. Amplitudes are buffered in
        // arrival order, and pollTask shows one per 40 ms, so a batch of 25 takes one second to
        // appear.
        override fun onFirmwareInfo(recordSN: Int, recordDuring: Int, markDot: Int, db: Int, nextDb: Int, period: Int, amps: IntArray) {
            dbData.postValue(Db(db, nextDb))
            elapsedData.postValue((recordDuring / 2).toLong())
            mainHandler.post {
                for (amp in amps) {
                    pendingSamples.offer(WaveSample(amp, false))
                }
            }
        }
    }

    /**
     * Every device command passes through here, which keeps StickManager calls off the caller's
     * thread and in order.
     */
    private fun enqueue(action: () -> Unit) {
        sendExecutor.execute {
            action()
        }
    }
}
