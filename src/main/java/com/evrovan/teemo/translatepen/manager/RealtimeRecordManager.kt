/*
 * Runs a live recording from the pen and turns its audio into stored sessions and recognized
 * sentences. startRealtime builds a RealtimeListener for recognizer events and a
 * RealtimeAudioCallback for the audio stream, then asks StickManager to start or continue
 * recording. The device's acknowledgement fills in the callback's ids and file writer and creates
 * or loads the Session and FileTask rows. After that, onStart sets up the recognizer, encoder and
 * wave hub, each onBuffer writes, decodes and feeds audio, and onEnd tears these down in order
 * before release publishes the final state. Both inner classes share currentSession,
 * currentFileTask, dictationManager, magicListener and the recording flag, and the isSessionFinish
 * flag decides whether release does any cleanup.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.google.gson.Gson
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.RealtimeTimingUnitStrategy
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.log.util.buildRangeJson
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.TransferCallback
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.DictationEngines
import com.evrovan.teemo.translatepen.manager.lame.AsyncFrontManager
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.manager.phonerecord.SoundDetectEntry
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Retransmission
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ShortByteConverter
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import org.json.JSONArray
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import kotlin.jvm.internal.Ref

class RealtimeRecordManager(private val stickManager: StickManager,
                            val sessionDao: SessionDao,
                            val sentenceDao: SentenceDao,
                            val fileTaskDao: FileTaskDao,
                            val retransmissionDao: RetransmissionDao
                            ) {

    /**
     * Set true by restartRecognizer and read by the next onBuffer, which clears it and stores that
     * buffer's size as the new recognizer's time offset; the acknowledgement resets it to false.
     */
    private var recording: Boolean = false
    /**
     * Held until onEnd stops it and sets it to null, so the next onStart builds a fresh recognizer
     * only when none is running.
     */
    private var dictationManager: DictationProcessManager? = null
    /**
     * Receives recognizer callbacks for the current recognizer; startRealtime and
     * restartRecognizer each replace it with a new RealtimeListener.
     */
    private var magicListener: RecordingState? = null
    private var currentSession: Session? = null
    private var currentFileTask: FileTask? = null
    private var recordListener: RecordingCallback? = null
    /**
     * Nonzero while a paused session is being resumed or continued; onEnd then reports the
     * recording as not paused.
     */
    var pauseSessionId = 0
    /**
     * Together with unfinishedFileId, it is passed to continueRealtime when startRealtime is asked
     * to continue an unfinished recording.
     */
    private var unfinishedSessionId = 0
    private var unfinishedFileId = 0

    /**
     * All three are reset to null at the start of each recording; screens read them through the
     * getters below.
     */
    val partialResultLiveData: MutableLiveData<TeemoService.PartialResultBean> = MutableLiveData()
    val resultLiveData: MutableLiveData<TeemoService.ResultBean> = MutableLiveData()
    val snrLiveData: MutableLiveData<Double> = MutableLiveData()
    // The same live data under the names the screens use.
    val partialResult get() = partialResultLiveData
    val recognizeResult get() = resultLiveData
    /**
     * Created with a null value, so observers see "no detections" until onSpeechSoundDetect posts
     * a list.
     */
    private val soundDetectData by lazy{ MutableLiveData<List<SoundDetectEntry>>().apply { postValue(null) } }
    val waveListenerHub = WaveWriter()
    var language: String = LanguageManager.defaultLanguage.code
    fun isRecording(): Boolean = recording
    fun setRecording(boolean: Boolean) {
        this.recording = boolean
    }
    fun getDictationManager(): DictationProcessManager? = dictationManager
    fun setDictationManager(dictationProcessManager: DictationProcessManager?) {
        this.dictationManager = dictationProcessManager
    }
    /**
     * Holds the shared AsyncFrontManager instance, which encodes the audio and passes it on to the
     * dictation manager.
     */
    private var lameManager:AsyncFrontManager? = AsyncFrontManager.INSTANCE
    fun getLameManager(): AsyncFrontManager? = lameManager
    fun getMagicListener(): RecordingState? = magicListener
    fun setCurrentSession(session: Session?) {
        currentSession = session
    }
    fun getCurrentSession() : Session? = currentSession
    fun setCurrentFileTask(fileTask: FileTask?) {
        currentFileTask = fileTask
    }
    fun getCurrentFileTask() : FileTask? = currentFileTask
    fun getSoundDetectLiveData(): LiveData<List<SoundDetectEntry>> = soundDetectData
    fun clearSoundDetect() {
        soundDetectData.postValue(null)
    }
    fun addWaveListener(waveListener: WaveListener){
        waveListenerHub.addWaveListener(waveListener)
    }
    fun removeWaveListener(waveListener: WaveListener){
        waveListenerHub.removeWaveListener(waveListener)
    }

    private fun createMagicListener(listener: RecordingCallback): RecordingState {
        return RealtimeListener(0, listener)
    }

    /**
     * Resumes through StickManager using the stored pauseSessionId.
     */
    fun resumeRealtime(recordType: RecordType) {
        stickManager.resumeRealtime(recordType, pauseSessionId)
    }

    /**
     * Clears earlier results, builds a new listener and audio callback, and starts or continues
     * recording; all session setup waits for the device's acknowledgement in onAck.
     */
    fun startRealtime(recordType: RecordType, listener: RecordingCallback, continueUnfinished: Boolean, mode: Int) {
        language = UserManager.getInstance().recognizeLanguage
        recordListener = listener
        partialResultLiveData.postValue(null)
        resultLiveData.postValue(null)
        snrLiveData.postValue(null)
        soundDetectData.postValue(null)
        val fileTaskRef = Ref.ObjectRef<FileTask?>()
        fileTaskRef.element = null
        var recordFile: File? = null
        currentSession = null
        currentFileTask = null
        magicListener = createMagicListener(listener)
        val callback = RealtimeAudioCallback(fileTaskRef, listener)
        // Runs when the device answers. A sessionId of 0 means no session was opened, so -1 goes
        // to the listener as progress and nothing else is set up.
        val onAck: (Int, Int, Int, RecordType) -> Unit = { sessionId, fileId, currentTime, type ->
            logDebug("startRealtime ack sessionId=$sessionId, fileId = $fileId, currentTime=$currentTime")
            if (sessionId == 0) {
                listener.onProgress(-1)
            } else {
                recording = false
                // These values must be set before audio arrives, because onStart and onBuffer read
                // them to open the file, pick the decoder and place the wave data.
                callback.sessionId = sessionId
                callback.fileId = fileId
                callback.sn = StickManager.getInstance().deviceInfo.sn
                callback.currentTime = currentTime
                recordFile = TranslatePenFiles.getRecordFile(App.getInstance()!!.userId, sessionId, fileId, callback.sn, type)
                callback.fileWriter = FileRecordWriter(recordFile!!)
                // A session already stored for this user and id is reused with its saved language;
                // otherwise a new Recording session is built from the session id.
                val session = sessionDao.getSession(App.getInstance()?.userId, sessionId)
                if (session != null) {
                    currentSession = session
                    language = session.language
                } else {
                    // The session id is treated as seconds, and both the creation time and the
                    // date in the title come from it.
                    val createTime = TimeUtils.secondsToMillis(sessionId)
                    val date = TimeUtils.formatDateFromSeconds(sessionId)
                    val typeName = RecordType.getDisplayName(type)
                    var title = date + TimeUtils.getString(R.string.of) + typeName
                    val poi: String
                    // Outside the China locale the title reads "type on date" and no location is
                    // stored; in the China locale it reads "date of type" and keeps the app's
                    // location as JSON when one is present.
                    if (LocaleUtil.currentLocale() != Locale.CHINA) {
                        title = typeName + " " + TimeUtils.getString(R.string.on) + " " + date
                        poi = ""
                    } else {
                        poi = if (App.getInstance()?.poiJson != null) {
                            Gson().toJson(App.getInstance()?.poiJson)
                        } else {
                            ""
                        }
                    }
                    val sessionType = if (type == RecordType.Memo) SessionType.Memo else SessionType.Shorthand
                    currentSession = Session(StickManager.getInstance().deviceInfo.deviceId, sessionId,
                            StickManager.getInstance().deviceInfo.sn, sessionType, title, "", createTime,
                            SyncStatus.Recording, FrontStatus.Created, RecognizeStatus.Created, 1, null, null, 0, 0L,
                            "", null, 1, App.getInstance()?.userId, null, "", poi, 0L, createTime, 0, 0, 0, 0,
                            type, language, 0L, StorageStatus.Create, TransferStatus.Realtime, com.evrovan.teemo.translatepen.room.CloudSyncStatus.Created, 1)
                    // The insert runs in the background, so currentSession is in memory before the
                    // row is written.
                    ThreadUtil.runInBackground {
                        currentSession?.let {
                            sessionDao.insertSession(it)
                        }
                    }
                }
                fileTaskRef.element = currentFileTask
                // The id joins device id, session id and file id, so device "D1", session 5 and
                // file 2 give "D1_5_2".
                currentFileTask = FileTask("${StickManager.getInstance().deviceInfo.deviceId}_${sessionId}_$fileId",
                        StickManager.getInstance().deviceInfo.deviceId, StickManager.getInstance().deviceInfo.sn,
                        sessionId, fileId, System.currentTimeMillis(), 0, 0, buildRangeJson(0),
                        SyncStatus.Synchronized, FrontStatus.Created, RecognizeStatus.Created, 1)
                // The file task is inserted before listeners hear of the new recording; a failing
                // listener is logged and does not undo the insert.
                ThreadUtil.runInBackground {
                    currentFileTask?.let {
                        fileTaskDao.insertFileTask(it)
                    }
                    try {
                        listener.onRecordingUpdate(sessionId, fileId, currentTime, currentSession!!)
                    } catch (e: Exception) {
                        logError("RealtimeCore listener exception ${e.message}, $listener, $currentSession")
                    }
                    logDebug("startRealtime sessionId=$sessionId fileId=$fileId")
                }
            }
        }
        // Continuing hands the stored unfinished ids to the device; otherwise a new recording
        // starts with the given mode.
        if (continueUnfinished) {
            stickManager.continueRealtime(pauseSessionId, unfinishedFileId, unfinishedSessionId, recordType, callback, onAck)
        } else {
            stickManager.startRealtime(recordType, mode, callback, onAck)
        }
    }

    /**
     * Marks the session finished so the listener's release does its cleanup, then asks the device
     * to stop.
     */
    fun stopRealtime() {
        magicListener?.isSessionFinish = true
        logDebug("magicListener = $magicListener , magicListener?.isSessionFinish = ${magicListener?.isSessionFinish}")
        stickManager.stopRealtime()
    }

    /**
     * Like stopping, this marks the session finished first, so the release that follows treats a
     * pause as the end of this recognizer's run.
     */
    fun pauseRealtime() {
        magicListener?.isSessionFinish = true
        logDebug("magicListener = $magicListener , magicListener?.isSessionFinish = ${magicListener?.isSessionFinish}")
        stickManager.pauseRealtime()
    }

    /**
     * Pausing turns off the encoder's engine; resuming turns it back on.
     */
    fun setPaused(paused: Boolean) {
        lameManager?.setEngineEnabled(!paused)
    }

    /**
     * The new language is used by the restarted recognizer at once and is then saved on the
     * session in the background.
     */
    fun switchLanguage(language: String) {
        this.language = language
        restartRecognizer(language)
        currentSession?.let { session ->
            ThreadUtil.runInBackground {
                sessionDao.updateLanguage(session.userId, session.remoteId, language)
            }
        }
    }

    // Ends the running recognizer and starts a new one on the same session and file.
    private fun restartRecognizer(language: String) {
        // Cleared on the old listener before it is replaced, so a release reaching that listener
        // returns early and the session's results stay in place.
        magicListener?.isSessionFinish = false
        logDebug("magicListener = $magicListener , magicListener?.isSessionFinish = ${magicListener?.isSessionFinish}")
        // A block of 20 zero samples passed with -1 ends the stream before stop, the same end
        // signal onEnd sends.
        val endBuffer = ShortArray(20)
        dictationManager?.feedExtAudio(-1, endBuffer)
        dictationManager?.stop()
        // The new listener takes over the current session and file task so its sentences go to the
        // same rows.
        magicListener = createMagicListener(recordListener!!)
        magicListener!!.session = currentSession
        magicListener!!.fileTask = currentFileTask
        val manager = DictationEngines.createManager(stickManager.context, magicListener!!, language, stickManager.recordType)
        manager.start()
        // The next onBuffer reads this flag and sets the new listener's time offset from that
        // buffer's size.
        recording = true
        dictationManager = manager
        // The encoder must be pointed at the new manager, or its audio would still go to the
        // stopped recognizer.
        lameManager!!.setDictationManager(dictationManager!!)
    }

    fun finishSession() {
        magicListener?.isSessionFinish = true
        logDebug("magicListener = $magicListener , magicListener?.isSessionFinish = ${magicListener?.isSessionFinish}")
    }

    fun setUnfinishedSessionId(sessionId: Int) {
        unfinishedSessionId = sessionId
    }

    fun setUnfinishedFileId(fileId: Int) {
        unfinishedFileId = fileId
    }

    /**
     * Turns recognizer callbacks into LiveData posts and database rows. sentenceType starts at 0
     * and marks the next result after applause or laughter is heard.
     */
    inner class RealtimeListener(var sentenceType: Int, var listener: RecordingCallback): RecordingState("realtime-recognize"){
        override fun onVolume(scale: Double) {

        }
        /**
         * Error times are scaled by 80/16000/1000 with integer division, so 400000 gives 2 and
         * anything below 200000 gives 0. A retransmission row is stored only when a session is
         * set.
         */
        override fun onError(msg: String?, error_code: Int, error_subcode: Int, e: Exception?, errorAudioBeginTime: Long, errorAudioEndTime: Long, partMsg: Boolean) {
            super.onError(msg, error_code, error_subcode, e, errorAudioBeginTime*80/16000/1000,
                errorAudioEndTime*80/16000/1000, partMsg)
            session?.let {
				retransmissionDao.insertRetransmission(Retransmission(it.remoteId, position, System.currentTimeMillis(), errorAudioBeginTime * 80 / 16000 / 1000, errorAudioEndTime * 80 / 16000 / 1000, 0L))
			}
        }
        /**
         * An empty partial result is posted first, so the in-progress text is cleared once a final
         * result arrives.
         */
        override fun onResult(str: String?, start: Long, end: Long, isLongSpeech: Boolean, isFlash: Boolean, result: JSONArray?) {
            session?.let {
                partialResultLiveData.postValue(TeemoService.PartialResultBean(it.remoteId, ""))
            } ?: partialResultLiveData.postValue(null)

            // Results with no text or a negative start are passed to the parent only; nothing is
            // stored for them.
            if (!TextUtils.isEmpty(str) && start >= 0) {
				session?.let {
					if (str != null) {
						// Multiplying before dividing keeps milliseconds, so start 24000 gives
						// 1500; duration is the offset set in onData after a recognizer
						// restart.
						val sentence = Sentence(StickManager.getInstance().deviceInfo.deviceId, it.remoteId, position, start*1000/16000 + duration, end*1000/16000 + duration,
								str, "", null, App.getInstance()?.userId, 0, 0, 0, "[]", sentenceType)
						resultLiveData.postValue(TeemoService.ResultBean(it.remoteId, sentence))
						// The sound mark applies to one sentence only.
						sentenceType = 0
						ThreadUtil.runInBackground {
							sentenceDao.insertSentence(sentence)
							// The session title grows from the first results: summary is cleared
							// if it still equals the partial text, then each result is added while
							// it is under 20 characters. With an empty summary, a 30 character
							// result is added and later ones are not.
							if(it.summary == it.partResult) it.summary = ""
							if(it.summary.length < 20) {
								it.summary += str
								logDebug("5==save $it")
								sessionDao.updateSessionTitle(App.getInstance()?.userId, it.remoteId, it.summary)
							}
						}
					}
				}
				// recognizedIndex takes the raw end value, not the millisecond time given to the
				// sentence.
				fileTask?.let {
					it.recognizedIndex = end
					fileTaskDao.updateFileTask(it)
				}
			}
            super.onResult(str, start, end, isLongSpeech, isFlash, result)
        }

        /**
         * Posts the text being recognized for the current session and keeps the last non-empty
         * text on the session as partResult.
         */
        override fun onPartialResult(str: String?, time: Long, index: Int) {
            super.onPartialResult(str, time, index)
            session?.let {
                val partResult = str ?: ""
                partialResultLiveData.postValue(TeemoService.PartialResultBean(it.remoteId, partResult))
            } ?: partialResultLiveData.postValue(null)
            session?.let {
                if (str != null && str.isNotEmpty()) {
                    it.partResult = str
                }
            }
        }

        /**
         * Passes the recognizer's level to snrLiveData unchanged.
         */
        override fun onSnr(rms: Double) {
            snrLiveData.postValue(rms)
        }

        /**
         * Does nothing unless the session was marked finished by stop, pause, finishSession or
         * onEnd; a restart clears the mark to skip this.
         */
        override fun release() {
			logDebug("======sessionEnd isSessionFinish = $isSessionFinish")
			if (isSessionFinish == false) {
                return
            }
			// Clears the partial text, results and sound marks so screens show no stale data once
			// the session ends.
			session?.let {
                partialResultLiveData.postValue(TeemoService.PartialResultBean(it.remoteId, ""))
            } ?: partialResultLiveData.postValue(null)
			resultLiveData.postValue(null)
            soundDetectData.postValue(null)
			session?.let {
				listener.onSessionChanged(it)
				// The stored session is read here only for the duration written to the log.
				val dbSession = sessionDao.getSession(App.getInstance()?.userId, it.remoteId)
				val duration = dbSession?.duration
				logDebug("sessionEmpty sessionEnd part=${it.partResult}, summary=${it.summary},pauseSessionId=${pauseSessionId}, duration=${duration}, mFileId=${position}")
			}
			// The whole file counts as recognized, so recognizedIndex is set to the file's
			// duration.
			fileTask?.let {
                it.recognizeStatus = RecognizeStatus.Recognized
                it.recognizedIndex = it.duration.toLong()
				fileTaskDao.updateFileTask(it)
			}
        }

        /**
         * An empty or null list leaves sentenceType and the sound LiveData unchanged.
         */
        override fun onSpeechSoundDetect(nonSpeechSoundMsgList: MutableList<NonSpeechSoundMsg>?) {
            if (nonSpeechSoundMsgList == null || nonSpeechSoundMsgList.isEmpty()){
                return
            }
            // Marks the next sentence: 1 for applause, 2 for laughter.
            sentenceType = when(nonSpeechSoundMsgList[0].SoundType){
                "APPLAUSE" -> 1
                "SINGLE_LAUGHTER", "MULTI_LAUGHTER" -> 2
                else -> 0
            }
            // Each message becomes one entry with its begin, end and sound type, and the full list
            // replaces the one posted before.
            val soundDetects = mutableListOf<SoundDetectEntry>()
            nonSpeechSoundMsgList.forEach { soundMsg ->
                soundDetects.add(SoundDetectEntry(soundMsg.nonSpeechSoundInfo_Begin, soundMsg.nonSpeechSoundInfo_End, soundMsg.SoundType))
            }
            soundDetectData.postValue(soundDetects)
        }
    }

    /**
     * Receives the device's audio stream. onAck fills sessionId, fileId, sn, currentTime and
     * fileWriter before onStart, then each onBuffer handles one block and onEnd closes everything.
     */
    inner class RealtimeAudioCallback(val fileTaskRef: Ref.ObjectRef<FileTask?>,
									  val listener: RecordingCallback) : WorkerListener {
		var sessionId: Int = 0
		var fileId: Int = 0
		var sn: String = ""
		var currentTime: Int = 0
		var fileWriter: FileRecordWriter? = null
        private var avcDecoder: AvcJniWapper? = null
        private var ended: Boolean = false
		private var startTime = System.currentTimeMillis()
        private var frameCount: Int = 0

		@Throws(FileNotFoundException::class)
		override fun onStart(dataType: Int) {
			fileWriter?.onOpenFile(dataType)
			avcDecoder = AvcJniWapper.getWrapper(PenModelHelper.getJniWrapperType(sn))
            logError("-------------onStart mCurrentTime=$currentTime mSessionId=$sessionId mFileId=$fileId")
            logVerbose("XXX.avcDecodeInit@$startTime ")
            if (sessionId == 0) {
				return
			}
            sessionDao.updateSessionStatus(App.getInstance()?.userId, sessionId, SyncStatus.Recording)
            magicListener!!.position = fileId
            magicListener!!.duration = 0
            magicListener!!.fileTask = currentFileTask
            magicListener!!.session = currentSession
			// The recognizer and wave hub start only when no recognizer is running; a running one
			// keeps its state.
			if (dictationManager == null) {
				val manager = DictationEngines.createManager(stickManager.context, magicListener!!, language, stickManager.recordType)
				manager.start()
				dictationManager = manager
                // The wave hub gets currentTime unchanged under the WS_SECOND strategy and divided
                // by 1000 under any other.
                if(PenConfigFactory.createConfig().realtimeTimingUnitStrategy == RealtimeTimingUnitStrategy.WS_SECOND){
                    waveListenerHub.start(sessionId, fileId, currentTime, sn, false)
                }else{
                    waveListenerHub.start(sessionId, fileId, currentTime / 1000, sn, false)
                }
			}
			// The encoder is started with the channel count from the pen's config, which differs
			// by serial number.
			val channelType = PenConfigFactory.createConfig(sn).channelType
			lameManager!!.start(sessionId, fileId, ChannelType.getChannelCount(channelType),
					LameManager.INSTANCE, dictationManager!!, waveListenerHub)
			val fileTask = fileTaskRef.element
			fileTask?.let{
				fileTaskDao.updateSyncAndRecognizeStatus(App.getInstance()?.userId, it.sessionId, it.fileId,
						SyncStatus.Synchronized, RecognizeStatus.Created)
			}
		}

		/**
		 * Ends the stream: reports whether recording is paused, stops the encoder and recognizer,
		 * saves the file's duration and partial text, and then calls release.
		 */
		override fun onEnd(type: SyncStatus, lastIndex: Int) {
			fileWriter?.onStatusChanged(type, lastIndex)
            logError("-----------------onEnd sync:$type, lastIndex:$lastIndex")
			// "&&" binds tighter than "||", so not paused is reported when the sync is incomplete
			// at index 100 or more, or when pauseSessionId is nonzero. Synchronized with index 50
			// and pauseSessionId 0 reports paused.
			if(type != SyncStatus.Synchronized && lastIndex >= 100 || pauseSessionId != 0){
                listener.onPausedChanged(false)
            }else{
                listener.onPausedChanged(true)
            }
			try {
				this.ended = true
				logVerbose("XXX.avcDecodeDestory @$startTime")
			} catch (e: Throwable) {
				throw e
			}
            // Set before release at the end, so release clears the screens and marks the file task
            // recognized.
            magicListener?.isSessionFinish = true
            lameManager!!.stop()
            dictationManager?.let {
                it.feedExtAudio(-1, ShortArray(20))
                it.stop()
            }
            // Clearing the recognizer lets the next onStart create a new one.
            dictationManager = null
			waveListenerHub.finishSession(sessionId)
			waveListenerHub.stop()
            // The file's length in bytes is converted to channel samples for the pen model and
            // stored as the file task's duration.
            ThreadUtil.runInBackground {
                currentFileTask?.let {
                    val length = TranslatePenFiles.getRecordFile(App.getInstance()?.userId, it.sessionId, it.fileId,
                            it.sn, currentSession?.recordType).length()
                    it.duration = PenModelHelper.toChannelSamples(length, it.sn)
                    logDebug("save fileTask duration=${it.duration}, mCurrentTime=$currentTime, sessioinId=${it.sessionId}, fileId=${it.fileId}")
                    fileTaskDao.updateFileTask(it)
                }
                currentSession?.let {
                    logDebug("onEnd part=${it.partResult}, summary=${it.summary}")
                    sessionDao.updatePartResult(App.getInstance()?.userId, it.remoteId, it.partResult)
                }
            }
            magicListener!!.release()
		}

		/**
		 * Progress is reported for every block, even after the stream has ended.
		 */
		override fun onBuffer(dataSize: Int, byteArray: ByteArray, packageSize: Int) {
			listener.onProgress(dataSize)
            var decodedBuffer:ByteArray? = null

            // The first block after a recognizer restart sets the new listener's time offset from
            // this block's size scaled by the channel count.
            if(recording){
                recording = false
                val rmtOffset = PenModelHelper.multiplyByChannelCount(dataSize, sn)
                logDebug("rmtOffset:$rmtOffset")
                magicListener!!.duration = rmtOffset
                magicListener!!.position = fileId
            }

			// After onEnd nothing is written or decoded.
			if(!ended) {
                if (fileWriter != null) {
                    // A nonzero return from writeData is passed to the listener as progress, and
                    // the block is not decoded.
                    val ret = fileWriter!!.writeData(dataSize, byteArray, packageSize)
                    if (ret != 0) {
                        onError2(ret)
                        return
                    }
                }
                // Decoded bytes are turned into 16-bit samples and fed to the encoder with the
                // block size; an empty or null result skips feeding.
                decodedBuffer = avcDecoder?.decode(byteArray)
                if(decodedBuffer != null && decodedBuffer.isNotEmpty()){
                    val shortArray = ShortByteConverter.shortsFromBytes(decodedBuffer)
                    lameManager?.feedAudio(dataSize, shortArray)
                }
            }
            frameCount++
        }

        private fun onError2(ret: Int) {
			listener.onProgress(ret)
        }
    }
}
