/*
 * Adapts the Stick recording source to the AbstractRecordingHandler contract. registerListeners
 * attaches to StickManager state changes, TeemoService OTG progress and the realtime core's wave
 * levels. It relays these to the inherited sourceListeners, countListeners and resultListeners
 * while updating local flags that the getters read. Commands such as start, capture, pause and
 * release are forwarded to the TeemoService captured at init. Until registerListeners runs, no
 * state, progress or amplitude events reach listeners.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.LiveData
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickStateListener
import com.evrovan.teemo.translatepen.manager.phonerecord.SoundDetectEntry
import com.evrovan.teemo.translatepen.room.RecordType
import java.util.LinkedList

object StickRecordingHandler : AbstractRecordingHandler() {

    /**
     * Last progress value from the stick or OTG range. getRecordState returns it and startCapture
     * passes it to switchSession.
     */
    private var currentValue: Int = 0
    private var recording: Boolean = false
    private var paused: Boolean = false
    /**
     * Holds the latest amplitude batch; onLevels replaces it and STOP or a new recording clears
     * it.
     */
    private val ampList = LinkedList<Int>()
    /**
     * Captured at object init, so TeemoService.getInstance() must be ready the first time this
     * object is touched.
     */
    private val service: TeemoService = TeemoService.getInstance()

    /**
     * Each call creates and registers new anonymous listeners with the three sources.
     */
    fun registerListeners() {
        StickManager.getInstance().addListener(object : StickStateListener {
            override fun onStickStateChange(state: StickState) {
                when (state) {
                    // Resets the stick's progress and reports the fixed level 301 to source
                    // listeners.
                    StickState.TIMEOUT -> {
                        StickManager.getInstance().progress = 0
                        sourceListeners.forEach {
                            it.onSourceLevelChanged(getSourceType(), 301)
                        }
                    }
                    // RESUME and RECORDING are handled the same way: unpause, mark recording, and
                    // report the source connected.
                    StickState.RESUME,
                    StickState.RECORDING -> {
                        paused = false
                        recording = true
                        sourceListeners.forEach {
                            it.onSourceConnected(getSourceType())
                        }
                    }
                    // STOP clears progress, recording flag and amplitudes, and reports the stop as
                    // onSourceError.
                    StickState.STOP -> {
                        currentValue = 0
                        recording = false
                        ampList.clear()
                        StickManager.getInstance().progress = 0
                        sourceListeners.forEach {
                            it.onSourceError(getSourceType())
                        }
                    }
                    // Pausing reports a disconnect but leaves recording true, so onLevels keeps
                    // forwarding amplitudes while paused.
                    StickState.PAUSED -> {
                        paused = true
                        sourceListeners.forEach {
                            it.onSourceDisconnected(getSourceType())
                        }
                    }
                    else -> {
                    }
                }
            }

        })

        TeemoService.getInstance().addOtgListener(object : ProgressListener2 {

            // A zero lastValue means no measuring window is open; the first onProgress opens one.
            private var lastValue = 0
            private var startTime = 0L

            override fun onProgressRange(progress: Int, max: Int) {
                currentValue = progress
                countListeners.forEach {
                    it.onStatusChanged(progress)
                }
            }

            override fun onFinishRange(progress: Int, max: Int) {
                // Zeroing lastValue makes the next onProgress start a fresh window.
                lastValue = 0
                countListeners.forEach {
                    it.onFailed(progress)
                }
            }

            override fun onProgress(progress: Int) {
                if (lastValue == 0) {
                    lastValue = progress
                    startTime = System.currentTimeMillis()
                }

                val time = System.currentTimeMillis()
                // Reports a rate only after more than 5000 ms, then starts a new window. For
                // example, 10000 bytes over 5000 ms gives 10000 * 80 * 1000 / 5000 = 160000. The
                // Long multiply keeps the product from overflowing Int. A progress of 0 leaves
                // lastValue at 0, which restarts the window on the next call.
                if (time - startTime > 5000) {
                    val timeSlice = time - startTime
                    val byteSize = progress - lastValue
                    val rate = byteSize.toLong() * 80 * 1000 / timeSlice
                    countListeners.forEach {
                        it.onFinished(rate.toInt())
                    }
                    startTime = time
                    lastValue = progress
                }
            }

            override fun onFinish(progress: Int) {
                countListeners.forEach {
                    it.onProgressChanged(currentValue, progress)
                }
            }
        })

        service.realtimeCore.addWaveListener(object : WaveListener {
            override fun onLevels(countMin: Int, amps: LinkedList<Int>, count: Int) {
                // Amplitudes are dropped until a RECORDING or RESUME state arrives, and again
                // after STOP.
                if (!recording) {
                    return
                }
                ampList.clear()
                ampList.addAll(amps)
                resultListeners.forEach {
                    it.onResultReady(countMin, amps, count)
                }
            }
        })
    }

    override fun getSourceType() = AbstractRecordingHandler.SourceType.Stick

    /**
     * Stores progress first so later getRecordState and startCapture calls see it, then returns
     * the service's result.
     */
    fun startStickRecording(progress: Int, i: Int, statusCode: Int, state: StickState, recordType: RecordType): Boolean {
        currentValue = progress
        return service.onStickStateChanged(progress, i, statusCode, state, recordType)
    }

    fun hasStickRecord(mode: Int) = service.setDeviceMode(mode)

    override fun startRecordingWithType(fromLanguage: String, recordType: RecordType) {
        // Clears the progress, pause flag and amplitudes left over from any previous recording
        // before the service starts.
        currentValue = 0
        paused = false
        ampList.clear()
        service.startRecording(recordType)
    }

    override fun startCapture() {
        service.switchSession(currentValue)
    }

    override fun stopCapture() {
        service.stopRecord()
    }

    fun startCommonRecording() {
        currentValue = 0
        service.startRealtime(RecordType.Common)
    }

    override fun startRecording(fromLanguage: String) {
        service.setRecognizeLanguage(fromLanguage)
    }

    override fun setPaused(paused: Boolean) {
        // Passes the paused flag unchanged as the VAD enable flag.
        service.setVadEnabled(paused)
    }

    override fun getPartialResult(): LiveData<TeemoService.PartialResultBean> {
        return service.realtimeCore.partialResultLiveData
    }

    override fun getResult(): LiveData<TeemoService.ResultBean> {
        return service.realtimeCore.resultLiveData
    }

    override fun getDuration(): LiveData<Long> {
        return service.getRecordDuration()
    }

    override fun getRecordState(): Int {
        return currentValue
    }

    override fun getRecordType(): RecordType {
        return StickManager.getInstance().recordType
    }

    override fun getStartTime(): Long {
        // Returns the service's recorded duration, or 0 while the LiveData has no value yet.
        return service.getRecordDuration().value ?: 0
    }

    override val isRecognizing: Boolean
        get() = false

    override fun isFinished(): Boolean {
        return true
    }

    override fun getStatusCode(): Int {
        return service.pageIndex
    }

    override fun cancel() {
        // Sets the service's pageIndex to 600, which getStatusCode then returns.
        service.pageIndex = 600
    }

    override fun isRunning(): Boolean {
        // Returns the paused flag as set by the stick's PAUSED and RESUME or RECORDING states.
        return paused
    }

    override fun getPendingIndexes(): LinkedList<Int> {
        // Returns a copy, so callers cannot alter the buffer that onLevels refills.
        return LinkedList(ampList)
    }

    override fun getSegments(): LiveData<List<SoundDetectEntry>> {
        return service.realtimeCore.getSoundDetectLiveData()
    }

    override fun release() {
        // Releases the LAME manager only when the realtime core has one.
        service.realtimeCore.getLameManager()?.release()
    }
}
