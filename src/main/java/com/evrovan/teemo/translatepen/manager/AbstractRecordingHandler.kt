/*
 * Declares what a recording source must provide: starting a recording by uuid (optionally with a
 * RecordType), pausing, starting and stopping capture, cancel and release, and LiveData getters
 * for partial results, final results, duration and detected segments. The class holds the four
 * listener lists and their add and remove methods, but calls none of the listeners itself. The
 * lists are protected, so subclasses can reach them. getSourceType reports which of the two
 * SourceType values a handler uses.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.LiveData
import com.evrovan.teemo.translatepen.manager.phonerecord.SoundDetectEntry
import com.evrovan.teemo.translatepen.room.RecordType
import java.util.LinkedList

abstract class AbstractRecordingHandler {

    /**
     * Tells where audio comes from; every SourceListener callback receives one of these two
     * values.
     */
    enum class SourceType {
        Stick, Phone
    }

    companion object {

    }

    /**
     * Plain ArrayLists with no locking. Listeners added through the add methods below appear at
     * most once, because those methods skip entries already present by equals.
     */
    protected val sourceListeners = ArrayList<SourceListener>()
    protected val countListeners = ArrayList<CountListener>()
    protected val resultListeners = ArrayList<ResultListener>()
    protected val stateListeners = ArrayList<StateListener>()

    abstract fun startRecording(recordingUuid: String)

    abstract fun startRecordingWithType(recordingUuid: String, type: RecordType)

    abstract fun setPaused(paused: Boolean)

    abstract fun startCapture()

    abstract fun stopCapture()

    abstract fun getPartialResult(): LiveData<TeemoService.PartialResultBean>

    abstract fun getResult(): LiveData<TeemoService.ResultBean>

    abstract fun getDuration(): LiveData<Long>

    abstract fun getRecordState(): Int

    abstract fun getRecordType(): RecordType

    abstract fun getStartTime(): Long

    abstract fun getSourceType(): SourceType

    abstract fun getStatusCode(): Int

    abstract fun cancel()

    abstract fun isRunning(): Boolean

    abstract fun getPendingIndexes(): LinkedList<Int>

    abstract fun isFinished(): Boolean

    abstract fun getSegments(): LiveData<List<SoundDetectEntry>>

    abstract val isRecognizing: Boolean

    abstract fun release()

    abstract interface SourceListener {
        fun onSourceConnected(sourceType: SourceType)
        fun onSourceLevelChanged(sourceType: SourceType, level: Int)
        fun onSourceError(sourceType: SourceType)
        fun onSourceDisconnected(sourceType: SourceType)
    }

    abstract interface CountListener {
        fun onProgressChanged(progress: Int, total: Int)
        fun onStatusChanged(status: Int)
        fun onFinished(recordTime: Int)
        fun onFailed(status: Int)
    }

    abstract interface ResultListener {
        fun onResultReady(sessionId: Int, pendingIndexes: LinkedList<Int>, result: Int)
    }

    abstract interface StateListener {
        fun onVolumeChanged(volume: Int)
    }

    /**
     * The contains check makes adding idempotent: a second add of the same listener is ignored, so
     * one remove call is enough to unregister it.
     */
    fun addCountListener(listener: CountListener) {
        if (countListeners.contains(listener)) {
            return
        }
        countListeners.add(listener)
    }

    /**
     * Removes the first entry equal to the listener; an absent listener leaves the list unchanged.
     */
    fun removeCountListener(listener: CountListener) {
        countListeners.remove(listener)
    }

    fun addSourceListener(listener: SourceListener) {
        if (sourceListeners.contains(listener)) {
            return
        }
        sourceListeners.add(listener)
    }

    fun removeSourceListener(listener: SourceListener) {
        sourceListeners.remove(listener)
    }


    fun addResultListener(listener: ResultListener) {
        if (resultListeners.contains(listener)) {
            return
        }
        resultListeners.add(listener)
    }

    fun removeResultListener(listener: ResultListener) {
        resultListeners.remove(listener)
    }

    fun addStateListener(listener: StateListener) {
        if (stateListeners.contains(listener)) {
            return
        }
        stateListeners.add(listener)
    }

    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }
}
