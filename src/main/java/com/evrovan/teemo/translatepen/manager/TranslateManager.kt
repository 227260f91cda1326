/*
 * Runs the translation pipeline for speech from the phone microphone or streamed from the
 * Bluetooth pen, using one TtsEngine, and the engine's callbacks move each Translate record
 * through recognition, text translation, speech synthesis, storage and playback. Records awaiting
 * recognition sit in pendingTranslates, text chunks in translateQueue and synthesis chunks in
 * ttsQueue. Each stage takes the head of its queue, and when the new head has the same remoteId it
 * starts that chunk of the same record before moving on. A pen session that starts while the
 * engine is busy is saved to a file and queued in taskQueue, and processNextTask replays such
 * files whenever a stage frees the engine. Finished audio plays through MediaPlayer, or, for AMR
 * while the pen is connected, is streamed to the pen in byte ranges it requests. Progress reaches
 * the UI through LiveData and TranslateCallback listeners.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaPlayer
import android.text.TextUtils
import com.evrovan.teemo.bluetooth.DeviceCallback
import com.evrovan.teemo.bluetooth.penconfig.DialogueFileType
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.log.util.appendAudioFile
import com.evrovan.teemo.log.util.copyFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.log.util.notifyListeners
import com.evrovan.teemo.log.LogHelper
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.StatsTracker
import com.evrovan.teemo.translatepen.business.chat.view.ChatViewModel
import com.evrovan.teemo.translatepen.hardware.bluetooth.AmrPackage
import com.evrovan.teemo.translatepen.hardware.bluetooth.StartListener
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.hardware.bluetooth.TransferCallback
import com.evrovan.teemo.translatepen.hardware.bluetooth.TranslateRecordListener
import com.evrovan.teemo.translatepen.hardware.callback.TranslateCallback
import com.evrovan.teemo.translatepen.manager.audio.AudioRecorder
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.DictationEngines
import com.evrovan.teemo.translatepen.manager.engine.EngineCallbackLogger
import com.evrovan.teemo.translatepen.manager.engine.TtsEngine
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.room.TranslateDao
import com.evrovan.teemo.translatepen.room.cloneTranslate
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.shortsFromBytes
import com.evrovan.upd.x1.media.AmrConverter
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.ArrayDeque
import java.util.ArrayList

class TranslateManager private constructor() {
    /**
     * Pen sessions saved to file while the engine was busy. It is touched only under
     * synchronized(this), in addTask and processNextTask, and replayed one file at a time.
     */
    private val taskQueue = ArrayDeque<TranslateFile>()
    /**
     * The single player for local playback. playFile and releasePlayer reset and release it before
     * replacing or clearing it, and its completion and error handlers set it back to null.
     */
    private var mediaPlayer : MediaPlayer ?= null
    /**
     * Records whose speech is being recognised or waiting for it, in start order. Recognition
     * callbacks always work on the head, and the end-of-data and error callbacks remove it.
     */
    private val pendingTranslates = ArrayDeque<Translate>()
    /**
     * Text chunks waiting for translation. Neighbouring entries with the same remoteId belong to
     * one record and are translated one after another.
     */
    private val translateQueue = ArrayDeque<Translate>()
    /**
     * Text chunks waiting for synthesis, grouped by remoteId the same way. The head is the chunk
     * being synthesised now.
     */
    private val ttsQueue = ArrayDeque<Translate>()
    private val listeners = ArrayList<TranslateCallback>()
    /**
     * Thread streaming AMR bytes to the pen. startAmrUpload stops the old one before creating the
     * next.
     */
    private var uploadThread: UploadAmrThread ?= null
    private var engine: TtsEngine? = null
    private var audioRecorder : AudioRecorder? = null
    /**
     * Monitor the upload thread sleeps on between chunks. stopUpload notifies it so a stop does
     * not wait out the 100 ms pause.
     */
    private val lock = Any()
    /**
     * Sender replaying a queued file. processNextTask stops it before replacing it.
     */
    private var currentWorker: AudioFileSender? = null


    /**
     * On a permanent focus loss, focus is given up and, if the last published status is START,
     * that record's playback is stopped. Transient losses are only logged.
     */
    private val mAudioFocusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            logDebug("onAudioFocusChange ${focusChangeName(focusChange)}")
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonAudioFocus5()
                val value = playbackStatus.value
                if (value != null && value.getStatus() == ChatViewModel.PlayerStatus.START) {
                    stopPlayback(value.getTranslate())
                }
            }
        }
    }

    /**
     * Answers the pen's data requests for the record now playing. A request for any other uid is
     * cancelled on the pen, and requests that arrive while nothing plays are ignored.
     */
    private var amrCallback: DeviceCallback = object : DeviceCallback {
        override fun onAmrDataReq(uid: Int, startOffset: Int, endOffset: Int) {
            logDebug("onAmrDataReq uid=$uid, cur=${getCurrentTranslate()?.remoteId}")
            val translate = getCurrentTranslate()
            if (translate != null) {
                if (translate.remoteId == uid) {
                    // The offsets count bytes of audio data after the 6-byte AMR header, because
                    // UploadAmrThread seeks past the header before reading.
                    startAmrUpload(uid, translate.tts, startOffset, endOffset)
                } else {
                    stopAmrUpload(uid, true)
                }
            }
        }

        // The pen has finished the current record, so the upload stops without a cancel (fromUser
        // false) and END is published.
        override fun onAmrStop(uid: Int) {
            logDebug("onAmrStop uid=$uid cur=${getCurrentTranslate()?.remoteId}")
            val translate = getCurrentTranslate()
            if (translate != null && translate.remoteId == uid) {
                stopAmrUpload(uid, false)
                getPlaybackStatus().postValue(ChatViewModel.PlayInfo(translate, ChatViewModel.PlayerStatus.END))
            }
        }
    }

    /**
     * Used only for log text. Codes not listed give an empty string.
     */
    private fun focusChangeName(value: Int):String {
        when(value) {
            AudioManager.AUDIOFOCUS_NONE -> {
                return "AUDIOFOCUS_NONE"
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                return "AUDIOFOCUS_GAIN"
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                return "AUDIOFOCUS_LOSS"
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                return "AUDIOFOCUS_LOSS_TRANSIENT"
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                return "AUDIOFOCUS_GAIN_TRANSIENT"
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * Asks for permanent focus on the music stream with the shared listener, so later focus
     * changes reach mAudioFocusChangeListener. Returns true only when granted, though
     * startPlayback ignores the result.
     */
    private fun setAudioFocus(): Boolean {
        val mAudioManager = App.getApplication()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    /**
     * Must pass the same listener object given to setAudioFocus. Returns true only when the system
     * reports the request granted.
     */
    private fun abandonAudioFocus5(): Boolean {
        val mAudioManager = App.getApplication()!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val listener: AudioManager.OnAudioFocusChangeListener? = mAudioFocusChangeListener
        val ret = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(listener)
        return ret
    }

    /**
     * One callback object serves recognition, translation and synthesis, so its fields carry state
     * from one stage to the next.
     */
    private val engineCallback = TranslateEngineCallback("AB-recognize")


    companion object {
        @Volatile
        private var instance: TranslateManager? = null

        // Creates the instance on the first call; every later call returns that same object.
        @JvmStatic
        fun getInstance(): TranslateManager {
            if (instance == null) {
                instance = TranslateManager()
            }
            return instance!!
        }
    }

    /**
     * Must be assigned before a pen session starts, because createPacket calls it directly.
     */
    lateinit var watcher: TranslateRecordListener
    private val bluetoothManager = TeemoService.getInstance().coreManager
    /**
     * Language pair read once at construction. Later changes come only through the setters and
     * ensureLanguages.
     */
    private var fromLanguage = UserManager.getInstance().getTranslateFromLanguage()
    private var toLanguage = UserManager.getInstance().getTranslateToLanguage()
    private var currentTranslate : Translate? = null
    /**
     * Carries START, END or ERROR for a record. It is posted from background threads, so postValue
     * is used.
     */
    private val playbackStatus = MutableLiveData<ChatViewModel.PlayInfo>()

    fun getPlaybackStatus(): MutableLiveData<ChatViewModel.PlayInfo> = playbackStatus

    fun getCurrentTranslate(): Translate? = currentTranslate

    /**
     * Pairs a record id with its partial recognised text. An empty text marks that the final
     * segment arrived.
     */
    private val translateStatus = MutableLiveData<KeyValuePair>()

    fun getTranslateStatus(): MutableLiveData<KeyValuePair> = translateStatus

    private val startListener = TranslateStartListener(this)

    /**
     * Must run before any recording, pen session or synthesis. While engine is null those calls do
     * nothing, and createPacket throws.
     */
    fun initEngine() {
        engine = DictationEngines.create(App.getApplication()!!, engineCallback)
    }

    fun releaseEngine() {
        engine?.release()
        engine = null
    }

    /**
     * Starts the oldest queued file only when the engine exists and is not working. The sender's
     * completion lambda calls back here, so queued files run strictly one after another. Every
     * stage that frees the engine ends by calling this.
     */
    fun processNextTask() {
        synchronized(this) {
            engine?.let {
                logDebug("check work ${taskQueue.size}, engine.isWorking ${it.isWorking()}")
                if (taskQueue.size > 0 && !engine!!.isWorking()) {
                    val pair = taskQueue.poll()
                    //切换语言
                    engine!!.setLanguage(pair.getTranslate().fromLanguage, pair.getTranslate().toLanguage)
                    currentWorker?.stop(false)
                    currentWorker = AudioFileSender(engine!!, pair.getFile()) {
                        processNextTask()
                    }.apply { start() }
                }
            }
        }
    }

    fun addTask(task: TranslateFile) {
        synchronized(this) {
            taskQueue.add(task)
        }
    }

    /**
     * 开始翻译
     */
    private fun startTranslation(translate: Translate, callback: EngineCallbackLogger) {
        // The result or failure comes back through onTranslationResultCb or onTranslationErrorCb
        // of the callback passed in.
        logInfo("TranslateCore.start Translate ${translate.remoteId}, ${translate.from}")
        engine?.setLanguage(translate.fromLanguage, translate.toLanguage)
        engine?.translate(translate.from, callback)
    }

    /**
     * Skips a record whose remoteId is already queued. Otherwise it splits the target text into
     * chunks, queues only the non-empty ones, and starts synthesis of whatever chunk is at the
     * head.
     */
    fun enqueueTts(translate: Translate) {
        logDebug("addTTS translate=$translate")
        val item = ttsQueue.firstOrNull() {
            it.remoteId == translate.remoteId
        }
        if (item != null) {//如果存在
            logDebug("addTTS ttsQueue already contain ${translate.remoteId}")
            return
        }
        // An empty target text queues nothing and starts nothing.
        if (translate.to.isNotEmpty()) {
            val splitTranslate = TextSplitter.splitTranslate(translate)
            splitTranslate.forEach {
                logDebug("translate to=${it.to}")
                if (it.to.isNotEmpty()) {
                    ttsQueue.add(it)
                }
            }

            val peek = ttsQueue.peek()
            logDebug("TranslateCore.addTTS ttsQueue.size=${ttsQueue.size}")
            peek?.let {
                startTts(it)
            }
        }
    }

    /**
     * The output path depends only on remoteId, so every chunk of one record targets the same
     * file. AMR is requested only when the pen is connected and its config asks for AMR; every
     * other case gets MP3.
     */
    fun startTts(translate: Translate) {
        logInfo("TranslateCore.start tts ${translate.remoteId}, ${translate.to}")
        val toAudioFile = TranslatePenFiles.getTtsFile("translate_${translate.remoteId}")
        engine?.setLanguage(translate.fromLanguage, translate.toLanguage)

        val connected = bluetoothManager.getBluetoothHelper().getState() == State.STATE_CONNECTED
        if (connected) {
            val type = PenConfigFactory.createConfig().dialogueFileType
            if (type == DialogueFileType.DFT_AMR) {
                engine?.synthesize(translate.to, toAudioFile, engineCallback, "amr")
            } else {
                engine?.synthesize(translate.to, toAudioFile, engineCallback, "mp3")
            }
        } else {
            engine?.synthesize(translate.to, toAudioFile, engineCallback, "mp3")
        }
    }

    /**
     * Returns the list object itself, so later additions and removals show through.
     */
    fun getListenerList(): List<TranslateCallback> = listeners

    /**
     * A listener that is already registered is not added twice.
     */
    fun addListener(listener: TranslateCallback) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: TranslateCallback) {
        listeners.remove(listener)
    }

    /**
     * 播放对应的tts音频文件
     */
    fun startPlayback(t: Translate) {
        // Records whose target language has no TTS are never played.
        if (LanguageCodes.getTtsUnsupportedLanguages().contains(t.toLanguage)) {
            return
        }
        // With no audio file yet, synthesis is queued instead, and finishTts calls back here once
        // the file is saved.
        if (!File(t.tts).exists()) {
            enqueueTts(t)
        } else {
            logDebug("startPlay $t")
            // The pen's AMR data requests are matched against this record.
            currentTranslate = t
            val canPlayLocally = canPlayLocally(t.tts)
            // Local playback takes audio focus on start and gives it up on end or error.
            if (canPlayLocally) {
                playFile(t.tts, start = {
                    setAudioFocus()
                    playbackStatus.postValue(ChatViewModel.PlayInfo(t, ChatViewModel.PlayerStatus.START))
                }, end = {
                    abandonAudioFocus5()
                    playbackStatus.postValue(ChatViewModel.PlayInfo(t, ChatViewModel.PlayerStatus.END))
                }, error = {
                    abandonAudioFocus5()
                    playbackStatus.postValue(ChatViewModel.PlayInfo(t, ChatViewModel.PlayerStatus.ERROR))
                })
            } else if (t.tts.endsWith(".amr")) {
                // The audio plays on the pen. START is posted at once, the pen then pulls the data
                // through onAmrDataReq, and END comes from onAmrStop.
                playbackStatus.postValue(ChatViewModel.PlayInfo(t, ChatViewModel.PlayerStatus.START))
                playAmr(t.remoteId, t.tts)
            }
        }
    }

    /**
     * True when the pen is not connected, when the service is in local state, or when the file is
     * not AMR. So only AMR files, with the pen connected and the service not in local state, go to
     * the pen.
     */
    private fun canPlayLocally(path: String): Boolean {
        return bluetoothManager.getBluetoothHelper().getState() != State.STATE_CONNECTED
                || TeemoService.getInstance().state == TeemoService.getLocalState()
                || !path.endsWith(".amr")
    }


    /**
     * Stops playback where it runs: on the local player when byMediaPlayer is set or the file
     * plays locally, otherwise by stopping the upload and cancelling on the pen. END is posted
     * only for a non-null record, but currentTranslate is always cleared.
     */
    fun stopPlayback(translate: Translate?, byMediaPlayer:Boolean = false) {
        logDebug("@@@@Amr stopPlay ${translate?.remoteId}")
        translate?.let {
            if (byMediaPlayer || canPlayLocally(translate.tts)) {
                releasePlayer()
            } else {
                stopAmrUpload(translate.remoteId, true)
            }
            playbackStatus.postValue(ChatViewModel.PlayInfo(translate, ChatViewModel.PlayerStatus.END))
        }
        currentTranslate = null
    }


    fun setFromLanguage(language: String) {
        fromLanguage = language
    }

    fun getFromLanguage2(): String = fromLanguage

    fun setToLanguage(language: String) {
        toLanguage = language
    }

    fun getToLanguage2(): String = toLanguage

    // 语言无效时恢复为默认的中英互译
    private fun ensureLanguages() {
        // An empty name from LanguageCodes is treated as an unknown code. Either side unknown
        // resets both sides and saves them.
        if (LanguageCodes.getLanguageName(fromLanguage).isEmpty()
                || LanguageCodes.getLanguageName(toLanguage).isEmpty()) {
            fromLanguage = "zh-cmn-Hans-CN"
            toLanguage = "en-US"
            UserManager.getInstance().setTranslateFromLanguage(fromLanguage)
            UserManager.getInstance().setTranslateToLanguage(toLanguage)
        }
    }

    fun getPendingTranslates(): ArrayDeque<Translate> = pendingTranslates

    /**
     * Microphone path. It returns silently when the engine is missing or busy. The session id is
     * the current Unix time in seconds; side A translates from→to and side B the reverse.
     */
    fun startAbRecording(isA: Boolean) {
        if (engine == null || engine!!.isWorking()) {
            return
        }

        ensureLanguages()
        val timeTemp = (System.currentTimeMillis() / 1000).toInt()
        logInfo("startAB isA=$isA sessionId=$timeTemp")
        // The buffer is the platform minimum for these parameters, but never less than 8192 bytes.
        audioRecorder = AudioRecorder(16000, 16, 2,
                Math.max(8192, AudioRecord.getMinBufferSize(16000, 16, 2)))
        // Numbers each fed chunk from 0. The end is marked by a frame numbered -1 of 40 zero
        // samples, followed by finish().
        var i = 0
        audioRecorder?.start(onStart = {
            logInfo("onStart------")
            engine?.start()
        }, onRecord = {
            engine?.feed(i++, it)
        }, onEnd = {
            logInfo("onEnd------")
            engine?.feed(-1, ShortArray(40))
            engine?.finish()
        })

        // The engine's languages must be set before recognition begins; the same pair is stored on
        // the record.
        val (firstLanguage, secondLanguage) = if (isA) {
            engine?.setLanguage(fromLanguage, toLanguage)
            Pair(fromLanguage, toLanguage)
        } else {
            engine?.setLanguage(toLanguage, fromLanguage)
            Pair(toLanguage, fromLanguage)
        }

        val translate = Translate(StickManager.getInstance().getDeviceInfo().getSn(), timeTemp, 0,
                System.currentTimeMillis(), "", "", firstLanguage, secondLanguage,
                if (isA) 1 else 0, "")
        // Added to pendingTranslates so the recognition callbacks find it at the head. The
        // database insert runs in the background, and listeners receive a clone.
        pendingTranslates.add(translate)
        ThreadUtil.runInBackground {
            translateDao.insertTranslate(translate)
        }

        val translateC = translate.cloneTranslate()
        listeners.notifyListeners { t ->
            for (listener in t) {
                listener.onNewTranslate(translateC)
            }
        }
        // onRecordStart receives the original object, not the clone.
        for (listener in getListenerList()) {
            listener.onRecordStart(translate)
        }
    }

    /**
     * Listeners are told first. The engine's end frame is sent from the recorder's onEnd callback
     * set in startAbRecording, not here.
     */
    fun stopAbRecording() {
        for (listener in getListenerList()) {
            listener.onRecordStop()
        }
        audioRecorder?.stop()
    }

    /**
     * Must run for pen sessions and pen AMR requests to reach this manager.
     */
    fun registerBluetoothListeners() {
        bluetoothManager.setStartListener(startListener)
        setWatcherListener(amrCallback)
    }

    fun getBluetoothManager() = bluetoothManager

    fun setMediaPlayer(player: MediaPlayer?) {
        mediaPlayer = player
    }

    fun getMediaPlayer(): MediaPlayer? {
        return mediaPlayer
    }

    /**
     * A path counts as ready only when it is non-empty and the file exists.
     */
    private fun isFileReady(path: String) = !TextUtils.isEmpty(path) && File(path).exists()

    /**
     * Works on a background thread. A missing or empty path invokes none of the callbacks. Any
     * previous player is reset and released first. start runs after playback has begun, and each
     * of end and error releases the player and clears the field.
     */
    fun playFile(path: String, start: () -> Unit, end: () -> Unit, error: () -> Unit) {
        logDebug("path = $path")
        if (isFileReady(path)) {
            ThreadUtil.runInBackground {
                mediaPlayer?.apply {
                    reset()
                    release()
                }
                try {
                    val mp = MediaPlayer()
                    mediaPlayer = mp
                    mp.setDataSource(path)
                    mp.prepare()
                    mp.start()
                    start.invoke()
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    mp.setOnErrorListener { mMediaPlayer, what, extra ->
                        logDebug("onError($what,$extra) $path")
                        error.invoke()
                        mMediaPlayer.release()
                        mediaPlayer = null
                        true
                    }
                    mp.setOnCompletionListener { player ->
                        logDebug("onCompletion $path")
                        player.release()
                        mediaPlayer = null
                        end.invoke()
                    }
                } catch (e: Exception) {
                    LogHelper.logException(e)
                    error.invoke()
                    mediaPlayer?.release()
                    mediaPlayer = null
                }
            }
        }
    }

    /**
     * Clears the field even when no player exists.
     */
    fun releasePlayer() {
        mediaPlayer?.apply {
            reset()
            release()
        }
        mediaPlayer = null
    }

    fun setWatcherListener(listener: DeviceCallback) {
        bluetoothManager.addDeviceCallback(listener)
    }

    /**
     * Streams bytes [startOffset, endOffset) of the AMR data to the pen. It reads up to 2100 bytes
     * at a time, sends them as 84-byte packets and pauses 100 ms between reads.
     */
    inner class UploadAmrThread(private val uid: Int, private val path: String, private val startOffset: Int, private val endOffset: Int) : Thread("UploadAmrThread") {

        private var running = true
        /**
         * 84 bytes is four 21-byte AMR frames.
         */
        private val packetSize = 84

        override fun run() {
            super.run()
            var file:RandomAccessFile ?= null
            val length = File(path).length()
            val tail = (length - 6) % 21
            try {
                file = RandomAccessFile(path, "r")
                // Adding 6 skips the file header, so offsets count audio bytes only.
                file.seek(startOffset + 6L)
                val buf = ByteArray(2100)
                var offsetStart = startOffset.toLong()
                while (true) {
                    var len = file.read(buf)
                    // Clips the last read to the range end. Example: startOffset 0 and endOffset
                    // 987 on a 994-byte data area reads 994 bytes, clips to 987, sends them, and
                    // the loop ends after the pause.
                    if (endOffset - offsetStart < len) {
                        len = (endOffset - offsetStart).toInt()
                    }
                    logDebug("@@@Amr len = $len,  end = $endOffset , offsetStart=$offsetStart")
                    if (len > 0) {
                        getBluetoothManager().sendAmrPackages(buildPackets(buf, len,offsetStart))
                        offsetStart +=len
                    }
                    // Sleeps 100 ms, or less if stopUpload calls notifyAll.
                    synchronized(lock) {
                        (lock as Object).wait(100)
                    }
                    // Stops at end of file, when the range is done, or when stopped. The stop flag
                    // is checked only after the current chunk is sent.
                    if (len == -1 || offsetStart >= endOffset|| !running) {
                        break
                    }
                }
            } catch (e1: Exception) {
                LogHelper.logException(e1)
                e1.printStackTrace()
            } finally {
                file?.close()
            }
        }

        /**
         * Example: len 200 gives packets of 84, 84 and 32 bytes at positions p, p+84 and p+168.
         * Every frame array is 84 bytes long with a zero tail; the real length goes in AmrPackage.
         */
        private fun buildPackets(buf: ByteArray, len: Int, position:Long): ArrayList<AmrPackage> {
            val packages = ArrayList<AmrPackage>()
            var offset = 0
            var pos = position
            while (offset < len) {
                var fsLen = packetSize
                if (len - offset < packetSize) {
                    fsLen = len - offset
                }
                val frame = ByteArray(packetSize)
                System.arraycopy(buf, offset, frame, 0, fsLen)
                packages.add(AmrPackage(pos, fsLen, frame))
                pos += fsLen
                offset += fsLen
            }
            return packages
        }

        /**
         * Clears the flag, then wakes the thread so it exits after its current chunk.
         */
        fun stopUpload() {
            running = false
            synchronized(lock) {
                (lock as Object).notifyAll()
            }
        }

        fun uid():Int {
            return uid
        }

    }

    /**
     * Stops any running upload, then announces to the pen the AMR data length rounded down to
     * whole 21-byte frames. Example: a 1000-byte file has 994 data bytes with remainder 7, so 987
     * is announced with frame size 21. The bytes themselves go out later, when onAmrDataReq asks
     * for ranges.
     */
    fun playAmr(uid: Int, path: String) {
        logDebug("playAmr uid=$uid, path=$path")
        uploadThread?.stopUpload()
        bluetoothManager.stopAmrTransfer()
        ThreadUtil.runInBackground {
            // 去掉6字节amr文件头，按21字节对齐
            val total = File(path).length() - 6
            val l = total % 21
            getBluetoothManager().startAmrTransfer(uid, (total-l).toInt(), 21)
        }
    }

    /**
     * The running thread is stopped only when its uid matches. fromUser also sends a cancel for
     * uid to the pen, whether or not a thread was running.
     */
    fun stopAmrUpload(uid: Int, fromUser: Boolean) {
        logDebug("@@@@Amr stopAmrUpload uid=$uid, uploadAmrThread?.uid=${uploadThread?.uid()} fromUser=$fromUser")
        uploadThread?.apply {
            if (uid() == uid) {
                stopUpload()
                bluetoothManager.stopAmrTransfer()
            }
        }
        if (fromUser) {
            bluetoothManager.cancelAmr(uid)
        }
    }

    /**
     * Always stops the previous thread and transfer first. An empty or inverted range (endOffset
     * <= startOffset) also sends a cancel for uid.
     */
    fun startAmrUpload(uid: Int, path: String, startOffset: Int, endOffset: Int) {
        uploadThread?.stopUpload()
        bluetoothManager.stopAmrTransfer()
        if (endOffset <= startOffset) {
            stopAmrUpload(uid, true)
        }
        uploadThread = UploadAmrThread(uid, path, startOffset, endOffset)
        uploadThread!!.start()
    }

    inner class TranslateEngineCallback(tag:String): EngineCallbackLogger(tag) {

        /**
         * Shadows the manager's field of the same name. It holds the record last taken off
         * pendingTranslates, not the one playing.
         */
        private var currentTranslate:Translate? = null

        /**
         * Final recognition segments joined for the head record. It is cleared at the end of an
         * utterance or on error.
         */
        private var accumulatedText:String = ""

        /**
         * Partial results are only posted for display. Final segments are appended and saved as
         * the record's source text; for example, finals "hello" then " world" store "hello world".
         * Listeners get a clone after every result.
         */
        override fun onAsrResultCb(text: String, isLast: Boolean) {
            super.onAsrResultCb(text, isLast)
            val first = pendingTranslates.peekFirst()
            if (first != null) {
                if(isLast) {
                    translateStatus.postValue(KeyValuePair(first.id, ""))
                    accumulatedText+=text
                    first.from = accumulatedText
                    translateDao.update(first)
                } else {
                    translateStatus.postValue(KeyValuePair(first.id, text))
                }
                val translateClone = first.cloneTranslate()
                listeners.notifyListeners { t ->
                    for (listener in t) {
                        listener.onAsrResult(translateClone)
                    }
                }
            }
        }

        /**
         * Frees the engine, clears the joined text, removes the head record and deletes it from
         * the database, then starts the next queued file.
         */
        override fun onAsrError(error: String) {
            super.onAsrError(error)
            logWarn("error:$error")
            engine?.setWorking(false)
            accumulatedText = ""
            for (listener in listeners) {
                listener.onAsrError(error)
            }

            currentTranslate = pendingTranslates.poll()
            processNextTask()
            currentTranslate?.let {
                translateDao.deleteTranslate(it)
            }
        }

        /**
         * Recognition of the head record is over. Empty source text deletes the record, frees the
         * engine and moves on. Otherwise its chunks join translateQueue and the head chunk is
         * translated, and the engine stays marked working through translation and synthesis.
         */
        override fun onDealedDataPkgId(pkgId: Long) {
            super.onDealedDataPkgId(pkgId)
            logInfo("TranslateCore.onEnd currentTranslate=${pendingTranslates.peekFirst()}")
            currentTranslate = pendingTranslates.poll()
            if (TextUtils.isEmpty(currentTranslate?.from)) {
                currentTranslate?.let { translateDao.deleteTranslate(it) }
                engine?.setWorking(false)
                processNextTask()
            } else {
                currentTranslate?.let {
                    val split = TextSplitter.mergeTranslates(it)
                    split.forEach {
                        translateQueue.add(it)
                    }

                    val peek = translateQueue.peek()
                    logDebug("TranslateCore.onDealedDataPkgId translateQueue.size=${translateQueue.size}")
                    peek?.let {
                        startTranslation(it, this)
                    }
                    accumulatedText = ""
                }
            }
        }

        /**
         * Reloads the stored record by user and remoteId and appends this chunk's result, so
         * chunks build up in the database. If the next chunk has the same remoteId it is
         * translated next. Otherwise the record is complete: an empty result frees the engine,
         * text goes on to synthesis, and listeners are notified.
         */
        override fun onTranslationResultCb(success: Boolean, source: String, result: String, id: Int) {
            super.onTranslationResultCb(success, source, result, id)
            logInfo("TranslateCore.onTranslateResult ${currentTranslate?.id}, resultText=$result")
            val translate = translateQueue.poll()
            val peek = translateQueue.peek()
            val translateC = translateDao.getTranslate(App.getInstance()?.userId, translate.remoteId)
            translateC.to += result
            translateDao.update(translateC)

            if (peek != null && peek.remoteId == translate.remoteId) {
                //具有连续性，继续翻译
                logDebug("TranslateCore.onTranslateResult translate.size=${translateQueue.size}")
                startTranslation(peek, this)
            } else {
                if (translateC.to.isEmpty()) {
                    engine?.setWorking(false)
                    processNextTask()
                } else {
                    val splitTranslate = TextSplitter.splitTranslate(translateC)
                    splitTranslate.forEach {
                        logDebug("translate to=${it.to}")
                        if (it.to.isNotEmpty()) {
                            ttsQueue.add(it)
                        }
                    }

                    val ttsPeek = ttsQueue.peek()
                    logDebug("TranslateCore.onTranslateResult ttsQueue.size=${ttsQueue.size}")
                    ttsPeek?.let {
                        startTts(it)
                    }

                }
                listeners.notifyListeners { t ->
                    for (listener in t) {
                        listener.onTranslateResult(translateC)
                    }
                }
            }
        }

        /**
         * Drops the failed chunk and every following chunk of the same record, keeps any text
         * already stored, and frees the engine.
         */
        override fun onTranslationErrorCb(error: String) {
            super.onTranslationErrorCb(error)
            logInfo("onTranslationErrorCb ${currentTranslate?.id}")
            val failed = translateQueue.poll()
            while (failed != null && translateQueue.peek()?.remoteId == failed.remoteId) {
                translateQueue.poll()
            }
            engine?.setWorking(false)
            processNextTask()
        }

        /**
         * 合成完成后保存音频，并写入数据库
         */
        override fun onTTSSucc(path: String, isLast: Boolean) {
            // Only the last callback for a chunk is handled; earlier ones return before anything,
            // including the super call.
            if (!isLast) return
            super.onTTSSucc(path, isLast)
            val tts = ttsQueue.poll()
            val ttsPeek = ttsQueue.peek()

            logInfo("TranslateCore.onTTSSucc ${tts?.id}")
            val find = translateDao.getTranslate(App.getInstance()?.userId, tts.remoteId)
            // An empty path saves the record with no audio, and finishTts then skips playback.
            if (TextUtils.isEmpty(path)) {
                finishTts(find, "")
            } else {
                val tempDir = TranslatePenFiles.getTempDir()
                val tempName = "${find.remoteId}_temp"
                val tempOutput = File(tempDir, tempName)
                // Segments collect in a temp file named from remoteId. A first AMR segment is
                // moved rather than copied, and a first segment ending in neither .wav nor .amr
                // creates no temp file.
                if (tempOutput.exists()) {
                    //把音频段追加到缓存文件中
                    val file = File(path)
                    val type = if (path.endsWith(".wav")) "wav" else if (path.endsWith("amr")) "amr" else ""
                    appendAudioFile(file, tempOutput, type)
                    file.delete()
                } else {
                    //如果是第一段，文件就copy完整
                    if (path.endsWith(".wav")) {
                        val file = File(path)
                        copyFile(file, tempOutput)
                        file.delete()
                    } else if (path.endsWith(".amr")) {
                        val file = File(path)
                        file.renameTo(tempOutput)
                    }
                }

                if (ttsPeek != null && ttsPeek.remoteId == tts.remoteId) {
                    //具有连续性，继续翻译
                    logDebug("TranslateCore.onTranslateResult ttsQueue.size=${ttsQueue.size}")
                    startTts(ttsPeek)
                } else {
                    // Last chunk: the combined temp file moves back to this chunk's path, which
                    // startTts built from remoteId, so the record's audio ends up there.
                    val file = File(path)
                    if (tempOutput.exists()) {
                        tempOutput.renameTo(file)
                    }
                    val sourcePath = file.path
                    //转换格式
                    if (sourcePath.endsWith("wav")) {
                        val parent = file.parent
                        val name = file.name
                        val replace = name.removeSuffix(".wav")
                        val dst = "$replace.amr"
                        val dstFile = File(parent, dst)
                        AmrConverter.convertToAmr(file, dstFile,16000, object : AmrConverter.ConvertListener{
                            override fun onError(e: Exception) {
                                finishTts(find, "${file.path}")
                            }

                            override fun onSuccess() {
                                file.delete()
                                finishTts(find, "${dstFile.path}")
                            }
                        })
                    } else {
                        finishTts(find, file.path)
                    }

                }

            }
        }

        /**
         * Frees the engine, pads AMR output to whole frames, saves the path, tracks the event and
         * notifies listeners. It plays the audio unless the path is empty or the language has no
         * TTS, then starts the next queued file.
         */
        private fun finishTts(find: Translate, s: String) {
            engine?.setWorking(false)
            if (s.endsWith(".amr")) {
                //最后添加amr padding
                padFileToFrame(s)
            }
            find.tts = "$s"
            translateDao.update(find)
            StatsTracker.getInstance().track(Page.tr_translate_dialog.name, Tag.action_created_dialog.name, Op.auto.name)
            listeners.notifyListeners { t ->
                for (listener in t) {
                    listener.onTtsSaved(find)
                }
            }
            logDebug("saveTTS ${find.fromLanguage} - ${find.toLanguage}")
            if (s.isNotEmpty() && !LanguageCodes.getTtsUnsupportedLanguages().contains(find.toLanguage)) {
                startPlayback(find)
            }
            processNextTask()
        }

        /**
         * Example: a 1000-byte file has 994 data bytes with remainder 7, so 14 zero bytes are
         * appended, giving 1014 bytes, which is the header plus 48 frames. Files that are already
         * aligned are left unchanged.
         */
        private fun padFileToFrame(s: String) {
            val file = RandomAccessFile(s, "rw")
            val len = file.length()
            val l = len - 6
            val i = l % 21
            if (i != 0.toLong()) {
                file.seek(len)
                val padding = 21 - i
                val bytes = ByteArray(padding.toInt())
                file.write(bytes)
            }
            file.close()
        }

        /**
         * The failed chunk is dropped. If the next chunk belongs to the same record, synthesis
         * goes on with it; otherwise the engine is freed and the next queued file starts.
         */
        override fun onTTSFailed(text: String, error: String) {
            super.onTTSFailed(text, error)
            logInfo("onTTSFailed ${currentTranslate?.id}")
            val translate = ttsQueue.poll()
            val peek = ttsQueue.peek()
            if (peek != null && peek.remoteId == translate.remoteId) {
                //具有连续性，继续翻译
                startTts(peek)
            } else {
                engine?.setWorking(false)
                processNextTask()
            }
        }
    }

    /**
     * Opened on first use. Called both from engine callbacks and from background threads.
     */
    private val translateDao: TranslateDao by lazy {
        MyDatabase.getInstance(App.getApplication()!!).translateDao()
    }

    /**
     * Called when the pen starts a session. It picks the direction by side, makes the record, and
     * decides whether the audio goes live into the engine or into a file for later.
     */
    class TranslateStartListener constructor(private val owner: TranslateManager) : StartListener {
        override fun createPacket(isA: Boolean, sessionId: Int, mode: Int): TransferCallback {
            val fromLanguage: String
            var toLanguage: String
            if (isA) {
                fromLanguage = owner.getFromLanguage2()
                toLanguage = owner.getToLanguage2()
            } else {
                fromLanguage = owner.getToLanguage2()
                toLanguage = owner.getFromLanguage2()
            }

            //如果为true 就说明上一段语音还在进行;当前的要存于单独的文件中
            val isWorking = owner.engine!!.isWorking()
            logInfo("TranslateCore.onNewStart = $isA isWorking:$isWorking")
            val destFile = if (!isWorking) {
                //输入语言切换到新对话指定的语言
                owner.engine?.setLanguage(fromLanguage, toLanguage)
                null
            } else {
                // File case: the file is named by device id and session id. The engine's languages
                // are left alone because processNextTask sets them from the record when the file
                // is replayed.
                val destFile = TranslatePenFiles.getRecordFile(App.getInstance()!!.getDeviceId(), sessionId, 1)
                destFile
            }

            val packetId = StickManager.getInstance().getDeviceInfo().getSn()
            val startTime = System.currentTimeMillis()
            val dataPkgId = 0
            val translate = Translate(packetId, sessionId, dataPkgId, startTime,
                    "", "", fromLanguage, toLanguage,
                    if (isA) 1 else 0, "")
            logDebug("add translate ${translate.id}")
            // The watcher is told before the record enters pendingTranslates. The database insert
            // runs in the background, and listeners get a clone.
            owner.watcher.onTranslateStart(translate)
            owner.getPendingTranslates().add(translate)
            ThreadUtil.runInBackground {
                owner.translateDao.insertTranslate(translate)
            }
            val translateC = translate.cloneTranslate()
            owner.listeners.notifyListeners { t ->
                for (listener in t) {
                    listener.onNewTranslate(translateC)
                }
            }
            // end: an existing saved file becomes a queued task, a missing one drops the record,
            // and a live session (null file) only tries the next task. empty: drops the record and
            // tries the next task.
            return AbWorkerHelper(translate, owner.engine!!,
                    owner.watcher, isWorking, destFile, {
                if (destFile != null && destFile.exists()) {
                    logWarn("file exist")
                    owner.addTask(TranslateFile(translate, destFile))
                } else if (destFile != null && !destFile.exists()) {
                    logWarn("file not exist")
                    owner.getPendingTranslates().remove(translate)
                    owner.translateDao.deleteTranslate(translate)
                }
                owner.processNextTask()
            }, {
                owner.getPendingTranslates().remove(translate)
                owner.translateDao.deleteTranslate(translate)
                owner.processNextTask()
            })
        }

    }

    /**
     * Receives one pen session's audio packets. With saveToFile it appends the raw bytes to file;
     * otherwise it decodes each packet to PCM with AvcJniWapper and feeds the engine with rising
     * sequence numbers.
     */
    class AbWorkerHelper constructor(private val translate: Translate,
                                            private val engine: TtsEngine,
                                            private val watcher: TranslateRecordListener,
                                            private val saveToFile: Boolean,
                                            private val file: File?,
                                            private val end: () -> Unit,
                                            private val empty: () -> Unit): TransferCallback {

        private var fileStream: FileOutputStream? = null
        private var frameCount = 0
        private var avcWrapper: AvcJniWapper?=null
        /**
         * Guards against a repeated onEnd, checked only in file mode.
         */
        private var ended = false

        override fun onStart(id: Int) {
            logDebug("ABWorkerHelper.onStart $saveToFile")
            if (saveToFile) {
                // Opened in append mode, so an existing file is extended, not overwritten.
                fileStream = FileOutputStream(file, true)
            } else {
                avcWrapper = AvcJniWapper.create()
                engine.start()
            }
        }

        /**
         * A write failure ends the session early through onEnd with Synchronized status. In live
         * mode, packets that decode to null are logged and skipped without being counted.
         */
        override fun onData(packageId: Int, buf: ByteArray, len: Int) {
            if (saveToFile) {
                try {
                    fileStream?.write(buf, 0, len)
                } catch (ex:Exception) {
                    ex.printStackTrace()
                    onEnd(SyncStatus.Synchronized, packageId)
                }
                frameCount++
            } else {
                val pcm = avcWrapper?.decode(buf, len)
                if (pcm!=null) {
                    val shorts = shortsFromBytes(pcm)
                    engine.feed(frameCount++, shorts)
                } else logInfo("pcm is NULL !!!!")
            }
        }

        /**
         * File mode runs once: it closes the file, then calls end if any packet arrived, or empty
         * if none did. In live mode, 30 fed frames send an end frame numbered -30 with 20 zero
         * samples, then finish(), and the engine stays working until its callbacks free it. With
         * no frames, it finishes, frees the engine and calls empty.
         */
        override fun onEnd(syncStatus: SyncStatus, counter: Int) {
            if (saveToFile && ended) return
            ended = true
            logDebug("ABWorkerHelper.onEnd $saveToFile")
            watcher.onTranslateEnd(translate)
            if (saveToFile) {
                try {
                    fileStream?.flush()
                    fileStream?.close()
                } catch (e: Exception) {
                    LogHelper.logException(e)
                }
                if (frameCount != 0) {
                    end.invoke()
                } else {
                    empty.invoke()
                }
            } else {
                if (frameCount != 0) {
                    // 以负的序号发送结束帧
                    engine.feed(-frameCount, ShortArray(20))
                    engine.finish()
                } else {
                    engine.finish()
                    engine.setWorking(false)
                    empty.invoke()
                }
            }
        }


    }
}
