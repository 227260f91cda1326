/*
 * A detail-screen ViewModel for one recorded session. It loads the session's audio chunks and
 * sentences from the Room DAOs, builds a waveform and reading paragraphs, and plays the chunks
 * back to back as one timeline through a single MediaPlayer. init must run first, because it sets
 * the lateinit session and curAudioInfo that playback, seek, save and share read. Its background
 * thread posts results through LiveData. Player calls are queued on playerThread, and a scheduled
 * timer publishes the global position in milliseconds across chunk boundaries. share merges the
 * chunk mp3s into one file, and onCleared deletes that file.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.evrovan.teemo.k.util.appendFile
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.k.util.toast
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareInfo
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.RetransmissionTask
import com.evrovan.teemo.translatepen.manager.ShareWay
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.SyncListener
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RetransmissionDao
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.room.SessionType

import java.io.File
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import org.json.JSONArray
import org.json.JSONObject

class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Guards against a second concurrent load; init clears it again once loading finishes, so a
     * later init call reloads everything.
     */
    var isInit: Boolean = false
    lateinit var session: Session

    var sentences: MutableLiveData<List<Paragraph>> = MutableLiveData()
    val loading = MutableLiveData<String?>()
    val curPosition = MutableLiveData<Int>()
    var session_title: MutableLiveData<String?> = MutableLiveData()
    var playing: MutableLiveData<Boolean?> = MutableLiveData<Boolean?>().apply { value = false }
    val onCompletion = MutableLiveData<Boolean?>()
    val needRetransmission: MutableLiveData<Boolean?> = MutableLiveData()
    val retryState: MutableLiveData<TeemoService.RetransmissionBean> = TeemoService.retransmissionProgress

    /**
     * One entry per chunk whose mp3 has a positive measured duration, sorted by fileId after
     * loading; the order defines the playback timeline.
     */
    val infos = ArrayList<AudioInfo>()
    /**
     * Sum of the durations in infos, rebuilt by init; seek compares progress against the same
     * cumulative sums.
     */
    var length = 0 //in millis
    /**
     * When true, a completed seek resumes playback; when false, seeking only moves the position.
     */
    var seekPlay: Boolean = true
    /**
     * Reassigned on playerThread whenever the player switches chunk; the timer and seek locate it
     * with infos.indexOf.
     */
    lateinit var curAudioInfo: AudioInfo
    private var timer: ScheduledExecutorService? = null


    /**
     * Produces filler waveform bytes; nextInt(0x7F) has an exclusive upper bound, so every byte is
     * in 0..126.
     */
    fun randomByteArray(len: Int): ByteArray {
        val ba =ByteArray(len)
        val random = Random()
        for (i in 0 until len) {
            ba[i] = random.nextInt(0x7F).toByte()
        }

        return ba
    }




    fun init(session: Session, callback: ( Int,ByteArray) -> Unit) {
        if (isInit) return
        isInit = true
        this.session = session
        d("DETAIL ${session}")
        loading.postValue("初始化")

        // Advances to the next chunk, wrapping around with modulo. With 3 chunks, finishing index
        // 2 gives (2+1)%3=0: chunk 0 is prepared but not started, and playback is reported
        // finished at session.duration.
        mediaPlayer.setOnCompletionListener {
            d("onComplete")
            stopTimer()

            playerThread.execute {
                val index = infos.indexOf(curAudioInfo)
                val newIndex = ((index + 1) % infos.size)
                curAudioInfo = infos[newIndex]
                mediaPlayer.reset()
                mediaPlayer.setDataSource(curAudioInfo.mp3.absolutePath)
                mediaPlayer.prepare()
                if (newIndex != 0) {
                    mediaPlayer.start()
                } else {
                    playing.postValue(false)
                    curPosition.postValue(session.duration)
                    onCompletion.postValue(true)
                }
            }
        }
        // The position timer is restarted each time the player reports prepared, including after a
        // chunk switch.
        mediaPlayer.setOnPreparedListener {
            d("Prepared")
            startTimer()
        }
        mediaPlayer.setOnTimedTextListener { _, text -> d("TimedText ${text}") }
        // Fires after seekTo completes, including seeks issued from seek() on playerThread.
        mediaPlayer.setOnSeekCompleteListener {
            if (seekPlay) {
                it.start()
                playing.postValue(true)
            }
        }


        TeemoService.getInstance().addSyncListener(syncListener)

        // All database and metadata work runs off the main thread, so results go out with
        // postValue.
        thread {
            val tasks = fileDao.getSyncedFiles(session.remoteId)
            val ids = arrayListOf<Int>()
            val recognizedTasks = arrayListOf<FileTask>()
            val wave = arrayListOf<Byte>()
            //Parse
            infos.clear()
            tasks.forEach {
                // Only tasks with recognizing == 0 contribute file ids, playable chunks, waveform
                // bytes and retransmission checks.
                if (it.recognizing == 0) {
                    ids.add(it.fileId)
                    recognizedTasks.add(it)
                    val file = FileCenter.getMp3(it.sessionId, it.fileId)
                    val duration = getLength(file)
                    // A zero duration stored in the database is filled from the measured file
                    // length; the task is only written back in the wave branches below.
                    if (it.duration == 0) {
                        it.duration = duration
                    }

                    // Files that are missing or unreadable measure 0 and are left out of playback,
                    // but still add waveform bytes based on the stored duration.
                    if (duration > 0) {
                        infos.add(AudioInfo(file, it.fileId, getLength(file)))
                    }

                    val ba = it.wave
                    // One waveform byte per whole second, for example 4500 ms gives 4 bytes.
                    val expect = it.duration / 1000

                    if (ba != null && ba.isNotEmpty()) {
                        // A short stored wave is padded with random bytes and persisted. For
                        // example, 2 stored bytes with expect 4 gets 2 random bytes appended. A
                        // longer wave is used unchanged.
                        if (ba!!.size < expect) {
                            val newBA = ByteArray(expect)
                            System.arraycopy(ba, 0, newBA, 0, ba!!.size)
                            System.arraycopy(randomByteArray(expect - ba!!.size), 0, newBA, ba!!.size, expect - ba!!.size)
                            it.wave = newBA
                            fileDao.save(it)
                            wave.addAll(newBA.asIterable())
                        } else {
                            wave.addAll(ba!!.asIterable())
                        }
                    } else {
                        // A missing or empty wave is fully generated and saved, so later loads
                        // reuse the same bytes.
                        val newBA = randomByteArray(expect)
                        it.wave = newBA
                        fileDao.save(it)
                        wave.addAll(newBA.asIterable())
                    }
                }

            }
            // Rebuilt on each load from recognized tasks that have at least one retransmission
            // record; the flag posted below follows whether any were found.
            totalRetransmissions.clear()
            recognizedTasks.forEach {

                val ret = retransmissionDao.getRetransmissions(it.sessionId, it.fileId)

                if (ret.isNotEmpty()) {
                    d("recognizedTask ${it} ${ret}")
                    totalRetransmissions.add(it)
                }
            }
            if (totalRetransmissions.isNotEmpty()) {
                needRetransmission.postValue(true)
            } else {
                needRetransmission.postValue(false)
            }

            //Sort
            if (infos.size > 1) {
                infos.sortBy {
                    it.fileId
                }
            }

            length = 0
            infos.forEach {
                d("Duration=${it.duration}; EL= ${it.fileId}")
                length += it.duration
            }
            // Invoked on the background thread with the total length in ms and the concatenated
            // waveform.
            callback(length, wave.toByteArray())

            if (infos.size > 0) {
                // The first chunk is prepared but not started; play() starts it. Audio attributes
                // are used on API 21+ and the legacy stream type below that.
                playerThread.execute {
                    curAudioInfo = infos[0]
                    mediaPlayer.reset()
                    mediaPlayer.setDataSource(curAudioInfo.mp3.absolutePath)
                    if (Build.VERSION.SDK_INT >= 21) {
                        val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                        mediaPlayer.setAudioAttributes(attributes!!)
                    } else {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    }
                    mediaPlayer.prepare()
                }
            }
            playing.postValue(false)


            // Sentence times are per file; the loop below shifts them onto the session timeline.
            val result = sentenceDao.getBySessionId(session.remoteId, ids.toIntArray())
            val hour = HashMap<Int, Int>()
            result.forEach { its ->
                var shiftt = 0
                // The shift sums durations in ms of every task with a smaller fileId, recognized
                // or not, and is then applied in whole seconds. Example: file 1 lasts 30000 ms and
                // file 2 lasts 45000 ms, so a file-3 sentence starting at 5 becomes 80.
                tasks.forEach {
                    if (it.fileId < its.fileId) {
                        shiftt += it.duration
                    }
                }
                // Stores the per-sentence shift in seconds so a paragraph can record it and save
                // can subtract it again.
                hour[its.id] = shiftt / 1000
                its.startAt = its.startAt + shiftt / 1000
                its.endAt = its.endAt + shiftt / 1000

            }
            val paragraphs = ArrayList<Paragraph>()
            // The sentinel endAt of -100 makes the gap check fail for the first sentence whenever
            // its startAt is above -97, so that sentence opens a new paragraph.
            var curParagraph = Paragraph(-100, -100)
            var curFileId = 0
            result.forEach { its ->
                d("for each ${its}")
                // Sentences of the introduce session each become their own paragraph, with no
                // shift recorded.
                if (its.sessionRemoteId == UserManager.getInstance().getIntroduceSessionId()) {
                    val para = Paragraph(its.startAt, its.endAt)
                    para.sentences.add(its)
                    para.content += its.content
                    para.size = para.content.length
                    paragraphs.add(para)
                    return@forEach;
                }

                if (session.type == SessionType.Shorthand) {
                    // A sentence joins the current paragraph when the gap is at most 3 seconds, it
                    // comes from the same file and the combined text is at most 100 characters.
                    // Example: a paragraph of 60 characters ending at 12, followed by 30
                    // characters starting at 14, merges; a further 80 characters would exceed 100
                    // and start a new paragraph.
                    if((its.startAt - curParagraph.endAt) <= 3 && its.fileId == curFileId && (its.content.length + curParagraph.size) <= 100) {
                        curParagraph.sentences.add(its)
                        curParagraph.content += its.content
                        curParagraph.endAt = its.endAt
                        curParagraph.size = curParagraph.content.length
                    } else {
                        curFileId = its.fileId
                        val para2 = Paragraph(its.startAt, its.endAt)
                        para2.shift = hour[its.id] ?: 0
                        para2.sentences.add(its)
                        para2.content += its.content
                        para2.size = para2.content.length
                        paragraphs.add(para2)
                        curParagraph = para2
                    }

                } else if (session.type == SessionType.Simultaneous) {
                    // Simultaneous sessions get one paragraph per sentence, carrying the foreign
                    // text. Sessions of other types produce no paragraphs here.
                    curFileId = its.fileId
                    val para = Paragraph(its.startAt, its.endAt)
                    para.shift = hour[its.id] ?: 0
                   para.sentences.add(its)
                    para.content += its.content
                    para.contentForeign += its.contentForeign
                    paragraphs.add(para)
                }
            }

            // Clearing loading and posting paragraphs are the last steps; observers see both only
            // after all sentences are processed.
            loading.postValue(null)
            sentences.postValue(paragraphs)
            isInit = false
        }
    }

    /**
     * Replaces every sentence of the paragraph with one combined sentence under the first
     * sentence's fileId. Subtracting shift converts session-timeline seconds back to file-relative
     * times.
     */
    fun save(paragraph: Paragraph) {
        loading.postValue("保存中")
        thread {
            paragraph.sentences.let {
                if (it.isNotEmpty()) {
                    val fileID = it.first().fileId
                    for (sens in it) {
                        sentenceDao.remove(sens)
                    }
                    val sens = Sentence(StickManager.getDeviceID(), session.remoteId, fileID, paragraph.startAt - paragraph.shift, paragraph.endAt - paragraph.shift, paragraph.content, "")
                    sentenceDao.addNew(sens)

                    loading.postValue(null)
                }
            }

        }
    }

    /**
     * 触发重传
     */
    fun retransmission(sessionId:Int){
        // Uses the list built during init, which stays empty until init's background work has run.
        RetransmissionTask.getInstance().retransmission(sessionId,totalRetransmissions);
    }

    /**
     * Persists the whole session object on a background thread and then hides the loading
     * indicator.
     */
    fun save_title(session: Session) {
        loading.postValue("保存中")
        thread {
            sessionDao.save(session)
            loading.postValue(null)
        }
    }

    /**
     * Playback runs on playerThread; start is skipped when the player is already playing, so
     * repeated taps are harmless.
     */
    fun play() {
        if (infos.size == 0) {
            App.app?.toast("没有找到音频文件")
            return
        }
        playerThread.execute {
            if (!mediaPlayer.isPlaying) {
                d("mediaPlayer.start()")
                mediaPlayer.start()
                onCompletion.postValue(false)
                playing.postValue(true)
            }
        }
    }

    fun pause() {
        playerThread.execute {
            if (mediaPlayer.isPlaying) {
                d("mediaPlayer.pause()")
                mediaPlayer.pause()
                playing.postValue(false)
            }
        }
    }

    /**
     * After release this MediaPlayer can't be used again; onCleared calls this.
     */
    fun stopPlay() {
        d("stopPlay")
        stopTimer()
        playerThread.execute {
            mediaPlayer.release()
        }
    }

    fun edit(paragraph: Paragraph, success: (File, String) -> Unit) {
        val audioFile = File("")
        val sentenceE = JSONObject()
        success(audioFile, sentenceE.toString())
    }

    /**
     * Passes the first sentence's chunk mp3 and the selection's mStart and mEnd unchanged.
     */
    fun sharePart(info: SelectionInfo, x: Paragraph, success: (File, Int, Int) -> Unit) {

        val sentence = x.sentences.first()
        val mp3 = FileCenter.getMp3(sentence.sessionRemoteId, sentence.fileId);
        val start = info.mStart
        val end = info.mEnd
        success(mp3, start, end)
    }

    /**
     * Session types map to the codes 1, 2 and 3 in the payload. The sentences array is stored as a
     * JSON string inside binding, and duration is in whole seconds.
     */
    fun share(type: ShareWay, success: (info: ShareInfo) -> Unit, fail: (msg: String) -> Unit) {
        loading.postValue("分享中")
        thread {
            val sessionType = when (session.type) {
                SessionType.Shorthand -> 1
                SessionType.Chat -> 2
                SessionType.Simultaneous -> 3
            }
            // merge writes the combined audio to this path before the existence check, so a failed
            // merge leads to the fail callback.
            var mp3 = FileCenter.getCompleteSession(session.remoteId)

            val sen = merge(mp3)
            if (!mp3.exists()) {
                loading.postValue(null)
                fail("分享失败")
                return@thread
            }
            var duration = (getLength(mp3) / 1000)
            val binding = JSONObject()
            binding.put("duration", duration)
            val text = JSONArray()
            sen.forEach {
                text.put(JSONObject().put("begin", it.startAt).put("end", it.endAt).put("text", it.content).put("translation", it.contentForeign).put("stop", 1))
            }
            binding.put("sentences", text.toString())
            binding.put("type", sessionType)
            d("share content = $binding")
            APIManager.getInstance().share(getApplication(), "YOUR_SHARE_APP_KEY", binding, mp3, type.tv, {
                loading.postValue(null)
                success(it)
            }, {
                loading.postValue(null)
                fail(it)
            })
        }
    }

    private var mergedFile: File? = null

    /**
     * Builds one mp3 list with one file per distinct fileId and returns sentence copies on a
     * session-wide timeline; database rows are not changed. When the session has no sentences,
     * files come from the file tasks and an empty list is returned.
     */
    fun merge(target: File): List<Sentence> {
        val ids = ArrayList<Int>()
        val list = ArrayList<File>()
        val sentences = ArrayList<Sentence>()
        var secs = 0
        var id = 0
        sentenceDao.getSentencesBySessionId(session.remoteId).let {
            if (it.isEmpty()) {
                fileDao.getBySessionId(session.remoteId).forEach { task ->
                    if (!ids.contains(task.fileId)) {
                        ids.add(task.fileId)
                        list.add(FileCenter.getMp3(session.remoteId, task.fileId))
                    }
                }
            } else {
                it.forEach {
                    if (!ids.contains(it.fileId)) {
                        ids.add(it.fileId)
                        list.add(FileCenter.getMp3(session.remoteId, it.fileId))
                    }
                    if (id == 0) {
                        id = it.fileId
                    }
                    // On each change of fileId, the previous file's length is added in whole
                    // seconds. Example: a file-1 mp3 of 62500 ms adds 62, so a file-2 sentence at
                    // 3 becomes 65. This assumes sentences arrive grouped by file.
                    if (it.fileId != id) {
                        val sen = FileCenter.getMp3(session.remoteId, id)
                        val dur = getLength(sen)
                        secs += dur / 1000
                        id = it.fileId
                    }
                    sentences.add(Sentence(it.deviceId, it.sessionRemoteId, it.fileId, it.startAt + secs, it.endAt + secs, it.content, it.contentForeign, it.id))
                }
            }
        }

        mergeFile(list, target)
        return sentences
    }


    /**
     * The target is deleted first so appends start from an empty file. The first failing append
     * stops the merge and deletes the target, and mergedFile is left unset.
     */
    private fun mergeFile(files: List<File>, target: File): Boolean {
        d("mergeFile target=${target.name}")
        //Copy File
        if (target.exists()) {
            target.delete()
        }
        files.forEach {
            try {
                target.appendFile(it, "")
            } catch (e: Exception) {
                log(e.message ?: "")
                target.delete()
                return false
            }
        }
        // Recorded so onCleared can delete the merged file.
        mergedFile = target
        return true
    }

    /**
     * Unregisters the listener and stops the timer before releasing the player, so no tick reads a
     * released player afterwards; the merged share file is removed last.
     */
    override fun onCleared() {
        d("onCleared")
        TeemoService.getInstance().removeSyncListener(syncListener)
        stopTimer()
        stopPlay()
        mergedFile?.delete()
        super.onCleared()
    }

    /**
     * Appends whole sentences until the summary reaches 20 characters, so it can exceed 20; for
     * example, 15 characters plus a 12-character sentence gives 27.
     */
    fun updateSummary() {

        thread {
            var summary = ""
            sentenceDao.getSentencesBySessionId(this.session.remoteId).forEach {
                if (summary.length < 20)
                    summary += it.content
            }
            d("updateSummary sessionId=${session.remoteId}, summary=${summary}")
            sessionDao.updateSummary(session.remoteId, summary)

        }
    }

    /**
     * Copies every paragraph's text, one per line, using the same text as the clip label; the
     * toast is posted to the main looper.
     */
    fun clip() {
        var clipboard: ClipboardManager = getApplication<Application>().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val sb = StringBuilder()
        sentences.value?.forEach {
            sb.append(it.content)
            sb.append("\n")
        }
        val data = sb.toString()
        val clip = ClipData.newPlainText(data,data)
        clipboard.primaryClip = clip
        Handler(Looper.getMainLooper()).post{
            App.app?.toast("已复制全文")
        }

    }

    /**
     * Hands the same newline-joined paragraph text as clip to the callback, on the caller's
     * thread.
     */
    fun saveImage(success: (String) -> Unit) {
        val sb = StringBuilder()
        sentences.value?.forEach {
            sb.append(it.content)
            sb.append("\n")
        }
        success(sb.toString())
    }

    /**
     * Returns the duration in milliseconds, or 0 for missing or empty files and for unreadable
     * metadata; the retriever is released in every case.
     */
    internal fun getLength(file: File): Int {
        if (!file.exists() || file.length() == 0L)
            return 0
        val retr = MediaMetadataRetriever()
        val duration: String? = try {
            retr.setDataSource(file.absolutePath)
            retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        } catch (e: Exception) {
            null
        } finally {
            retr.release()
        }

        return if (!TextUtils.isEmpty(duration)) duration!!.toInt() else 0
    }


    /**
     * Maps a global position in ms to a chunk and an offset inside it. With chunks of 30000 and
     * 45000 ms, progress 40000 picks the second chunk at left=10000. Progress at or beyond the
     * total finds no chunk and does nothing.
     */
    fun seek(progress: Int) {
        d("Seek @ $progress / $length")

        var curDur = 0
        var left = 0

        // Find the first file whose end lies after the requested position
        infos.firstOrNull {
            d("Find ${it.mp3.name} ; ${it.duration}")
            left = progress - curDur
            curDur += it.duration
            progress < curDur
        }?.let {
            val index = infos.indexOf(it)
            val curIndex = infos.indexOf(curAudioInfo)
            d("curIndex=${curIndex}  index = ${index}  path = ${it.mp3.absolutePath}")
            playerThread.execute {
                // Switching chunk stops the timer and prepares the new file synchronously before
                // seekTo; a seek within the current chunk skips this step.
                if (index != curIndex) {
                    stopTimer()
                    mediaPlayer.reset()
                    curAudioInfo = it
                    mediaPlayer.setDataSource(curAudioInfo.mp3.absolutePath)
                    mediaPlayer.prepare()
                }
                mediaPlayer.seekTo(left)
            }
        }
    }

    /**
     * Only one scheduler is kept at a time. Every 500 ms, while playing is true, it posts the
     * current chunk position plus the durations of all earlier chunks, for example 10000 + 30000 =
     * 40000 in the second chunk.
     */
    private fun startTimer() {
        timer?.shutdown()
        timer = Executors.newScheduledThreadPool(1)
        timer?.scheduleWithFixedDelay({
            if (playing.value == true) {
                var p = 0
                infos.forEach {
                    if (infos.indexOf(it) < infos.indexOf(curAudioInfo)) {
                        p += it.duration
                    }
                }
                curPosition.postValue(mediaPlayer.currentPosition + p)
            }
        }, 0L, 500L, TimeUnit.MILLISECONDS)
    }

    /**
     * Interrupts the scheduler but keeps the reference; startTimer shuts it down again and
     * replaces it.
     */
    internal fun stopTimer() {
        e("stopTimer")
        timer?.shutdownNow()
    }

    /**
     * A single worker, so MediaPlayer calls queued from these methods run one at a time in
     * submission order.
     */
    internal var playerThread: ExecutorService = Executors.newSingleThreadExecutor()

    val totalRetransmissions = arrayListOf<FileTask>()

    /**
     * One player instance is reused for every chunk and reset between files.
     */
    internal val mediaPlayer = MediaPlayer()


    /**
     * The DAOs are created on first use; callers here use them from background threads.
     */
    internal val sentenceDao: SentenceDao by lazy { MyDatabase.getInstance(application).sentenceDao() }

    internal val fileDao: FileTaskDao by lazy { MyDatabase.getInstance(application).fileTaskDao() }

    private val sessionDao: SessionDao by lazy { MyDatabase.getInstance(application).sessionDao() }

    internal val retransmissionDao: RetransmissionDao by lazy { MyDatabase.getInstance(application).retransmissionDao() }

    /**
     * Registered in init and removed in onCleared; for now it only logs.
     */
    val syncListener: SyncListener = object : SyncListener {
        override fun onFileComplete(sessionId: Int, fileId: Int) {
            d("TODO notify UI.@Activity")
        }
    }
}
