/*
 * Runs phone-microphone recording sessions through PhoneRecordManager and turns the recorder's
 * callbacks into LiveData values and listener events for the rest of the app. Each start method
 * either resumes the paused current memo or resets all state and opens a new memo. The id of that
 * new memo becomes currentMemoId, and every callback in PhoneRecordCallback checks an event's memo
 * id against it before doing most of its work. The nested PhoneLongDataStore is handed to the
 * recorder at start and persists sessions and sentences. Database work and listener dispatch are
 * queued on the shared callbackExecutor. All mutable state lives in this singleton, so resetState
 * has to run before each new memo.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.NotificationService
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.business.filetrans.download.NamedExecutors
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.PhoneRecordFactory
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.DaoProviders
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.DeviceIdUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.HashMap
import java.util.LinkedList

/**
 * A singleton, so one recorder observer and one set of LiveData serve the whole process, and only
 * one memo is tracked at a time.
 */
object PhoneLongRecordingHandler : AbstractRecordingHandler() {
    private val application = App.getApplication()!!
    /**
     * Changed only through setRecognizing. Besides backing isRecognizing, PhoneLongDataStore reads
     * it to choose the createSession flag and which output files getSegments requests.
     */
    private var isRecordingFlag: Boolean = false
    /**
     * Read back through isSimultaneous. startSimultaneousRecording sets it to true, while
     * resetState and the fresh path of startRecordingWithType set it to false.
     */
    private var isPaused = false
    /**
     * Id returned by the recorder when a memo is created. It is 0 until then and again after
     * resetState.
     */
    private var currentMemoId: Int = 0

    /**
     * postValue is asynchronous, so the value can still be null just after creation. getStartTime
     * and getStatusCode therefore fall back to 0. The value is in milliseconds, posted by
     * onSessionSeek.
     */
    private val durationData by lazy { MutableLiveData<Long>().apply { postValue(0L) } }

    private val partialResultData by lazy { MutableLiveData<TeemoService.PartialResultBean>().apply { postValue(null) } }

    private val partialTranslationResultData by lazy { MutableLiveData<TeemoService.PartialResultBean>().apply { postValue(null) } }

    private val resultData by lazy { MutableLiveData<TeemoService.ResultBean>().apply { postValue(null) } }

    private val soundDetectData by lazy { MutableLiveData<List<SoundDetectEntry>>().apply { postValue(null) } }

    private val dataStore = PhoneLongDataStore()
    /**
     * Queue shared by the callback class and the data store, so listener calls and database writes
     * do not run on the thread that raised the event.
     */
    private val callbackExecutor = NamedExecutors.newNamedScheduledExecutor("phone-long-stick-callback")
    private var frameCount = 0
    /**
     * Holds the amplitude of every chunk of the current memo as an Int. Access is guarded by
     * locking on the list itself.
     */
    private val pendingAmplitudeIndexes = LinkedList<Int>()
    /**
     * Lets onSessionEnded send its finished and failed notifications at most once, until
     * resetState sets the flag back to true.
     */
    private var canCreateNewRecordFlag = true
    fun resetRecorderCallback() {
        phoneRecorder.addObserver(PhoneRecordCallback())
    }

    /**
     * Recording allowance in seconds, used by getStatusCode and extended by cancelRecording.
     */
    private var maxDurationSeconds = 600

    /**
     * This field must be declared before the init block below. Kotlin runs property initializers
     * and init blocks in textual order, and resetRecorderCallback reads this field.
     */
    private val phoneRecorder = PhoneRecordManager.getInstance(application)
    init { resetRecorderCallback() } // the recorder's results reach this handler's LiveData
    /**
     * True between onSessionStarted and onSessionEnded of the current memo, and reported by
     * isRunning.
     */
    private var soundDetected = false

    fun setRecognizing(recognizing: Boolean) {
        isRecordingFlag = recognizing
    }

    override val isRecognizing: Boolean
        get() = isRecordingFlag

    /**
     * Only clears the segment LiveData. The recorder and the memo state are left untouched.
     */
    override fun release() {
        soundDetectData.postValue(null)
    }

    /**
     * Returns every per-memo field to its starting value. It uses setValue, which LiveData allows
     * only on the main thread, so callers must be on that thread.
     */
    fun resetState() {
        isPaused = false
        currentMemoId = 0
        durationData.value = 0L
        partialResultData.value = null
        partialTranslationResultData.value = null
        resultData.value = null
        soundDetectData.value = null
        frameCount = 0
        synchronized(pendingAmplitudeIndexes) { pendingAmplitudeIndexes.clear() }
        canCreateNewRecordFlag = true
        maxDurationSeconds = 600
        soundDetected = false
        sentenceList.clear()
    }

    /**
     * The type and language are remembered so that onSessionProgress can restart with the same
     * settings.
     */
    private var recordType = RecordType.Common
    private var language = LanguageManager.defaultLanguage.code

    /**
     * Resumes the current memo if the recorder reports it as paused. Resuming keeps all handler
     * state. Only the other branch resets state, opens a new memo, shows the notification and
     * sends the start pingback.
     */
    override fun startRecordingWithType(language: String, recordType: RecordType) {
        TeemoService.getInstance().checkRmtToken()
        this.recordType = recordType
        this.language = language
        if (phoneRecorder.isPaused(currentMemoId.toLong())) {
            phoneRecorder.resumeRecording(currentMemoId.toLong())
        } else {
            resetState()
            isPaused = false
            // The title is the formatted current date followed by a localized suffix.
            val title = "${TimeUtils.instance.formatDate(System.currentTimeMillis())}${App.getApplication()!!.getString(R.string.phone_record_pre)}"
            val memoid = phoneRecorder.startRecording(title, language, dataStore, PhoneRecordFactory.INSTANCE)
            currentMemoId = memoid.toInt()
            NotificationService.startRecording(currentMemoId)

            var recordingFile = ""
            var channel = ""

            // The pingback parameters describe the user's saved settings, not the memo itself. Any
            // format other than MP3 is reported as "wav", and any channel setting other than mono
            // is reported as "stereo".
            if (UserManager.getInstance().getPhoneRecFormat() == UserManager.PhoneRecFormat.PHONE_REC_FORMAT_MP3) {
                recordingFile = "mp3"
            } else {
                recordingFile = "wav"
            }

            if (UserManager.getInstance().getPhoneRecChannel() == UserManager.PhoneRecChannel.PHONE_REC_CHANNEL_MONO) {
                channel = "mono"
            } else {
                channel = "stereo"
            }

            var paramsMap = mapOf(
                "format" to recordingFile,
                "vocaltract" to channel,
                "memoid" to currentMemoId.toString()
            )

            // Sent once for each new memo, never on resume.
            PingbackManager.getInstance(App.getApplication()!!).pingPageWithParams(Page.tr_record_shorthand, Tag.M_KSSJLY, paramsMap)
        }

    }

    /**
     * Uses the same resume-or-create logic as startRecordingWithType, but always records mono MP3
     * with an empty language and the Common type. It marks the handler as simultaneous through
     * isPaused and sends neither a notification nor a pingback.
     */
    fun startSimultaneousRecording(userType: Int) {
        TeemoService.getInstance().checkRmtToken()
        recordType = RecordType.Common
        language = ""
        if (phoneRecorder.isPaused(currentMemoId.toLong())) {
            phoneRecorder.resumeRecording(currentMemoId.toLong())
        } else {
            resetState()
            isPaused = true
            val title = "${TimeUtils.instance.formatDate(System.currentTimeMillis())}${App.getApplication()!!.getString(R.string.of_simul)}"
            val memoid = phoneRecorder.startRecordingWithFormat(
                title,
                dataStore, userType,
                PhoneRecordFactory.INSTANCE,
                PhoneRecordService.OutputFormat.Mp3,
                PhoneRecord.RecordingConfig(PhoneRecord.ChannelType.Mono)
            )
            currentMemoId = memoid.toInt()
        }


    }

    /**
     * Pauses instead of stopping, so a later start call resumes the same memo while currentMemoId
     * is unchanged.
     */
    override fun cancel() {
        phoneRecorder.pauseRecording(currentMemoId.toLong())
    }

    override fun startCapture() {
        phoneRecorder.resumeRecording(currentMemoId.toLong())
    }

    override fun stopCapture() {
        phoneRecorder.stopRecording(currentMemoId.toLong())
    }

    /**
     * Opens no memo. It only changes the language stored here and the recorder's source language
     * for the current memo.
     */
    override fun startRecording(language: String) {
        this.language = language
        phoneRecorder.setSourceLanguage(currentMemoId.toLong(), language)
    }

    val isSimultaneous: Boolean
        get() = isPaused

    /**
     * Forwards mode unchanged to the recorder's setDictationMode for the current memo.
     */
    fun setMemoDuration(mode: Int) {
        phoneRecorder.setDictationMode(currentMemoId.toLong(), mode)
    }

    /**
     * Passes conferId through as the target language of the current memo.
     */
    fun setConferId(conferId: String) {
        phoneRecorder.setTargetLanguage(currentMemoId.toLong(), conferId)
    }

    /**
     * The paused argument is passed straight through as the recorder's enabled flag.
     */
    override fun setPaused(paused: Boolean) {
        phoneRecorder.setDictationEnabled(currentMemoId.toLong(), paused)
    }

    override fun getPartialResult(): LiveData<TeemoService.PartialResultBean> = partialResultData

    fun getPartialTranslationResultData(): LiveData<TeemoService.PartialResultBean> = partialTranslationResultData

    override fun getResult(): LiveData<TeemoService.ResultBean> = resultData

    override fun getDuration(): LiveData<Long> = durationData

    /**
     * Returns the current memo id, which is 0 when no memo has started since the last reset.
     */
    override fun getRecordState(): Int = currentMemoId

    override fun getRecordType() = recordType

    /**
     * Returns the elapsed duration in milliseconds, not a wall-clock time.
     */
    override fun getStartTime(): Long = durationData.value ?: 0L

    override fun getSourceType(): AbstractRecordingHandler.SourceType = AbstractRecordingHandler.SourceType.Phone

    /**
     * Remaining seconds, clamped at -1. For example, a duration of 125000 ms is 125 s, so the
     * result is 600 - 125 = 475. A duration of 700000 ms gives -100, which the clamp turns into
     * -1.
     */
    override fun getStatusCode(): Int =
        Math.max(-1, maxDurationSeconds - ((durationData.value ?: 0L) / 1000).toInt())

    /**
     * Extends the allowance to 600 seconds past the current position. For example, at 125000 ms
     * the limit becomes 725, so getStatusCode returns 600 again.
     */
    fun cancelRecording() {
        maxDurationSeconds = ((durationData.value ?: 0) / 1000).toInt() + 600
        sentenceList.clear()
    }

    override fun isRunning(): Boolean = soundDetected

    /**
     * The copy is taken under the lock, so callers may iterate it while chunks keep arriving.
     */
    override fun getPendingIndexes(): LinkedList<Int> = synchronized(pendingAmplitudeIndexes) { LinkedList(pendingAmplitudeIndexes) }

    /**
     * On API 24 and above, having no active recording configuration counts as finished without
     * opening the microphone. Otherwise, and on older versions, the answer comes from a live
     * microphone probe.
     */
    override fun isFinished(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PhoneRecordLog.log("phone-record", "PhoneLongRecordingHandler canCreateNewRecord Build.VERSION.SDK_INT >= Build.VERSION_CODES.")
            val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val activeRecordingConfigurations = audioManager.activeRecordingConfigurations
            if (activeRecordingConfigurations.isEmpty()) {
                return true
            }
        }
        return validateMicAvailability()

    }

    override fun getSegments(): LiveData<List<SoundDetectEntry>> = soundDetectData

    /**
     * Opens a 16 kHz stereo 16-bit AudioRecord with the minimum buffer size and tries to start it.
     * The result is true only if it actually enters the recording state. Any exception while
     * creating or starting it counts as unavailable.
     */
    private fun validateMicAvailability(): Boolean {
        var record: AudioRecord? = null
        var availableFlag = false
        try {
            record = AudioRecord(
                MediaRecorder.AudioSource.DEFAULT, 16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT)
            )
            record.startRecording()
            if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                availableFlag = true
            }
        } catch (e: Throwable) {
            // Cleanup for the failure path. Setting the record to null afterwards stops the
            // normal-path block below from stopping and releasing it a second time.
            if (record != null) {
                PhoneRecord.stopRecord(record)
                PhoneRecord.releaseRecord(record)
            }
            // already released above
            record = null
        }
        // On the normal path the probe is always stopped and released, whatever the result, so the
        // microphone is not kept open.
        if (record != null) {
            PhoneRecord.stopRecord(record)
            PhoneRecord.releaseRecord(record)
        }
        PhoneRecordLog.log("phone-record", "PhoneLongRecordingHandler validateMicAvailability $availableFlag")
        return availableFlag
    }

    /**
     * Filled only by onAsrPartial and emptied by resetState and cancelRecording.
     */
    private val sentenceList: ArrayList<Sentence> = ArrayList()

    /**
     * Returns a copy, so later callbacks do not change a list a caller already holds.
     */
    fun getSentences(): List<Sentence> = ArrayList(sentenceList)

    /**
     * A sliding window of up to ten chunk amplitudes, used for the low-volume check in
     * onChunkReady.
     */
    private val amplitudeList = ArrayList<Byte>()

    /**
     * Registered on the recorder by resetRecorderCallback. Because the outer type is an object, it
     * reads and writes the handler's state directly.
     */
    class PhoneRecordCallback : AsrListener {

        override fun onChunkReady(m: Long, ampl: Byte) {
            // Events from memos other than the current one are dropped. Most callbacks below apply
            // the same check.
            if (currentMemoId != m.toInt()) {
                return
            }
            // This list grows by one entry per chunk and is cleared only by resetState. Listeners
            // and getPendingIndexes get copies taken under the list's lock.
            val snapshot = synchronized(pendingAmplitudeIndexes) {
                pendingAmplitudeIndexes.add(ampl.toInt())
                LinkedList(pendingAmplitudeIndexes)
            }
            // The queued lambda reads frameCount when it runs, not when it is queued, so it may
            // see a count already advanced by later chunks.
            frameCount++
            callbackExecutor.execute {
                resultListeners.forEach { it.onResultReady(m.toInt(), snapshot, frameCount) }
            }

            amplitudeList.add(ampl)
            // Example: ten amplitudes summing to 150 average 15, which is below 20. Listeners are
            // notified and the window is cleared, so ten more chunks are needed before the next
            // check. A sum of 300 averages 30. Only the oldest value is then dropped, which leaves
            // nine, and the very next chunk is checked again.
            if (amplitudeList.size >= 10) {
                val avg = amplitudeList.map(Byte::toInt).sum() * 1.0F / amplitudeList.size
                if (avg < 20) {
                    stateListeners.forEach { l -> l.onVolumeChanged(m.toInt()) }
                    amplitudeList.clear()
                } else {
                    amplitudeList.removeAt(0)
                }
            }
        }

        // Commits recognized text as a Sentence. The sample positions are converted to
        // milliseconds, the translation is left empty and textId is passed as the last argument.
        override fun onAsrPartial(memoId: Long, startTime: Long, endTime: Long, content: String, isGlobal: Boolean, textId: Int) {
            if (currentMemoId != memoId.toInt()) {
                return
            }
            val finishTime = AudioUtils.samplesToMs(startTime)
            val startTime = AudioUtils.samplesToMs(endTime)
            val sentence = Sentence(DeviceIdUtil.getUniqueId(application), memoId.toInt(), 1, finishTime, startTime, content, "", null, null, 0, 0, 0, "[]", textId)
            // Both in-progress lines are blanked once the sentence is posted, so the UI does not
            // show the text twice.
            partialResultData.postValue(TeemoService.PartialResultBean(memoId.toInt(), ""))
            partialTranslationResultData.postValue(TeemoService.PartialResultBean(memoId.toInt(), ""))
            resultData.postValue(TeemoService.ResultBean(memoId.toInt(), sentence))
            // This is the only callback that adds to sentenceList, so getSentences returns only
            // sentences from this path.
            sentenceList.add(sentence)
        }

        override fun onPartialText(memoId: Long, partialText: String) {
            if (currentMemoId != memoId.toInt()) {
                return
            }
            partialResultData.postValue(TeemoService.PartialResultBean(memoId.toInt(), partialText))
        }

        // Works like onAsrPartial but carries the translation and passes 0 as the last Sentence
        // argument. Its sentence is not added to sentenceList.
        override fun onAsrFinal(memoId: Long, finishTime: Long, startTime: Long, translation: String, content: String, isGlobal: Boolean) {
            if (currentMemoId != memoId.toInt()) {
                return
            }
            val finish = AudioUtils.samplesToMs(finishTime)
            val start = AudioUtils.samplesToMs(startTime)
            val sentenceItem = Sentence(DeviceIdUtil.getUniqueId(application), memoId.toInt(), 1, finish, start, content, translation, null, null, 0, 0, 0, "[]", 0)

            partialResultData.postValue(TeemoService.PartialResultBean(memoId.toInt(), ""))

            partialTranslationResultData.postValue(TeemoService.PartialResultBean(memoId.toInt(), ""))

            resultData.postValue(TeemoService.ResultBean(memoId.toInt(), sentenceItem))
        }

        // Publishes the in-progress source text and its translation to their two LiveData streams.
        override fun onTranslated(memoId: Long, translatePart: String, part: String) {
            if (currentMemoId != memoId.toInt()) {
                return
            }
            partialResultData.postValue(TeemoService.PartialResultBean(memoId.toInt(), part))
            partialTranslationResultData.postValue(TeemoService.PartialResultBean(memoId.toInt(), translatePart))
        }

        // Once the converted position reaches 18,000,000 ms (18,000 s), stops the memo and calls
        // startRecordingWithType with the stored language and type. If the stopped memo is not
        // reported as paused, that call resets state and opens a new memo.
        override fun onSessionProgress(m: Long, currTime: Long) {
            if (currentMemoId != m.toInt()) {
                return
            }
            val passed = AudioUtils.samplesToMs(currTime)
            if (passed >= 18000000) {
                phoneRecorder.stopRecording(m)
                startRecordingWithType(language, recordType)
            }
        }

        // Updates durationData in milliseconds. getStatusCode, getStartTime and cancelRecording
        // all read this value.
        override fun onSessionSeek(memoId: Long, currTime: Long) {
            if (currentMemoId != memoId.toInt()) {
                return
            }
            durationData.postValue(AudioUtils.samplesToMs(currTime))

        }

        // Clears soundDetected and reports the disconnect. The finished and failed notifications
        // are gated by canCreateNewRecordFlag, so repeated end events for the same memo send them
        // only once.
        override fun onSessionEnded(memoId: Long) {
            if (currentMemoId != memoId.toInt()) {
                return
            }
            soundDetected = false
            callbackExecutor.execute {
                sourceListeners.forEach { l -> l.onSourceDisconnected(getSourceType()) }
            }

            if (canCreateNewRecordFlag) {
                canCreateNewRecordFlag = false
                callbackExecutor.execute {
                    countListeners.forEach { it.onFinished(memoId.toInt()) }
                }

                callbackExecutor.execute {
                    countListeners.forEach { it.onFailed(64000) }
                }
            }
        }

        // Progress listeners hear about every failed memo, even one that is no longer current. The
        // source error and the pingback go out only for the current memo.
        override fun onSessionFailed(memoId: Long, errCode: Int, currTime: Long) {
            callbackExecutor.execute {
                countListeners.forEach { it.onProgressChanged(memoId.toInt(), errCode) }
            }

            if (currentMemoId != memoId.toInt())
                return

            callbackExecutor.execute {
                sourceListeners.forEach { l -> l.onSourceError(getSourceType()) }
            }

            var recordingFile = ""
            var channel = ""

            if (UserManager.getInstance().getPhoneRecFormat() == UserManager.PhoneRecFormat.PHONE_REC_FORMAT_MP3) {
                recordingFile = "mp3"
            } else {
                recordingFile = "wav"
            }

            if (UserManager.getInstance().getPhoneRecChannel() == UserManager.PhoneRecChannel.PHONE_REC_CHANNEL_MONO) {
                channel = "mono"
            } else {
                channel = "stereo"
            }

            // Duration is sent in whole seconds. For example, a converted 95500 ms is sent as
            // "95".
            var paramsMap = mapOf(
                "duration" to (AudioUtils.samplesToMs(currTime) / 1000).toString(),
                "format" to recordingFile,
                "vocaltract" to channel,
                "memoid" to memoId.toInt().toString()
            )

            PingbackManager.getInstance(App.getApplication()!!).pingPageWithParams(Page.tr_record_shorthand, Tag.M_JSSJLY, paramsMap)
        }

        override fun onSessionCompleted(memoId: Long, currTime: Long) {
            // As in onSessionFailed, onFinished is sent for every memo. The remaining steps run
            // only for the current one.
            callbackExecutor.execute {
                countListeners.forEach { it.onFinished(memoId.toInt()) }
            }

            if (currentMemoId != memoId.toInt()) {
                return
            }
            // Removes the notification that startRecordingWithType showed for this memo.
            NotificationService.stopRecording(memoId.toInt())
            callbackExecutor.execute {
                // A completed session reaches source listeners through onSourceError, just as a
                // failed one does.
                sourceListeners.forEach { l -> l.onSourceError(getSourceType()) }
            }
            var recordingFile = ""
            var channel = ""

            if (UserManager.getInstance().getPhoneRecFormat() == UserManager.PhoneRecFormat.PHONE_REC_FORMAT_MP3) {
                recordingFile = "mp3"
            } else {
                recordingFile = "wav"
            }

            if (UserManager.getInstance().getPhoneRecChannel() == UserManager.PhoneRecChannel.PHONE_REC_CHANNEL_MONO) {
                channel = "mono"
            } else {
                channel = "stereo"
            }

            var paramsMap = mapOf(
                "duration" to (AudioUtils.samplesToMs(currTime) / 1000).toString(),
                "format" to recordingFile,
                "vocaltract" to channel,
                "memoid" to memoId.toInt().toString()
            )

            // Uses the same tag as the failure pingback, so both end paths report identical
            // parameters.
            PingbackManager.getInstance(App.getApplication()!!).pingPageWithParams(Page.tr_record_shorthand, Tag.M_JSSJLY, paramsMap)
        }

        // Marks sound as detected and tells source listeners that the phone source is connected.
        override fun onSessionStarted(memoId: Long) {
            if (currentMemoId != memoId.toInt()) {
                return
            }

            soundDetected = true

            callbackExecutor.execute {
                sourceListeners.forEach { l -> l.onSourceConnected(getSourceType()) }
            }
        }

        // Null or empty lists are ignored, so the segment LiveData keeps the last non-empty list.
        override fun onSentenceList(memoId: Long, list: MutableList<SoundDetectEntry>?) {
            if (currentMemoId != memoId.toInt()) {
                return
            }

            if (list == null || list.size == 0) {
                return
            }

            soundDetectData.postValue(list)
        }
    }

    /**
     * Persistence layer passed to the recorder at start. Each method maps a memo id to session and
     * sentence rows of the current user.
     */
    class PhoneLongDataStore : PhoneRecordStore {

        private val sessionHelper: DaoProviders.SessionDaoHolder = DaoProviders.SessionDaoHolder.getInstance(application)
        private val sentenceHelper: DaoProviders.SentenceDaoHolder = DaoProviders.SentenceDaoHolder(application)
        /**
         * Session inserts and other database work go through callbackExecutor, in submission
         * order.
         */
        private val dataExecutor = NamedExecutors.newNamedScheduledExecutor("phone-long-data-")


        override fun setRecordLanguage(memoId: Long, language: String) {
            callbackExecutor.execute {
                sessionHelper.updateLanguage(App.getInstance()!!.userId, memoId.toInt(), language)
            }
        }

        /**
         * Returns the session's remoteId at once, while the insert is only queued. The id is
         * therefore known before the row is stored.
         */
        override fun createRecord(language: String, title: String, isGlobal: Boolean): Long {
            // Global records become Simultaneous sessions and are inserted on callbackExecutor.
            // All others become Shorthand sessions and are also inserted on callbackExecutor.
            val session = if (isGlobal) {
                sessionHelper.createDefaultSession(DeviceIdUtil.getUniqueId(application), "0000000000000002", SessionType.Simultaneous, RecordType.Common, title)
            } else {
                sessionHelper.createSession(DeviceIdUtil.getUniqueId(application), "0000000000000002", SessionType.Shorthand, RecordType.Common, title, language, isRecordingFlag)
            }
            if (isGlobal) {
                callbackExecutor.execute { sessionHelper.insertSession(session) }
            } else {
                callbackExecutor.execute { sessionHelper.insertSession(session) }
            }
            return session.remoteId.toLong()
        }

        /**
         * Hands the failure to TeemoService on the callback queue.
         */
        override fun markRecordFailed(memoId: Long) {
            callbackExecutor.execute { TeemoService.getInstance().handleRecordFailed(memoId.toInt()) }
        }

        /**
         * The duration arrives in samples and is stored as whole milliseconds. The session is
         * marked synchronized only when success is true.
         */
        override fun finishRecord(memoId: Long, duration: Long, success: Boolean) {
            callbackExecutor.execute {
                sessionHelper.updateStatus(App.getInstance()!!.userId, memoId.toInt(), AudioUtils.samplesToMs(duration).toInt())
                if (success) {
                    sessionHelper.markSynchronized(App.getInstance()!!.userId, memoId.toInt())
                }
            }

        }

        /**
         * Returns the absolute path of the memo's record file from the session helper.
         */
        override fun getRecordText(memoId: Long): String {
            return sessionHelper.getRecordFile(App.getInstance()!!.userId, memoId.toInt()).absolutePath
        }

        /**
         * Builds the output list. The first entry is the main file in the user's format and
         * channel. The second is a mono WAV at the text-file path. A third mono MP3 at the play
         * path is added only while isRecordingFlag is set. So the list has three entries when
         * recognizing and two otherwise.
         */
        override fun getSegments(memoId: Long): List<PhoneRecordService.OutputOption> {
            val extFormat =
                if (UserManager.getInstance().getPhoneRecFormat() == UserManager.PhoneRecFormat.PHONE_REC_FORMAT_WAV) {
                        PhoneRecordService.OutputFormat.Wav
                        } else {
                            PhoneRecordService.OutputFormat.Mp3
                        }

            // Stereo is chosen only for the two-channel setting. Every other value records mono.
            val channelType = if (UserManager.getInstance().getPhoneRecChannel() == UserManager.PhoneRecChannel.PHONE_REC_CHANNEL_TWO_CHANNEL) {
                PhoneRecord.ChannelType.Stereo
            } else {
                PhoneRecord.ChannelType.Mono
            }
            var extension = extFormat.mExtName
            val result = ArrayList<PhoneRecordService.OutputOption>()
            //原始文件
            result.add(
                PhoneRecordService.OutputOption(
                extFormat,
                    if (isRecordingFlag) {
                        getDenoiseMediaPath(memoId, extension)
                    } else {
                        getPlayMediaPath(memoId, extension)
                    },
                isRecordingFlag,
                        true,
                    channelType
                )
            )
            result.add(
                PhoneRecordService.OutputOption(
                    PhoneRecordService.OutputFormat.Wav, getAsrMediaPath(
                        memoId,
                        PhoneRecordService.OutputFormat.Wav.mExtName
                    ),
                    false,
                    false,
                    PhoneRecord.ChannelType.Mono
                )
            )

            if (isRecordingFlag) {
                result.add(
                    PhoneRecordService.OutputOption(
                        PhoneRecordService.OutputFormat.Mp3,
                        getPlayMediaPath(memoId, PhoneRecordService.OutputFormat.Mp3.mExtName),
                        false,
                        true,
                        PhoneRecord.ChannelType.Mono
                    )
                )
            }

            return result
        }

        /**
         * These three helpers differ only in which sessionHelper file they resolve for the current
         * user and memo. Each returns its absolute path.
         */
        private fun getPlayMediaPath(memoId: Long, extension: String): String {
            return sessionHelper.getAudioFile(App.getInstance()!!.userId, memoId.toInt(), extension).absolutePath
        }

        private fun getAsrMediaPath(memoId: Long, extension: String): String {
            return sessionHelper.getTextFile(App.getInstance()!!.userId, memoId.toInt(), extension).absolutePath
        }

        private fun getDenoiseMediaPath(memoId: Long, extension: String): String {
            return sessionHelper.getTempFile(App.getInstance()!!.userId, memoId.toInt(), extension).absolutePath
        }

        /**
         * Stores the finished segment as a Sentence, with segmentId converted as the start and
         * timestamp as the finish. Unlike the sentences built in the callbacks, it carries the
         * user id and the given localType.
         */
        override fun saveSegment(memoId: Long, preResults: HashMap<Long, PhoneRecordManager.SegmentResult>, curResult: PhoneRecordManager.SegmentResult, localType: Int) {
            callbackExecutor.execute {
                val startMs = AudioUtils.samplesToMs(curResult.segmentId)
                val finishMs = AudioUtils.samplesToMs(curResult.timestamp)
                val sentenceItem = Sentence(DeviceIdUtil.getUniqueId(application), memoId.toInt(), 1, startMs, finishMs, curResult.text, curResult.translatedText, null, App.getInstance()!!.userId, 0, 0, 0, "[]", localType)
                sentenceHelper.insertSentence(sentenceItem)
            }
        }

        /**
         * The summary is written through updateSummary for the current user, on the callback
         * queue.
         */
        override fun setRecordTitle(memoId: Long, summary: String) {
            callbackExecutor.execute { sessionHelper.updateSummary(App.getInstance()!!.userId, memoId.toInt(), summary) }
        }
    }

}
