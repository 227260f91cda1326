/*
 * Runs a simultaneous-interpretation recording from the pen: it decodes the pen's audio blocks,
 * feeds them to the encoder and speech engine, and stores the results as a session, file tasks and
 * sentences in Room. startSimultaneous registers a worker callback with StickManager, and the
 * reply lambda creates or reuses the Session and a new FileTask before onStart runs. onStart then
 * builds the dictation engine and starts the wave writer and encoder, onBuffer pushes decoded PCM
 * into the encoder, and onEnd tears everything down and saves the duration. startDictation and
 * switchMeet swap in a new engine mid-session and set ended so the next block records rmtOffset,
 * which RecognizeListener adds to the times of every later sentence.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.buildRangeJson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.log.util.parseDurationMs
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.bluetooth.TransferCallback
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.DictationEngines
import com.evrovan.teemo.translatepen.manager.engine.DictationLogListener
import com.evrovan.teemo.translatepen.manager.lame.AsyncFrontManager
import com.evrovan.teemo.translatepen.manager.lame.LameManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.ShortByteConverter
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.HashMap
import java.util.Locale

/**
 * Holds the state of one simultaneous session at a time; session, fileTask and listener are
 * replaced on each startSimultaneous reply and read by the worker callback, the engine listener
 * and the mode and meeting switches.
 */
class SessionManager(private val stickManager:StickManager,val sessionDao:SessionDao,val sentenceDao: SentenceDao,val fileTaskDao:FileTaskDao){
    var dictationManager: DictationProcessManager? = null
    /**
     * Engine mode passed to DictationEngines; set by startSimultaneous and switchMode and read
     * again when onStart creates the engine.
     */
    private var mode = 0
    /**
     * Gates RecognizeListener.release: it is set true only by startRecording and reset to false
     * whenever startDictation or switchMeet starts a new engine.
     */
    var recording: Boolean = false
        private set

    /**
     * Offset added to the start and end times of each stored sentence; reset to 0 on each
     * startSimultaneous reply and captured from the first block after an engine restart.
     */
    var rmtOffset = 0
    /**
     * Set true after an engine restart so the next onBuffer call records rmtOffset and clears it
     * again.
     */
    var ended = false

    var session: Session? = null
    var fileTask: FileTask? = null
    /**
     * Previous file task, kept so onStart can update its sync and recognize status in the DAO.
     */
    var syncFileTask: FileTask? = null

    private var listener: DictationLogListener? = null

    val waveDispatcher = WaveWriter()
    fun addWaveListener(waveListener: WaveListener){
        waveDispatcher.addWaveListener(waveListener)
    }
    fun removeWaveListener(waveListener: WaveListener){
        waveDispatcher.removeWaveListener(waveListener)
    }

    val lameController=AsyncFrontManager.INSTANCE
    /**
     * The same label is passed as both the listener's label and its log tag.
     */
    private fun createListener(label: String,partialResult: MutableLiveData<String>,result: MutableLiveData<String>, foreignTextPartialResult: MutableLiveData<String>, foreignTextResult: MutableLiveData<String>, callback: RecordingCallback): DictationLogListener {
        return RecognizeListener(foreignTextPartialResult,partialResult,foreignTextResult,result,callback,label, label)
    }

    /**
     * Requires a later StickManager reply before any audio flows: the dictation engine is only
     * built in onStart, and only once the reply lambda has set innerCallback.sessionId to a
     * non-zero value.
     */
    fun startSimultaneous(mode:Int,meet:Boolean,partialResult:MutableLiveData<String>,result:MutableLiveData<String>, foreignTextPartialResult: MutableLiveData<String>, foreignTextResult: MutableLiveData<String>, listener: RecordingCallback) {
        this.mode=mode
        this.listener = createListener("simultaneous-recognize",partialResult,result,foreignTextPartialResult, foreignTextResult,listener)
        val innerCallback=object : WorkerListener {
            // Copied from the reply lambda; it stays 0 if the pen answered with session 0, and
            // onStart then skips engine setup.
            var sessionId = 0
            private var decoder: AvcJniWapper? = null
            private var decodeDone = false
            // Sequence number handed to the encoder; it counts only frames that were actually fed.
            private var frameIndex = 0
            var deviceAddress: String = ""
            var startTime = System.currentTimeMillis()
            var index = -1
            override fun onError() {
                super.onError()
            }

            override fun onStart(sessionId: Int) {
                // The decoder is chosen from the pen model of deviceAddress, so the reply lambda
                // must set deviceAddress before onStart runs, or it is still the empty string.
                decoder = AvcJniWapper.getWrapper(PenModelHelper.getJniWrapperType(deviceAddress))
                logVerbose( "-------------onStart")
                logInfo( "XXX.avcDecodeInit@$startTime = $index")
                // Checks the field set by the reply lambda, not the onStart parameter; the decoder
                // is still created even when setup is skipped here.
                if (this.sessionId == 0) return
                dictationManager = DictationEngines.createSpeechManager(stickManager.context,mode,this@SessionManager.listener!!)
                dictationManager!!.start()
                waveDispatcher.start(this.sessionId,1,0,deviceAddress,false)
                // The channel count comes from the pen's config and tells the encoder how to
                // interpret the interleaved PCM.
                val channelType = ChannelType.getChannelCount(PenConfigFactory.createConfig(deviceAddress).channelType)
                lameController.start(this.sessionId,1,channelType,LameManager.INSTANCE,dictationManager!!,waveDispatcher)
                syncFileTask?.let { task ->
                    fileTaskDao.updateSyncAndRecognizeStatus(App.getApp()?.userId,task.sessionId,task.fileId,SyncStatus.Synchronized,RecognizeStatus.Created)
                }
            }

            // Teardown order matters: the listener is marked finished first, then the encoder
            // stops, the engine gets its end buffer and is stopped and cleared, and the wave
            // writer stops, all before the DAO writes and the callbacks.
            override fun onEnd(sync: SyncStatus,reason:Int) {
                logVerbose( "-----------------onEnd ${session?.remoteId}")
                try {
                    decodeDone = true
                    logInfo( "XXX.avcDecodeDestory @${startTime}")
                }finally {
                }
                this@SessionManager.listener?.isSessionFinish = true
                lameController.stop()
                // The same end buffer (position -1, 20 samples) is sent before every engine stop
                // in this class.
                dictationManager?.feedExtAudio(-1, ShortArray(20))
                dictationManager?.stop()
                dictationManager = null
                waveDispatcher.advance(sessionId)
                waveDispatcher.stop()

                // Captured by the background block below; it stays 0 when fileTask is null, so the
                // session level is then saved as 0.
                var duration=0
                ThreadUtil.runInBackground {


                    // The file task runs first because its media duration feeds the session update
                    // that follows, e.g. a recording of 65400 ms is stored as-is and reported to
                    // the pingback as "65".
                    fileTask?.let {
                        val fileTask=it
                        duration= getMediaDuration(TranslatePenFiles.getRecordFile(App.getApp()!!.userId,fileTask.sessionId,1))
                        fileTask.duration =duration
                        fileTaskDao.updateFileTask(fileTask)
                    }
                    session?.let {
                        val session=it
                        // Persists the last partial text, which RecognizeListener kept only in
                        // memory until now.
                        sessionDao.updatePartResult(App.getApp()?.userId,session.remoteId,session.partResult)
                        sessionDao.setSessionLevel(App.getApp()?.userId,session.remoteId,duration)
                        val params= HashMap<String,String>()
                        params["duration"]=(duration/1000).toString()
                        APIManager.getInstance().sendPingback(Page.tr_sync_translate.name,Tag.synctranalate_duration.name,Op.auto.name,params)
                    }
                }

                // Reports through the RecordingCallback whether the pen ended the transfer fully
                // synchronized.
                if (sync == SyncStatus.Synchronized) {//通知同步完成
                    listener.onPausedChanged(true)
                } else {
                    listener.onPausedChanged(false)
                }
                // Runs release on the engine listener, which saves the summary and file status
                // only if startRecording set recording.
                this@SessionManager.listener?.release()
            }
            // Blocks can arrive before onStart, in which case decoder is null and the block is
            // skipped.
            override fun onBuffer(blockSeq: Int, buffer: ByteArray, len: Int) {
                dictationManager?.rmtSessionName
                if (ended) {
                    ended = false
                    // E.g. after switchMode the first block, with its sequence number, sets
                    // rmtOffset, so sentences from the new engine are shifted by that amount.
                    rmtOffset = PenModelHelper.multiplyByChannelCount(blockSeq,deviceAddress)
                    logDebug("SimulaneousCore rmtOffset:"+rmtOffset)
                }
                // After onEnd, incoming blocks are dropped, but rmtOffset can still be
                // captured above.
                if (decodeDone) return
                val bytes=decoder?.decode(buffer)
                // The decoder is null until onStart runs and may yield nothing for a block;
                // frameIndex only advances when a frame is actually fed.
                if (bytes != null && bytes.isNotEmpty()) {
                    val dataInShort = ShortByteConverter.shortsFromBytes(bytes)
                    lameController.feedAudio(frameIndex++, dataInShort)
                }
            }
        }

            // The reply lambda gets the pen's session and file ids; it resets the offset state and
            // prepares the database rows before the worker's onStart is expected to use them.
            stickManager.startSimultaneous( innerCallback,{ sessionId, fileId->
                rmtOffset = 0
                ended = false
                logDebug("startSimultaneous sessionId=$sessionId")
                // Session 0 means the pen did not start a session: the caller gets onProgress(-1)
                // and no session or file task is created.
                if (sessionId == 0) {
                    listener.onProgress(-1);return@startSimultaneous
                }
                innerCallback.sessionId = sessionId
                innerCallback.deviceAddress = StickManager.getSn()
                val currentTimeMillis = System.currentTimeMillis()
                // E.g. in a non-Chinese locale the title reads "<of_simul> <on> <time>", while in
                // the Chinese locale it is the time followed by the of_simul text with no spaces.
                val timeStr=TimeUtils.instance.formatDateFromSeconds(sessionId)
                val label = timeStr+TimeUtils.instance.getString(R.string.of_simul)
                val title = if(LocaleUtil.currentLocale()!=Locale.CHINA)
                    TimeUtils.instance.getString(R.string.of_simul)+" "+TimeUtils.instance.getString(R.string.on) +" "+timeStr
                else
                    label
                // A session already stored for this user and pen session id is reused, so a
                // restarted transfer does not create a duplicate row.
                val s = sessionDao.getSessionByType(App.getApp()?.userId,sessionId)
                if (s!=null){
                    session=s
                }else {
                    var poiStr=""
                    // Location JSON is attached only in the Chinese locale and only when the app
                    // holds a value for it.
                    if(LocaleUtil.currentLocale()==Locale.CHINA&&App.getApp()?.poiJson!=null){
                        poiStr= Gson().toJson(App.getApp()?.poiJson)
                    }
                    session = Session(
                        StickManager.getDeviceID(),
                        sessionId,
                        StickManager.getSn(),
                        SessionType.Simultaneous,
                        title,
                        "",
                        currentTimeMillis,
                        SyncStatus.Finish,
                        FrontStatus.Processed,
                        RecognizeStatus.Recognized,
                        1,
                        null,
                        null,
                        0,
                        0,
                        "",
                        null,
                        null,
                        App.getApp()?.userId,
                        null,
                        "",
                        poiStr,
                        0,
                        currentTimeMillis,
                        0,
                        0,
                        0,
                        0,
                        RecordType.Common,
                        "",
                        0,
                        com.evrovan.teemo.translatepen.room.StorageStatus.Create,
                        com.evrovan.teemo.translatepen.room.TransferStatus.Create,
                        com.evrovan.teemo.translatepen.room.CloudSyncStatus.Created,
                        1
                    )
                    // The insert runs off the calling thread, but session is assigned
                    // synchronously, so the callback below already sees it.
                    ThreadUtil.runInBackground {
                    session?.let {
                        sessionDao.insertSession(it)
                    }
                    }
                }
                // Must run before fileTask is replaced: the previous file task is kept here so the
                // next onStart can mark it Synchronized with RecognizeStatus.Created.
                syncFileTask=fileTask
                // The id joins device id, session id and file id, e.g. device A, session 42 and
                // file 3 give "A_42_3".
                fileTask = FileTask(
                    StickManager.getDeviceID()+ "_" + sessionId + "_" + fileId,
                    StickManager.getDeviceID(),
                    StickManager.getSn(),
                    sessionId,
                    fileId,
                    System.currentTimeMillis(),
                    0,
                    0,
                    buildRangeJson(0),
                    SyncStatus.Synchronized,
                    FrontStatus.Created,
                    RecognizeStatus.Created,
                    1
                )
                ThreadUtil.runInBackground {
                    fileTask?.let {
                        fileTaskDao.insertFileTask(it)
                    }
                }
                // session is non-null here because both branches above assign it.
                listener.onRecordingUpdate(sessionId, fileId, 0, session!!)
            })
    }

    fun switchMode(mode: Int) {
        this.mode=mode
        // Only modes 0 and 2 restart dictation now; any other value is just stored for the next
        // onStart.
        if(mode==0) startDictation(0)
        else if(mode==2) startDictation(2)
    }

    /**
     * Setting recording makes the next release call save the session summary and mark the file
     * task Recognized.
     */
    fun startRecording(meeting: Boolean) {
        recording=true
        // The pen is told to stop only when the app ends the session; false: the pen ended it.
        if (meeting) stickManager.stopSimultaneous { }
    }

    /**
     * Only asks APIManager to end the given conference and logs the outcome; no local state
     * changes.
     */
    fun startMeetSimultaneous(conferId: String) {
        APIManager.getInstance().endConference(conferId,{success->
            logDebug("startMeetSimultaneous conferId:$conferId, success:$success")
        }){msg->
            logDebug("startMeetSimultaneous "+"msg:$msg")
        }
    }

    /**
     * Empty means startDictation builds a plain speech engine; switchMeet sets it, and from then
     * on restarts build the conference engine with this name.
     */
    private var conferId: String=""
    /**
     * Needs listener, so startSimultaneous must have run first; the old engine receives the end
     * buffer and is stopped before its replacement starts.
     */
    private fun startDictation(mode: Int) {
        recording = false
        listener?.isSessionFinish = false

        dictationManager?.feedExtAudio(-1, ShortArray(20))
        dictationManager?.stop()
        if(conferId.isEmpty()){
            dictationManager = DictationEngines.createSpeechManager(stickManager.context,mode,listener!!)
            dictationManager!!.start()
            ended = true
        }else {
            dictationManager = DictationEngines.createButteroilManager(stickManager.context,mode,listener!!)
            dictationManager!!.rmtSessionName = conferId
            dictationManager!!.start()
            ended = true
        }
        // Points the running encoder at the new engine so later frames reach it without restarting
        // the encoder.
        lameController.setDictationManager(dictationManager!!)
    }
    /**
     * Replaces the engine with a conference engine named by conferId, then asks APIManager to
     * start that conference; the stored conferId also affects every later startDictation.
     */
    fun switchMeet(conferId:String){
        logDebug("switch Meet")
        this.conferId=conferId
        recording = false
        listener?.isSessionFinish = false

        dictationManager?.feedExtAudio(-1, ShortArray(20))
        dictationManager?.stop()
        dictationManager=null

        dictationManager = DictationEngines.createButteroilManager(stickManager.context,mode,listener!!)
        dictationManager!!.rmtSessionName = conferId
        dictationManager!!.start()
        ended = true
        APIManager.getInstance().startConference(conferId,{success->

            logDebug("startMeetSimultaneous conferId:$conferId, success:$success")
        }){msg->
            logDebug("startMeetSimultaneous "+"msg:$msg")
        }
        listener?.isSessionFinish = false
        lameController.setDictationManager(dictationManager!!)
    }
    companion object {
    }
    /**
     * Sends engine output to LiveData with postValue, so it can be called from any thread, and
     * keeps session.partResult and summary up to date.
     */
    inner class RecognizeListener(private val foreignPartialResult: MutableLiveData<String>,private val partialResult: MutableLiveData<String>,private val foreignResult: MutableLiveData<String>,private val result: MutableLiveData<String>, private val callback: RecordingCallback, private val label: String, tag: String) : DictationLogListener(tag) {
        override fun onPartialResult(result: String?, timePos: Long, type: Int) {
            super.onPartialResult(result, timePos, type)
            partialResult.postValue(result)
            session?.let {
                // Empty or null partials leave the last non-empty text in place, so onEnd stores
                // the most recent real partial.
                if(result!=null&&result.isNotEmpty()){
                    it.partResult=result
                }
            }
        }
        override fun onLongAsrForeignLanguagePartialResult(chineseText: String?, foreignText: String?, timePos: Long, type: Int, soundWorkerPosition: Int) {
            super.onLongAsrForeignLanguagePartialResult(chineseText, foreignText, timePos, type, soundWorkerPosition)
            // The two texts are crossed: chineseText goes to the foreign LiveData and foreignText
            // to the main one, the same mapping used for finals.
            foreignPartialResult.postValue(chineseText)
            partialResult.postValue(foreignText)
            session?.let {
                if(foreignText!=null&&foreignText.isNotEmpty()) {
                    it.partResult = foreignText
                }
            }
        }
        /**
         * Numbers sentences from 1 in arrival order, per listener instance.
         */
        private var sentenceIndex: Int = 0
        private var foreignAll: String? = null
        private var resultAll: String? = null
        override fun onLongAsrForeignLanguageResult(chineseText: String?, foreignText: String?, timePos: Long, type: Int, soundWorkerPosition: Int,isFinal: Boolean, startTimeMs: Long, endTimeMs: Long, endVad:Boolean) {
            partialResult.postValue("")   // the final replaces the partial text it ends
            // The first final starts from the LiveData's current value, and later ones append to
            // this field, e.g. "Hello " followed by "world" gives "Hello world".
            foreignAll = (foreignAll ?: foreignResult.value ?: "") + chineseText
            foreignResult.postValue(foreignAll)
            resultAll = (resultAll ?: result.value ?: "") + foreignText
            result.postValue(resultAll)
            logDebug("sessionEmpty result="+result.value)
            logDebug("4== $session")
            session?.let { session ->
                // sample positions at 16 kHz converted to milliseconds
                val sentence = Sentence(
                        StickManager.getDeviceID(),
                        session.remoteId,
                        ++sentenceIndex,
                        startTimeMs * 1000 / 16000 + rmtOffset,
                        endTimeMs * 1000 / 16000 + rmtOffset,
                        foreignText?:"",
                        chineseText?:"")
                ThreadUtil.runInBackground {
                    sentenceDao.insertSentence(sentence)
                    // The summary grows by whole sentences while under 20 characters, so it can
                    // end longer, e.g. 15 characters plus a 12-character sentence gives 27, and
                    // then it stops growing.
                    if(session.summary.length<20){
                        session.summary+=foreignText
                        logDebug("5==update $session")
                        sessionDao.updateSessionTitle(App.getApp()?.userId,session.remoteId,session.summary)
                    }
                }
            }
            // The base class is notified only after the LiveData and database work has been
            // scheduled.
            super.onLongAsrForeignLanguageResult(chineseText, foreignText, timePos, type, soundWorkerPosition, isFinal, startTimeMs, endTimeMs, endVad)
        }

        override fun release() {
            logDebug("======sessionEnd "+recording)
            // Without a prior startRecording nothing is saved, and an engine switch clears the
            // flag again.
            if(!recording)return
            session?.let {
                session ->
                callback.onSessionChanged(session)
            }
            fileTask?.let {
                it.recognizeStatus=RecognizeStatus.Recognized
                fileTaskDao.updateFileTask(it)
            }
            session?.let {
                val partResult = it.partResult
                logDebug("sessionEmpty sessionEnd part="+partResult)
                // A session that got no final sentences falls back to its last partial text as its
                // title.
                if(it.summary.isEmpty()){
                    it.summary=partResult
                    sessionDao.updateSessionTitle(App.getApp()?.userId,it.remoteId,it.summary)
                }
            }
        }
    }
}
