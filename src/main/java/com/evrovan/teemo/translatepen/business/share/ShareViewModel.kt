/*
 * Trims a paragraph to the character range chosen in the Intent, plays the matching audio span,
 * and uploads a cut audio file with the kept sentences. init builds the trimmed paragraph and sets
 * mp3Start and mp3End from it. It then starts cutting the audio in the background and queues
 * player setup on a single-thread executor. A 500 ms timer posts the playback position and the
 * current sentence, and pauses when the range ends. upload does nothing until cutMp3 has set
 * curFile; cutMp3 and onCleared share a lock and the cleared flag, so the cut file is deleted
 * whichever finishes last.
 */
package com.evrovan.teemo.translatepen.business.share

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.ShareInfo
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.ShareWay
import com.evrovan.teemo.translatepen.room.Sentence
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class ShareViewModel(application: Application) : AndroidViewModel(application) {
    val content = MutableLiveData<String>()

    val loading = MutableLiveData<String>() // 正在加载中，会话框提示内容，空，表示不显示

    lateinit var paragraph: Paragraph // 剪裁过的段落

    val mediaplayer = MediaPlayer()

    private var playerThread: ExecutorService = Executors.newSingleThreadExecutor()

    val playing = MutableLiveData<Boolean>().apply { postValue(false) }

    var curSentence = MutableLiveData<Sentence>()

    /**
     * Range bounds are in seconds, taken from sentence startAt and endAt. Every player call
     * multiplies them by 1000 to get milliseconds.
     */
    var mp3Start = 0

    var mp3End = 0

    var sentenceTitle: String = ""

    // 当前时间轴
    val curPosition = MutableLiveData<Int>()

    private var timer: ScheduledExecutorService? = null

    var type = 1

    lateinit var file: File
    /**
     * Written by the cutMp3 thread and read by the upload thread.
     */
    @Volatile
    var curFile: File? = null

    private var cleared = false

    /**
     * Either 0 or 1. Sent as "stop" on every sentence when uploading.
     */
    private var isParagraphEnd = 0

    fun init(intent: Intent) {
        val temp = intent.getSerializableExtra("paragraph") as Paragraph
        val start = intent.getIntExtra("start", 0)
        val end = intent.getIntExtra("end", 0)
        val filepath = intent.getStringExtra("file")
        type = intent.getIntExtra("type", 1)
        file = File(filepath)
        sentenceTitle = intent.getStringExtra("title")
        // 剪切段落
        paragraph = Paragraph(temp.startAt, temp.endAt)
        d("start=$start, end=$end, paragraphAll.lenght = ${temp.content.length}")
        if (end == temp.content.length) {
            // 用户选到了段落末尾
            isParagraphEnd = 1
        }
        // startIndex and endIndex are the character offsets where the current sentence starts and
        // ends within the full content.
        var startIndex = 0
        var endIndex = 0
        // Sentence objects are trimmed in place. Example: lengths 5, 7 and 4 with start=3 and
        // end=10 keep the last 2 characters of the first sentence and the first 5 of the second
        // (7+10-12). The third sentence triggers the break.
        for (sentence in temp.sentences) {
            val len = sentence.content.length
            endIndex += len
            if (endIndex <= start) {
                startIndex += len
                continue
            }
            if (startIndex >= end) {
                break
            }
            if (startIndex < start) {
                // 句子从中间开始
                sentence.content = sentence.content.substring(start - startIndex)
            }
            if (endIndex > end) {
                // 句子从中间结束
                sentence.content = sentence.content.substring(0, sentence.content.length + end - endIndex)
            }
            paragraph.sentences.add(sentence)
            startIndex += len
        }
        val buffer = StringBuffer()
        for (sentence in paragraph.sentences) {
            buffer.append(sentence.content)
        }
        content.postValue(buffer.toString())
        if (paragraph.sentences.isNotEmpty()) {
            d("first = ${paragraph.sentences.first()}")
            // The audio range covers whole sentences even when their text was trimmed. With no
            // kept sentences, both values stay 0.
            mp3Start = paragraph.sentences.first().startAt.toInt()
            mp3End = paragraph.sentences.last().endAt.toInt()
        }
        d("mp3 start=$mp3Start end=$mp3End")
        cutMp3()
        // Running this on the single-thread executor keeps the blocking prepare off the calling
        // thread. It also makes later play and stop tasks run after it.
        playerThread.execute {
            mediaplayer.setDataSource(filepath)
            if (Build.VERSION.SDK_INT >= 21) {
                //播放的是音频
                val aab = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                mediaplayer.setAudioAttributes(aab)
            } else {
                mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }
            mediaplayer.prepare()
            mediaplayer.seekTo(mp3Start * 1000)
        }
        mediaplayer.setOnPreparedListener {
            d("onPrepared")
            startTimer()
        }
        // Seeks back to the range start so the next play starts there again.
        mediaplayer.setOnCompletionListener {
            d("onCompletion")
            playing.postValue(false)
            playerThread.execute {
                mediaplayer.seekTo(mp3Start * 1000)
            }
        }
        playing.postValue(false)
    }

    /**
     * Toggles play and pause. Runs on playerThread, so it always follows the prepare queued in
     * init.
     */
    fun play() {
        playerThread.execute {
            if (mediaplayer.isPlaying) {
                d("mediaPlayer.pause()")
                mediaplayer.pause()
                playing.postValue(false)
            } else {
                d("mediaPlayer.start()")
                mediaplayer.start()
                playing.postValue(true)
            }
        }
    }

    /**
     * 停止播放
     */
    fun stopPlay() {
        d("stopPlay")
        // The timer stops before release is queued, so ticks stop reading the player before it is
        // released.
        stopTimer()
        playerThread.execute {
            mediaplayer.release()
        }
        playing.postValue(false)
    }

    private fun startTimer() {
        // Shuts down any earlier timer before making a new one.
        timer?.shutdown()
        timer = Executors.newScheduledThreadPool(1)
        timer?.scheduleWithFixedDelay({
            // Ticks do nothing while paused. Example: with mp3Start=12 and mp3End=20, reaching
            // 20000 ms pauses the player, seeks to 12000 and reports position 0.
            if (playing.value == true) {
                var position = mediaplayer.currentPosition
                if (mediaplayer.currentPosition >= mp3End * 1000) {
                    mediaplayer.pause()
                    mediaplayer.seekTo(mp3Start * 1000)
                    position = 0
                    playing.postValue(false)
                }
                curPosition.postValue(position)
                curSentence.postValue(gotSentence(position))
            }

        }, 0, 500, TimeUnit.MILLISECONDS)
    }

    /**
     * position 是ms.
     */
    private fun gotSentence(position: Int): Sentence? {
        // Returns the first sentence whose inclusive millisecond span holds the position. A shared
        // boundary matches the earlier sentence, and a position in no span gives null.
        for (sentence in paragraph.sentences) {
            if (sentence.startAt * 1000 <= position && sentence.endAt * 1000 >= position) {
                return sentence
            }
        }
        return null
    }

    private fun stopTimer() {
        e("stopTimer")
        timer?.shutdownNow()
    }

    override fun onCleared() {
        // shutdown still lets the queued release run. Setting cleared under the lock makes a cut
        // that finishes later delete its own file.
        stopPlay()
        playerThread.shutdown()
        synchronized(this) {
            cleared = true
            curFile?.delete()
        }
        super.onCleared()
    }

    private fun cutMp3() {
        // The cut runs on its own thread. The lock makes sure the file is either kept in curFile
        // or deleted, never lost.
        thread {
            val cut = FileCenter.cutMp3(file, mp3Start, mp3End)
            synchronized(this@ShareViewModel) {
                if (cleared) {
                    cut?.delete()
                } else {
                    curFile = cut
                }
            }
        }
    }

    fun upload(way: ShareWay, success: (ShareInfo)-> Unit) {
        thread {
            // Sharing returns silently until the cut file exists.
            if(curFile == null) {
                return@thread
            }
            loading.postValue("分享中...")
            // Duration is in seconds, like the range bounds.
            val duration = mp3End - mp3Start
            val json = JSONObject()
            json.put("duration", duration)
            json.put("type", type)
            val array = JSONArray()
            for (sentence in paragraph.sentences) {
                val item = JSONObject().put("begin", sentence.startAt).put("end", sentence.endAt).put("text", sentence.content).put("stop", isParagraphEnd)
                array.put(item)
            }
            // The sentence array is sent as a JSON string, not as a nested array.
            json.put("sentences", array.toString())
            d("share json = $json")
            // Both the success and failure callbacks clear loading, so the dialog closes either
            // way.
            APIManager.getInstance().share(getApplication(), json, curFile!!, way.tv, sentenceTitle, {
                loading.postValue(null)
                success(it)
            }, {
                loading.postValue(null)
            })
        }
    }
}
