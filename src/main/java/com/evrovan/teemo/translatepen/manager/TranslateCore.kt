/*
 * Runs the pen's two-way conversation flow: speech from the phone microphone or the pen is
 * recognized by one shared engine, split and translated, synthesized, stored step by step in
 * Translate rows, and played on the phone or sent to the pen. The engine takes one job at a time,
 * marked by engine.isWorking; pen audio arriving while it is busy is saved to a file and queued in
 * fileWorks, and each path that frees the engine calls checkWork. magicListener moves a record
 * from currentTranslates through translateQueue and ttsQueue to saveTTS and startPlay, while
 * listeners and LiveData report progress.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaPlayer
import android.text.TextUtils
import com.evrovan.teemo.bluetooth.AmrPlayerListener
import com.evrovan.teemo.bluetooth.State
import com.evrovan.teemo.k.util.convertPcm
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.doList
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.log.Logu
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.chat.view.ChatViewModel
import com.evrovan.teemo.translatepen.manager.audiosource.AudioSource
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.EngineFactory
import com.evrovan.teemo.translatepen.manager.engine.EngineWrapper
import com.evrovan.teemo.translatepen.manager.engine.TRListener
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.room.TranslateDao
import com.evrovan.teemo.translatepen.room.clone
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import com.evrovan.upd.x1.media.Convert
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.util.ArrayDeque
import java.util.ArrayList
import kotlin.concurrent.thread

/**
 * Size in whole kilobytes, rounded down: 2047 bytes gives 1.
 */
fun File.ll():Int{
    return (this.length() / 1024).toInt()
}

class TranslateCore {
    companion object {
        @Volatile
        private var instance: TranslateCore? = null
        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): TranslateCore {
            if (instance == null) {
                instance = TranslateCore()
            }
            return instance!!
        }
    }

    /**
     * Playback state of the current record, posted as START, END or ERROR by the phone and pen
     * playback paths.
     */
    val status = MutableLiveData<ChatViewModel.PlayInfo>()
    /**
     * Must be set through setABWatcher before a pen session starts: abNotify and ABWorkerHelper
     * call it, and reading an unset lateinit throws.
     */
    lateinit var watcher: ABWatcher

    fun setABWatcher(watcherListener: ABWatcher) {
        watcher = watcherListener
    }

    internal val translateDao: TranslateDao by lazy {
        MyDatabase.getInstance(App.application!!).translateDao()
    }

    /**
     * Live recognition text keyed by record id; a final segment posts an empty value.
     */
    val partialResult = MutableLiveData<Result>()

    /**
     * Receivers of the events sent by magicListener, startAB and abNotify; addTranslateListener
     * ignores duplicates.
     */
    internal val translateListeners = ArrayList<TranslateListener>()

    /**
     * Text chunks waiting for translation. The head is the chunk in flight, and consecutive chunks
     * with the same remoteId belong to one record.
     */
    internal val translateQueue = ArrayDeque<Translate>()

    /**
     * Chunks waiting for synthesis. The head is the chunk in flight, and chunks with the same
     * remoteId are merged into one audio file.
     */
    internal val ttsQueue = ArrayDeque<Translate>()

    var mTranslateFileSource: TranslateFileSource?= null

    /**
     * The engine's only listener, so every recognition, translation and synthesis result lands
     * here and moves the record along currentTranslates, translateQueue, ttsQueue and then
     * saveTTS.
     */
    private val magicListener = object : TRListener("AB-recognize") {
        // Holds the record last taken off currentTranslates; result gathers its final recognition
        // segments until recognition ends or fails.
        private var translate: Translate? = null
        private var result = ""
        // Works only on the head of currentTranslates and does nothing when that is empty. Final
        // segments are appended and saved, so "hello" then " world" store "hello world"; partial
        // segments are only posted.
        override fun onAsrResultCb(p0: String?, isEnd: Boolean) {
            super.onAsrResultCb(p0, isEnd)
            currentTranslates.peek()?.let {
                if (isEnd) {
                    partialResult.postValue(Result(key = it.id, value = ""))
                    result += p0
                    it.from = result
                    translateDao.update(it)
                } else {
                    partialResult.postValue(Result(key = it.id, value = p0))
                }

                // Listeners receive a copy, not the queued record.
                val t = it.clone()
                translateListeners.doList {
                    for (listener in it) {
                        listener.onRecognize(t)
                    }
                }
            }
        }

        // Drops the head record from memory and from the database, and frees the engine so
        // checkWork can start queued file work.
        override fun onAsrError(p0: String?) {
            super.onAsrError(p0)
            w("error:$p0")
            result = ""
            engine?.isWorking = false
            for (listener in translateListeners) {
                listener.onError(p0)
            }
            translate = currentTranslates.poll()
            checkWork()

            translate?.let {
                translateDao.remove(it)
            }
        }

        // Recognition of the head record is complete. With no text, the record is deleted and the
        // engine freed. Otherwise its text is split and queued, and translation starts while
        // isWorking stays set.
        override fun onDealedDataPkgId(p0: Long) {
            super.onDealedDataPkgId(p0)
            e("TranslateCore.onEnd currentTranslate=${currentTranslates.peek()}")
            translate = currentTranslates.poll()

            if (TextUtils.isEmpty(translate?.from)) {
                //未识别到任何内容
                translate?.let { translateDao.remove(it) }
                engine?.isWorking = false
                checkWork()
            } else {
                translate?.let {
                    val list = TTSTextSplit.getLanguageTextTransResultContent(it)

                    for (translate in list) {
                        translateQueue.add(translate)
                    }

                    val t = translateQueue.peek()
                    d("TranslateCore.onDealedDataPkgId translateQueue.size=${translateQueue.size}")
                    t?.let {
                        translate(it, this)
                    }
                    result = ""
                }
            }
        }

        // Pops the finished chunk and appends its result to the stored row, which is re-read by
        // user and remoteId. For example, with chunks A and B of one record, B is requested after
        // A finishes. After B the record is done: an empty stored translation frees the engine,
        // and otherwise its synthesis chunks are queued and started. onTranslateEnd fires once per
        // record, after its last chunk.
        override fun onTranslationResultCb(isFinal: Boolean, src: String?, result: String?, sentenceId: Int) {
            super.onTranslationResultCb(isFinal, src, result, sentenceId)
            e("TranslateCore.onTranslateResult ${translate?.id}, result=$result")
            val t = translateQueue.poll()
            val next = translateQueue.peek()
            val tt = translateDao.getTranslate(App.app?.userId_2, t.remoteId)
            tt.to += result
            translateDao.update(tt)

            if (next != null && next.remoteId == t.remoteId) {
                d("TranslateCore.onTranslateResult translate.size=${translateQueue.size}")
                translate(next, this)
            } else {
                if (tt.to.length == 0) {
                    engine?.isWorking = false
                    checkWork()
                } else {
                    val list = TTSTextSplit.getTTSTextResultContent(tt)
                    for (translate in list) {
                        d("translate to=${translate.to}")
                        if (translate.to.length > 0) ttsQueue.add(translate)
                    }
                    val tts = ttsQueue.peek()
                    d("TranslateCore.onTranslateResult ttsQueue.size=${ttsQueue.size}")
                    tts?.let {
                        tts(it)
                    }
                }
                translateListeners.doList {
                    for (listener in it) {
                        listener.onTranslateEnd(tt)
                    }
                }
            }
        }

        // Drops the failed chunk and every following chunk of the same record; text already
        // appended stays in the row, and no synthesis follows.
        override fun onTranslationErrorCb(p0: String?) {
            super.onTranslationErrorCb(p0)
            e("onTranslationErrorCb ${translate?.id}")
            val t = translateQueue.poll()
            while (t != null && translateQueue.peek()?.remoteId == t.remoteId) {
                translateQueue.poll()
            }
            engine?.isWorking = false
            checkWork()
        }

        // Builds one audio file per record from its chunks. The first result becomes
        // "<remoteId>_temp" in the TTS folder: a .wav is converted with convertPcm and an .amr is
        // renamed. Later results are merged into it. After the last chunk, the temp file is
        // renamed to that chunk's path and saved.
        override fun onTTSSucc(path: String?, p1: Boolean) {
            super.onTTSSucc(path, p1)
            val t = ttsQueue.poll()
            val next = ttsQueue.peek()
            e("TranslateCore.onTTSSucc ${t?.id}")
            val tt = translateDao.getTranslate(App.app?.userId_2, t.remoteId)

            // An empty path ends this record at once with no audio: saveTTS stores "" and skips
            // playback.
            if (TextUtils.isEmpty(path)) {
                saveTTS(tt, "")
                return
            }
            val ttsFile = File(FileCenter.getTtsFolder(), "${tt.remoteId}_temp")

            if (ttsFile.exists()) {
                val curFile = File(path)
                // ".wav" gives "wav", any path ending in "amr" gives "amr", and anything else
                // gives "".
                val ext = if (path?.endsWith(".wav") == true) {
                    "wav"
                } else if (path?.endsWith("amr") == true) {
                    "amr"
                } else {
                    ""
                }
                TTSTextSplit.mergeFile(curFile, ttsFile, ext)
                curFile.delete()
            } else {
                if (path?.endsWith(".wav") == true) {
                    val file = File(path)
                    file.convertPcm(ttsFile)
                    file.delete()
                } else if (path?.endsWith(".amr") == true) {
                    val file = File(path)
                    file.renameTo(ttsFile)
                }
            }

            if (next != null && next.remoteId == t.remoteId) {
                d("TranslateCore.onTranslateResult ttsQueue.size=${ttsQueue.size}")
                tts(next)
            } else {
                val file = File("$path")
                if (ttsFile.exists()) {
                    ttsFile.renameTo(file)
                }
                // A .wav result is converted to an .amr beside it at 16000. On success the .wav is
                // deleted and the .amr saved; on failure the .wav path is saved.
                if (file.path.endsWith("wav")) {
                    val parent = file.parent
                    val name = file.name
                    val amrName = "${name.removeSuffix(".wav")}.amr"
                    val amrFile = File(parent, amrName)
                    Convert.pcmConvertAmr(
                        file,
                        amrFile,
                        16000,
                        object : Convert.ConvertListener {
                            override fun onError(e: Exception?) {
                                saveTTS(tt, "$file")
                            }

                            override fun onComplete() {
                                file.delete()
                                saveTTS(tt, "$amrFile")
                            }
                        }
                    )
                } else {
                    saveTTS(tt, "$file")
                }
            }
        }

        // Final step for a record: frees the engine, pads an .amr, stores the path, sends the
        // analytics ping and onTTSEnd, starts playback for a non-empty path, then calls checkWork
        // for any queued file work.
        fun saveTTS(tt:Translate,path:String){
            engine?.isWorking = false
            if (path.endsWith(".amr")) {
                checkAmrComplete(path)
            }
            tt.tts = "$path"
            translateDao.update(tt)
            APIManager.getInstance().sendPing(
                Page.tr_translate_dialog.name,
                Tag.action_created_dialog.name,
                Op.auto.name
            )
            translateListeners.doList {
                for (listener in it) {
                    listener.onTTSEnd(tt)
                }
            }
            if (path.isNotEmpty()) {
                startPlay(tt)
            }
            checkWork()
        }
        //保证amr数据包大小是21的倍数
        private fun checkAmrComplete(path: String) {
             // For a 100-byte file, (100 - 6) % 21 = 10, so 11 zero bytes are appended. That gives
             // 111 bytes, and the 105 after the first six are 5 × 21.
             val file = RandomAccessFile(path, "rw")
            val fileLen = file.length()
            val remaining = (fileLen - 6) % 21
            if (remaining != 0L) {
                file.seek(fileLen)
                val b=ByteArray((21 - remaining).toInt())
                file.write(b)
            }
            file.close()
        }

        // A failed chunk is skipped. The record keeps going if more of its chunks are queued, and
        // otherwise the chunks gathered in its temp file are dropped and the engine is freed.
        override fun onTTSFailed(p0: String?, p1: String?) {
            super.onTTSFailed(p0, p1)
            e("onTTSFailed ${translate?.id}")
            val t = ttsQueue.poll()
            val next = ttsQueue.peek()
            if (next != null && next.remoteId == t.remoteId) {
                tts(next)
            } else {
                t?.let { File(FileCenter.getTtsFolder(), "${it.remoteId}_temp").delete() }
                engine?.isWorking = false
                checkWork()
            }
        }
    }

    /**
     * Created once with magicListener. Its isWorking flag is the single busy marker shared by live
     * AB sessions, file works and synthesis.
     */
    internal var engine: EngineWrapper = EngineFactory.forShort(App.application!!, magicListener)

    val shortEngine: EngineWrapper get() = engine

    val fileWorks = ArrayDeque<FileWork>()

    /**
     * Runs under this object's lock so addFileWorks and the callbacks cannot race on fileWorks. It
     * starts at most one work, and only while the engine is idle, after telling the previous
     * TranslateFileSource to stop. The new source calls checkWork itself only when its file is
     * missing; otherwise the magicListener chain does.
     */
    fun checkWork() {
        synchronized(this) {
            d("check work " + fileWorks.size + ", engine.isWorking " + engine?.isWorking)
            if (fileWorks.size > 0 && !engine.isWorking) {
                val work = fileWorks.poll()
                engine.setLanguageDirection(work.translate.fromLanguage, work.translate.toLanguage)
                val lastTranslateTask = mTranslateFileSource
                if(lastTranslateTask != null){
                    lastTranslateTask.running = false
                }
                val fileSource = TranslateFileSource(engine, work.file) {
                        checkWork()
                    }
                fileSource.start()
                mTranslateFileSource = fileSource
            }
        }
    }

    /**
     * Only queues the work; the caller or a later engine release must call checkWork to start it.
     */
    fun addFileWorks(task: FileWork){
        synchronized(this){
            fileWorks.add(task)
        }
    }

    /**
     * Entry for translating a stored record: splits it, queues the chunks and requests the queue
     * head without checking isWorking.
     */
    fun translate(translate: Translate) {
        val list = TTSTextSplit.getLanguageTextTransResultContent(translate)
        for (item in list) {
            translateQueue.add(item)
        }
        val next = translateQueue.peek()
        if (next != null) {
            this.translate(next, magicListener)
        }
    }

    /**
     * Sets the direction before every request, since the same engine serves records with different
     * directions.
     */
    internal fun translate(translate: Translate, listener: TRListener) {
        e("TranslateCore.start Translate ${translate.remoteId}, ${translate.from}")
        engine?.setLanguageDirection(translate.fromLanguage, translate.toLanguage)
        engine?.translate(
            translate.from,
            listener
        )
    }

    /**
     * Ignored while any chunk of the same record is queued, or when the translation is empty.
     * Otherwise it queues the non-empty chunks and requests the queue head.
     */
    fun addTTS(translate: Translate) {
        d("addTTS translate=$translate")
        val f = ttsQueue.find {
            it.remoteId == translate.remoteId
        }
        if (f != null) {
            d("addTTS ttsQueue already contain ${translate.remoteId}")
            return
        }
        if (translate.to.length > 0) {
            val list = TTSTextSplit.getTTSTextResultContent(translate)

            for (translate in list) {
                d("translate to=${translate.to}")
                if (translate.to.length > 0) ttsQueue.add(translate)
            }
            val tts = ttsQueue.peek()
            d("TranslateCore.addTTS ttsQueue.size=${ttsQueue.size}")
            tts?.let {
                tts(it)
            }
        }
    }

    /**
     * A target of en_US or zh_CN asks the engine for "amr" output, and other languages use its
     * default. The result arrives in onTTSSucc or onTTSFailed.
     */
    fun tts(translate: Translate) {
        e("TranslateCore.start tts ${translate.remoteId}, ${translate.to}")
        val file = FileCenter.getTTS("translate_${translate.remoteId}")
        engine?.setLanguageDirection(translate.fromLanguage, translate.toLanguage)
        if (translate.toLanguage == LanguageConstant.en_US || translate.toLanguage == LanguageConstant.zh_CN) {
            engine?.tts(translate.to, file, magicListener, "amr")
        } else {
            engine?.tts(translate.to, file, magicListener)
        }
    }

    fun getTranslateListener(): List<TranslateListener> = translateListeners

    fun addTranslateListener(listener: TranslateListener) {
        if (!translateListeners.contains(listener)) translateListeners.add(listener)
    }

    fun removeTranslateListener(listener: TranslateListener) {
        translateListeners.remove(listener)
    }

    /**
     * A missing file is synthesized again via addTTS on the TranslateCore held by TeemoService,
     * whose saveTTS calls startPlay again. An existing file either plays on the phone with audio
     * focus and status posts, or goes to the pen: status START, then playAmr, after which the pen
     * pulls data through onAmrDataReq.
     */
    fun startPlay(t: Translate) {
        if (!File(t.tts).exists()) {
            TeemoService.getInstance().translateCore.addTTS(t)
        } else {
            d("startPlay $t")
            currentPlayTranslate = t
            if (checkPlayOnPhone(t.tts)) {
                playMp3(t.tts, {
                    requestAudioFocus()
                    status.postValue(ChatViewModel.PlayInfo(t, ChatViewModel.PlayerStatus.START))
                }, {
                    abandonFocus()
                    status.postValue(ChatViewModel.PlayInfo(t, ChatViewModel.PlayerStatus.END))
                }, {
                    abandonFocus()
                    status.postValue(ChatViewModel.PlayInfo(t, ChatViewModel.PlayerStatus.ERROR))
                })
            } else {
                if (t.tts.endsWith(".amr")) {
                    status.postValue(
                        ChatViewModel.PlayInfo(
                            t,
                            ChatViewModel.PlayerStatus.START
                        )
                    )
                    playAmr(t.remoteId, t.tts)
                }
            }
        }
    }

    /**
     * Plays on the phone when the pen is not connected, the service is recording, the file is not
     * .amr, or the pen model is "c1"; so only .amr files reach the pen.
     */
    private fun checkPlayOnPhone(path: String): Boolean {
        return (stickManager.blueManager.btState != State.STATE_CONNECTED ||
                TeemoService.getInstance().getState() == TeemoService.STATE_RECORD ||
                !path.endsWith(".amr") ||
                UserManager.getInstance().getPenModel().equals("c1"))
    }

    /**
     * The phone player in use, or null when there is none; each playMp3 call with callbacks
     * replaces it.
     */
    var currentMediaPlayer: MediaPlayer? = null
    /**
     * The record being played; pen requests for any other uid are refused.
     */
    var currentPlayTranslate: Translate? = null
    var endListener: (() -> Unit)? = null

    private val focusChangeListener = object : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
            d("onAudioFocusChange " + transFocusChangeToString(focusChange))
            // Only a permanent loss ends playback; transient losses are only logged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonFocus()
                //如果被焦点抢夺，结束播放恢复状态
                val value = status.value
                if(value?.status == ChatViewModel.PlayerStatus.START){
                    stopPlay(value?.translate, false)
                }
            }
        }
    }

    private fun requestAudioFocus(): Boolean {
        val audioManager =  App.app!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.requestAudioFocus(
            focusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun abandonFocus(): Boolean {
        val audioManager =  App.app!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.abandonAudioFocus(focusChangeListener) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * With a null record, only currentPlayTranslate is cleared. Pen playback is stopped with
     * fromUser true, which also tells the pen to stop.
     */
    fun stopPlay(translate: Translate?,isPhone: Boolean = false) {
        d("@@@@Amr stopPlay ${translate?.remoteId}");
        translate?.let {
            if ( isPhone || checkPlayOnPhone(translate.tts)) {
                stopMp3()
            } else {
                stopAmrUpload(translate.remoteId,true)
            }
            status.postValue(ChatViewModel.PlayInfo(it, ChatViewModel.PlayerStatus.END))
        }
        currentPlayTranslate = null
    }

    private fun transFocusChangeToString(focusChange: Int): String {
        return when(focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
            AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> "AUDIOFOCUS_GAIN_TRANSIENT"
            AudioManager.AUDIOFOCUS_NONE -> "AUDIOFOCUS_NONE"
            else -> ""
        }
    }

    /**
     * Read once at construction; side A translates from ALanguage into BLanguage, and side B the
     * reverse.
     */
    var ALanguage = UserManager.getInstance().translaterSource
    var BLanguage = UserManager.getInstance().translaterDest

    private fun checkLanguage() {
        // If either code has no description, both are reset to zh_CN to en_US and saved to
        // UserManager.
        if (LanguageConstant.codeDesc(ALanguage).length == 0 || LanguageConstant.codeDesc(BLanguage).length == 0) {
            ALanguage = LanguageConstant.zh_CN
            BLanguage = LanguageConstant.en_US
            UserManager.getInstance().saveTranslaterSource(ALanguage)
            UserManager.getInstance().saveTranslaterDest(BLanguage)
        }
    }

    /**
     * Records from the phone microphone and is ignored while the engine is busy. The audio
     * callbacks start the engine, feed each chunk with a rising index, and at the end feed -1 with
     * 40 zero shorts before stopping. A new record goes onto currentTranslates so the recognition
     * callbacks land on it.
     */
    fun startAB(isA: Boolean) {
        if (engine.isWorking) {
            return
        }
        checkLanguage()

        // Seconds since the epoch, so two sessions started within the same second share an id.
        val sessionId = (System.currentTimeMillis() / 1000).toInt()
        e("startAB isA=${isA} sessionId=${sessionId}")

        // Captures 16 kHz mono 16-bit audio with a buffer of at least 8192 bytes.
        source = AudioSource(
            16000,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            Math.max(
                8192,
                AudioRecord.getMinBufferSize(
                    16000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
                )
            )
        )

        var index = 0
        source?.start({
            e("onStart------")
            engine?.start()
        }, {
            engine?.feed(index, it)
            index++
        }, {
            e("onEnd------")
            engine?.feed(-1, ShortArray(40) { 0 })
            engine?.stop()
        })
        val from: String
        val to: String
        if (isA) {
            from = ALanguage
            to = BLanguage
            engine.setLanguageDirection(from, to)
        } else {
            from = BLanguage
            to = ALanguage
            engine.setLanguageDirection(from, to)
        }

        var t = Translate(
            StickManager.getDeviceID(),
            sessionId,
            0,
            System.currentTimeMillis(),
            "",
            "",
            from,
            to,
            if (isA) 1 else 0,
            ""
        )
        currentTranslates.add(t)
        // The insert runs on a separate thread and is not awaited, so listeners may see the record
        // before its row exists.
        thread {
            translateDao.addNew(t)
        }
        val copy = t.clone()
        translateListeners.doList {
            for (listener in it) {
                listener.onNewStart(copy)
            }
        }

        for (listener in translateListeners) {
            listener.onABStart(t)
        }
    }

    /**
     * Records awaiting recognition, oldest first; the recognition callbacks work on the head, so
     * sessions are recognized in start order.
     */
    val currentTranslates = ArrayDeque<Translate>()

    private var source: AudioSource? = null

    fun stopAB() {
        for (listener in translateListeners) {
            listener.onABStop()
        }
        source?.stop()
    }

    /**
     * Handles a pen session. An idle engine gets the direction now and receives the audio live,
     * with file null. A busy engine gets nothing, and the audio is saved to the FileCenter.getAvc2
     * file for later. The record is created either way.
     */
    private val abNotify = object : StickManager.ABNotify {
        override fun onNewStart(isA: Boolean, sessionId: Int, fileId: Int): WorkerListener {
            val from: String
            val to: String
            if (isA) {
                from = ALanguage
                to = BLanguage
            } else {
                from = BLanguage
                to = ALanguage
            }

            val isWorking = engine.isWorking
            e("TranslateCore.onNewStart = $isA" + " isWorking:$isWorking")
            val file: File? = if (!isWorking) {
                engine.setLanguageDirection(from, to)
                null
            } else {
                FileCenter.getAvc2(App.app!!.userId_2, sessionId, 1)
            }
            val translate = Translate(
                StickManager.getDeviceID(),
                sessionId,
                0,
                System.currentTimeMillis(),
                "",
                "",
                from,
                to,
                if (isA) 1 else 0,
                ""
            )
            d("add translate ${translate.id}")
            watcher.onStart(translate)
            currentTranslates.add(translate)
            thread {
                translateDao.addNew(translate)
            }
            val copy = translate.clone()
            translateListeners.doList {
                for (listener in it) {
                    listener.onNewStart(copy)
                }
            }
            // On end, a saved file becomes a FileWork, a missing file drops the record, and a live
            // session only calls checkWork. On empty, the record is dropped in every mode.
            return ABWorkerHelper(translate, engine, watcher, isWorking, file, {
                if (file != null && file.exists()) {
                    w("file exist")
                    //add work
                    addFileWorks(FileWork(translate, file))
                } else if (file != null && !file.exists()) {
                    w("file not exist")
                    currentTranslates.remove(translate)
                    translateDao.remove(translate)
                }
                checkWork()
            }, {
                currentTranslates.remove(translate)
                translateDao.remove(translate)
                checkWork()
            })
        }
    }

    /**
     * Taken from TeemoService when this object is built.
     */
    val stickManager: StickManager = TeemoService.getInstance().stickManager

    /**
     * Must run before pen sessions or pen playback requests reach this object; it registers
     * abNotify and amrPlayerListener.
     */
    fun init() {
        stickManager?.setABNotify(abNotify)

        setAmrPlayerListener(amrPlayerListener)
    }

    /**
     * With a missing or empty path nothing happens and no callback runs. Otherwise a new thread
     * releases the previous player, then prepares and starts a new one. start runs after the
     * player starts, end runs on completion and error on failure, and the player is released in
     * each case.
     */
    fun playMp3(path: String, start: () -> Unit, end: () -> Unit, error: () -> Unit) {
        d("path = $path")
        if (fileExist(path)) {
            thread {
                currentMediaPlayer?.reset()
                currentMediaPlayer?.release()
                try {
                    val player = MediaPlayer()
                    currentMediaPlayer = player
                    player.setDataSource(path)
                    player.prepare()
                    player.start()
                    start?.invoke()
                    player.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                            this@TranslateCore.d("onError($what,$extra) $path")
                            error?.invoke()
                            mp?.release()
                            currentMediaPlayer = null
                            // Returning true keeps MediaPlayer from also calling the completion listener.
                            return true
                        }
                    })
                    player.setOnCompletionListener {
                        d("onCompletion $path")
                        it.release()
                        currentMediaPlayer = null
                        end?.invoke()
                    }
                } catch (e: Exception) {
                    Logu.e(e)
                    error?.invoke()
                    currentMediaPlayer?.release()
                    currentMediaPlayer = null
                }
            }
        }
    }

    private fun fileExist(path: String) = !TextUtils.isEmpty(path) && File(path).exists()

    /**
     * Fire-and-forget playback: the player is not kept in currentMediaPlayer, so stopMp3 cannot
     * stop it.
     */
    fun playMp3(path: String) {
        if (fileExist(path)) {
            thread {
                val player = MediaPlayer()
                try {
                    player.apply {
                        setDataSource(path)
                        prepare()
                        start()
                        setOnCompletionListener {
                            it.release()
                        }
                    }
                } catch (e: Exception) {
                    Logu.e(e)
                    player.release()
                }
            }
        }
    }

    fun stopMp3() {
        currentMediaPlayer?.reset()
        currentMediaPlayer?.release()
        currentMediaPlayer = null
    }

    fun setAmrPlayerListener(mListener:AmrPlayerListener){
        stickManager.setAmrPlayerListener(mListener)
    }

    private var uploadAmrThread: UploadAmrThread?=null

    /**
     * Answers pen requests. A data request for the uid being played is served from its file; for
     * another uid, any upload for that uid is cancelled and the pen told to stop. A stop notice
     * for the current uid halts the upload without sending a stop back, and posts END.
     */
    private val amrPlayerListener = object : AmrPlayerListener{
        override fun onAmrDataReq(uid: Int, start: Int, end: Int) {
            d("onAmrDataReq uid=${uid}, cur=${currentPlayTranslate?.remoteId}")
            currentPlayTranslate?.let {
                if (it.remoteId == uid) {
                    sendAmrData(uid,it.tts,start,end)
                }else{
                    stopAmrUpload(uid)
                }
            }
        }

        override fun onAmrStop(uid: Int) {
            d("onAmrStop uid=${uid} cur=${currentPlayTranslate?.remoteId}")
            currentPlayTranslate?.let {
                if (it.remoteId == uid) {
                    stopAmrUpload(uid,false)
                    status.postValue(ChatViewModel.PlayInfo(it, ChatViewModel.PlayerStatus.END))
                }
            }
        }
    }

    /**
     * Cancels any upload and clears pen data, then asks the pen to play uid with a length of whole
     * 21-byte units after the first 6 bytes: a 100-byte file gives 84.
     */
    fun playAmr(uid: Int,path: String){
        d("playAmr uid=${uid}, path=${path}")
        uploadAmrThread?.cancel()
        stickManager.clearAmrData()
        thread {
            val fileLen = File(path).length() - 6
            val remaining = fileLen % 21
            stickManager.amrPlayRequest(uid,(fileLen - remaining).toInt(), 21)
        }
    }

    /**
     * Truncates the file to its first 6 bytes plus whole 21-byte units by copying to path +
     * ".temp" and renaming that over the original, so 100 bytes keep 90.
     */
    private fun checkArmFrame(path: String) {
        val infile = File(path)
        val fileLen = infile.length()
        val remaining = (fileLen - 6) % 21
        if (remaining != 0L) {
            var isf: FileInputStream?=null
            var osf: FileOutputStream?=null
            val needLen = fileLen - remaining
            val outPath = path+".temp"
            try {
                isf = FileInputStream(path)
                osf = FileOutputStream(outPath)
                var buffer = ByteArray(1024)
                var readLen: Int
                var total = 0;
                do {
                    readLen = isf.read(buffer)
                    val remindLen = needLen - total
                    if(remindLen < readLen)readLen = remindLen.toInt()
                    if (readLen > 0) {
                        osf.write(buffer, 0, readLen)
                        total += readLen
                    }
                } while (readLen > 0)
            } catch (e: Exception) {
                Logu.e(e)
            } finally {
                isf?.close()
                osf?.close()
            }
            val outfile = File(outPath)
            outfile.renameTo(infile)
        }
    }


    /**
     * Pacing monitor for UploadAmrThread; cancel notifies it so the 100 ms gap ends early.
     */
    private val uploadLock = Object()

    /**
     * Cancels the running upload only if it serves this uid; fromUser also sends amrPlayStop to
     * the pen.
     */
    fun stopAmrUpload(uid: Int,fromUser: Boolean = true) {
        d("@@@@Amr stopAmrUpload uid=${uid}, uploadAmrThread?.uid=${uploadAmrThread?.uid} fromUser=${fromUser}")
        uploadAmrThread?.let {
            if(it.uid == uid){
                it.cancel()
                stickManager.clearAmrData()
            }
        }
        if (fromUser) {
            stickManager.amrPlayStop(uid)
        }
    }

    /**
     * Always replaces the running upload. When end ≤ start the pen is told to stop, and the new
     * thread sends nothing because its first read is clipped to end - start.
     */
    fun sendAmrData(uid: Int,path: String,start: Int,end: Int){
        uploadAmrThread?.cancel()
        stickManager.clearAmrData()
        if(end <= start){
            stopAmrUpload(uid,true)
        }

        uploadAmrThread = UploadAmrThread(uid,path,start,end)
        uploadAmrThread!!.start()
    }

    fun closeSession() {

    }


    /**
     * Handles one pen session. isWorking, captured at creation, picks the mode: when busy, raw
     * bytes are appended to file; when idle, each chunk is decoded to PCM and fed to the engine
     * live. id counts chunks, and zero chunks at onEnd mean no speech.
     */
    class ABWorkerHelper(
        val translate: Translate,
        val engine: EngineWrapper,
        val watcher: ABWatcher,
        val isWorking: Boolean,
        val file: File?,
        private val end: () -> Unit,
        private val empty: () -> Unit
    ) : WorkerListener {

        var fos: FileOutputStream? = null
        override fun onStart(startIndex: Int) {
            d("ABWorkerHelper.onStart $isWorking")
            if (isWorking) {
                fos = FileOutputStream(file, true)
            } else {
                mLorvevelJni = AvcJniWapper.getWrapper()
                engine.start()
            }
        }

        var id: Int = 0

        override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) {
            if (isWorking) {
                fos?.write(buffer, 0, length)
                id++
            } else {
                val pcm = mLorvevelJni?.avcDecodeToPcm(buffer, length)
                if (pcm != null) {
                    val shortArray = ByteArrayUtil.toShortArray2(pcm)
                    engine.feed(id, shortArray)
                    id++
                } else {
                    e("pcm is NULL !!!!")
                }
            }
        }

        var mLorvevelJni: AvcJniWapper? = null

        override fun onEnd(sync: SyncStatus, lastIndex: Int) {
            d("ABWorkerHelper.onEnd $isWorking")
            watcher.onEnd(translate)
            if (isWorking) {
                try {
                    fos?.flush()
                    fos?.close()
                } catch (e: Exception) {
                    Logu.e(e)
                }
                if (id != 0) {
                    //存在有效语音
                    end?.invoke()
                } else {
                    empty?.invoke()
                }
            } else {
                // In live mode with data, the final feed is marked by a negative id and 20 zero
                // shorts, and the engine's callbacks continue the chain. With no data, the engine
                // is freed here and empty runs.
                if (id != 0) {
                    engine.feed(-id, ShortArray(20) { 0 })
                    engine.stop()
                } else {
                    engine.stop()
                    engine.isWorking = false
                    empty?.invoke()
                }
            }
        }
    }

    /**
     * Sends bytes start to end of the file, counted after its first 6 bytes, to the pen. It reads
     * blocks of up to 2100 bytes, splits each with constructPkg and waits 100 ms between blocks.
     * It stops at end of file, at end, or on cancel; start 0 and end 4200 give two blocks of 25
     * packages.
     */
    inner class UploadAmrThread(val uid:Int,val path: String,val start: Int,val end: Int): Thread("UploadAmrThread") {
        private var threadRun = true
        val PACKSIZE = 84
        override fun run() {
            super.run()
            var isf: RandomAccessFile? = null
            val file = File(path)
            val fileLen = file.length() - 6
            val remaining = fileLen % 21
            try {
                isf = RandomAccessFile(path, "r")
                isf.seek((6+start).toLong())
                var buffer = ByteArray(2100)
                var read: Int
                var offsetStart =start.toLong()
                do {
                    read =isf.read(buffer)
                    val endIndex = end - offsetStart
                    // Clips the last block so nothing past end is sent.
                    if(endIndex < read) read = endIndex.toInt()
                    d("@@@Amr len = ${read},  end = $end , offsetStart=$offsetStart")
                    if(read > 0){
                        stickManager.uploadAmrData(constructPkg(buffer, read,offsetStart))
                        offsetStart += read.toLong()
                    }
                    synchronized(uploadLock){
                        //两包之间等待 100ms，cancel 时可提前唤醒
                        uploadLock.wait(100)
                    }
                } while (read != -1 && offsetStart < end && threadRun)
            } catch (e: Exception) {
                Logu.e(e)
                e.printStackTrace()
            } finally {
                isf?.close()
            }
        }

        fun cancel(){
            threadRun = false
            synchronized(uploadLock){
                uploadLock.notifyAll()
            }
        }

        /**
         * Splits a block into packages of up to PACKSIZE bytes, each with its file offset. For
         * example, 200 bytes from offset 0 give lengths 84, 84 and 32 at offsets 0, 84 and 168.
         * Every package array is 84 bytes long, so the last one has zeros past its length.
         */
        private fun constructPkg(buffer: ByteArray, bufferSize: Int,offsetStart :Long): java.util.ArrayList<StickManager.AmrPackage> {
            val pkgs = java.util.ArrayList<StickManager.AmrPackage>()
            var offset = offsetStart
            var len = PACKSIZE
            var i = 0
            while (i < bufferSize) {
                if ((bufferSize - i) < PACKSIZE) {
                    len = bufferSize - i
                }
                val pkg = ByteArray(PACKSIZE)
                System.arraycopy(buffer, i, pkg, 0, len)
                val amrPkg = StickManager.AmrPackage(offset, len, pkg)
                pkgs.add(amrPkg)
                offset += len
                i += len
            }
            return pkgs
        }

    }

}
