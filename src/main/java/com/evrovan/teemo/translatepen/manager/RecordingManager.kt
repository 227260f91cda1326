/*
 * A process-wide singleton holding at most one active recording. start clears any previous
 * recording, attaches the result and count listeners to the handler, and mirrors the handler's
 * duration into durationLiveData; clear undoes all of that on the main thread. The session id
 * starts at 0 and is filled in later, either from the handler's results or from a pen session
 * sync. A recording ends when a count callback names its session, or on the pen's onStop for Stick
 * sources. A screen starts a recording through the start methods; the pen can start one by itself
 * through registerListeners.
 */
package com.evrovan.teemo.translatepen.manager

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.content.Context
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.translatepen.business.shorthand.view.LongRecordingActivity
import com.evrovan.teemo.translatepen.business.simultaneous.SimultaneousActivity
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneLongRecordingHandler
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import java.util.LinkedList

/**
 * Knows the recording in progress, on the pen or on the phone: its handler, source, record type
 * and session. It opens the recording page for it and keeps its duration (ms) in durationLiveData.
 */
object RecordingManager {
    /**
     * sessionId can change because it is 0 at the start and learned later.
     */
    class RecordingInfo(val sourceType: AbstractRecordingHandler.SourceType, val recordType: RecordType, var sessionId: Int)

    private var current: AbstractRecordingHandler? = null
    private var info: RecordingInfo? = null
    /**
     * Kept so that clear removes exactly the source that start added.
     */
    private var durationSource: LiveData<Long>? = null
    val durationLiveData = MediatorLiveData<Long>()
    /**
     * The JvmName annotations keep these property getters from clashing with getHandler and
     * getRecordingInfo on the JVM.
     */
    val handler: AbstractRecordingHandler? @JvmName("handlerValue") get() = current
    val recordingInfo: RecordingInfo? @JvmName("recordingInfoValue") get() = info

    @JvmStatic
    fun getHandler() = current

    @JvmStatic
    fun getRecordingInfo() = info

    /**
     * While idle, info is null, so this is false for every id.
     */
    @JvmStatic
    fun isRecordingSession(sessionId: Int) = info?.sessionId == sessionId

    private val resultListener = object : AbstractRecordingHandler.ResultListener {
        override fun onResultReady(sessionId: Int, pendingIndexes: LinkedList<Int>, result: Int) {
            // Each result replaces the id with the one the handler reports.
            info?.sessionId = sessionId
        }
    }

    private val countListener = object : AbstractRecordingHandler.CountListener {
        override fun onProgressChanged(progress: Int, total: Int) {}
        override fun onStatusChanged(status: Int) {}
        // Only an end that names the recorded session ends it: the phone's start sends its memo id and 64000 before
        // its first result names the session.
        override fun onFinished(recordTime: Int) { if (recordTime == info?.sessionId) clear() }
        override fun onFailed(status: Int) { if (status == info?.sessionId) clear() }
    }

    /** Follows recordings the pen starts and stops by itself; the pen's handler follows the pen. */
    @JvmStatic
    fun registerListeners() {
        StickRecordingHandler.registerListeners()
        TeemoService.getInstance().addSyncListener(object : RecordingListener {
            override fun onStart() {
                // A recording the pen starts is adopted only when nothing is recording; its type
                // comes from the user's stored recording type.
                if (info == null) start(StickRecordingHandler, AbstractRecordingHandler.SourceType.Stick,
                        RecordType.fromCode(UserManager.getInstance().getRecType()))
            }

            override fun onSession(it: Session) {
                // Pen syncs fill in the session id through the session's remoteId.
                info?.sessionId = it.remoteId
            }

            override fun onStop() {
                // A pen stop leaves phone recordings alone.
                if (info?.sourceType == AbstractRecordingHandler.SourceType.Stick) clear()
            }
        })
    }

    private fun start(recordingHandler: AbstractRecordingHandler, sourceType: AbstractRecordingHandler.SourceType, recordType: RecordType) {
        // Detaches the previous handler and duration source before the new ones are attached.
        clear()
        current = recordingHandler
        info = RecordingInfo(sourceType, recordType, 0)
        recordingHandler.addResultListener(resultListener)
        recordingHandler.addCountListener(countListener)
        recordingHandler.getDuration().also { source ->
            durationSource = source
            // The mediator re-emits every duration value from the handler.
            durationLiveData.addSource(source) { durationLiveData.value = it }
        }
    }

    private fun clear() {
        // The handlers report the end on their own threads; the LiveData source goes on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Returns at once; the state is cleared later, when the main looper runs the posted
            // clear.
            Handler(Looper.getMainLooper()).post { clear() }
            return
        }
        // The listeners are removed while current still names the handler that owns them.
        current?.removeResultListener(resultListener)
        current?.removeCountListener(countListener)
        durationSource?.let { durationLiveData.removeSource(it) }
        durationSource = null
        current = null
        info = null
    }

    @JvmStatic
    fun openCurrentRecordingPage(context: Context) {
        val i = info ?: return
        // The duration in ms is passed as an Int, or 0 when none has been reported yet.
        val intent = LongRecordingActivity.buildSessionIntent(context, i.sessionId, (durationLiveData.value ?: 0L).toInt(), i.recordType)
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun startStickRecording(activity: Activity, recordType: RecordType) {
        start(StickRecordingHandler, AbstractRecordingHandler.SourceType.Stick, recordType)
        activity.startActivity(LongRecordingActivity.buildNewIntent(activity, recordType))
    }

    /** Returns 102 when another app holds the microphone, 0 when the recording page opens. */
    @JvmStatic
    fun startPhoneRecording(activity: Activity, isOpenMemo: Boolean): Int {
        // Returns before any state changes, so a busy microphone leaves the current recording
        // untouched.
        if (microphoneBusy()) return 102
        val recordType = if (isOpenMemo) RecordType.Memo else RecordType.Common
        start(PhoneLongRecordingHandler, AbstractRecordingHandler.SourceType.Phone, recordType)
        activity.startActivity(LongRecordingActivity.buildNewIntent(activity, recordType))
        return 0
    }

    @JvmStatic
    fun startSimultaneous(activity: Activity) {
        activity.startActivity(SimultaneousActivity.start(activity))
    }

    private fun microphoneBusy(): Boolean {
        // The probe uses 16 kHz mono 16-bit audio, which is 32000 bytes per second, so the
        // 3200-byte floor holds 100 ms.
        val size = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size.coerceAtLeast(3200))
        } catch (e: Exception) {
            // Failing to build the recorder counts as the microphone being busy.
            return true
        }
        return try {
            record.startRecording()
            // The microphone counts as busy when startRecording does not reach the recording
            // state.
            record.recordingState != AudioRecord.RECORDSTATE_RECORDING
        } catch (e: Exception) {
            true
        } finally {
            // Released in every case, so the probe never keeps hold of the microphone.
            record.release()
        }
    }
}
