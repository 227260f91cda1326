/*
 * Holds the state for sharing a selected stretch of a recording. loadIntent cuts the paragraph's
 * sentences down to the selected character range, derives whole-second playback bounds from them,
 * and prepares a MediaPlayer for the audio file. MediaPlayer work goes through a single-thread
 * executor, so preparation, play/pause, seeks and release run one at a time in submission order.
 * While playing, a 500 ms timer publishes the position and the matching sentence, and rewinds when
 * it reaches endSecond. shareWithCallbacks turns the kept sentences into a share request and maps
 * the server status to success or a message, and it must follow loadIntent, which sets the
 * lateinit paragraph.
 */
package com.evrovan.teemo.translatepen.share

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.CreateRecordShareResponse
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.RecordContent4Share
import com.evrovan.teemo.translatepen.bean.RecordContentSentence4Share
import com.evrovan.teemo.translatepen.bean.ShareContent
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class ShareViewModel(application: Application) : AndroidViewModel(application) {

    lateinit var paragraph: Paragraph
    lateinit var audioFile: File

    private var timer: ScheduledExecutorService? = null
    /**
     * Whole seconds, truncated from the first kept sentence's startAt in milliseconds; for
     * example, 12345 ms gives 12, so playback seeks to 12000 ms, slightly before the selection.
     */
    var startSecond = 0
        private set
    var endSecond = 0
        private set

    /**
     * Either 0 or 1. It is set to 1 when the selection runs to the paragraph's last character and
     * is added to the inclusion bound, so both cases test against the same original end.
     */
    private var reachedEnd = 0

    private var tempFile: File? = null

    val contentText = MutableLiveData<String>()

    val shareResult = MutableLiveData<String>()

    val mediaPlayer = MediaPlayer()

    /**
     * Unset at first because postValue applies later on the main thread; the timer compares with
     * true, so an unset value counts as not playing.
     */
    val playing = MutableLiveData<Boolean>().apply { postValue(false) }

    /**
     * Single worker thread, so every MediaPlayer call submitted here runs in order and release
     * waits behind pending prepare or start calls.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    var currentSentence = MutableLiveData<Sentence>()
        private set

    var title = ""
        private set

    var recordId = ""
        private set

    /**
     * -1 means no speaker is selected; shareWithCallbacks then tags every sentence "0".
     */
    var currentSpeaker = -1
        private set

    val currentPositionData = MutableLiveData<Int>()

    private var shareType = 1

    fun loadIntent(intent: Intent) {
        // The intent must carry a serialized Paragraph and non-null "file", "recordId" and "title"
        // strings, or the cast, the String assignments or File(path) fail.
        val paragraphAll = intent.getSerializableExtra("paragraph") as Paragraph
        val start = intent.getIntExtra("start", 0)
        var end = intent.getIntExtra("end", 0)

        val path = intent.getStringExtra("file")
        currentSpeaker = intent.getIntExtra("currentSpeaker", -1)
        recordId = intent.getStringExtra("recordId")
        shareType = intent.getIntExtra("type", 1)
        audioFile = File(path)
        title = intent.getStringExtra("title")

        paragraph = Paragraph(paragraphAll.startAt, paragraphAll.endAt)

        paragraph.content = paragraphAll.content
        logDebug(this, "start=${start}, end=${end}, paragraphAll.lenght = ${paragraphAll.content.length}")

        // With the trimming arithmetic below, the kept text is characters start up to end,
        // exclusive. Example: sentences "Hello " and "world." with start 2 and end 9 give end 10
        // here. The first becomes "llo ", the second is cut to 6 - 1 + 10 - 12 = 3 chars ("wor"),
        // joined as "llo wor".
        if (end == paragraphAll.content.length) {
            reachedEnd = 1
        } else {
            end += 1
        }

        var preLength = 0
        var currentLenght: Int

        // keep only the sentences overlapping the selection, trimming the ones at its edges
        for (sentence in paragraphAll.sentences) {
            currentLenght = sentence.content.length
            // preLength is the offset just past this sentence; preLength - currentLenght is its
            // start offset in the paragraph content.
            preLength += currentLenght

            // end - 1 + reachedEnd equals the end read from the intent in both branches above, so
            // this keeps sentences ending after start and beginning before that end.
            if (preLength > start && preLength - currentLenght < end - 1 + reachedEnd) {

                if (preLength - currentLenght < start) {
                    // The Sentence object itself is modified, and its trimmed content feeds the
                    // end cut below.
                    sentence.content = sentence.content.substring(start - (preLength - currentLenght))
                }

                if (preLength > end) {
                    // The length is taken from the possibly already trimmed content, so a sentence
                    // cut at both edges still stops at the selection end.
                    sentence.content = sentence.content.substring(0, sentence.content.length - 1 + end - preLength)
                }

                paragraph.sentences.add(sentence)
            }
        }

        val stringBuffer = StringBuffer()
        paragraph.sentences.forEach {
            stringBuffer.append(it.content)
        }
        contentText.postValue(stringBuffer.toString())

        // With no sentences kept, both bounds keep their previous values, 0 on a fresh model.
        if (paragraph.sentences.isNotEmpty()) {
            logDebug(this, "first = ${paragraph.sentences.first()}")
            startSecond = (paragraph.sentences.first().startAt / 1000).toInt()
            endSecond = (paragraph.sentences.last().endAt / 1000).toInt()
        }

        // prepare() blocks, so it runs on the executor; the seek puts the player at the selection
        // start before any play request queued after it.
        executor.execute {
            try {
                mediaPlayer.setDataSource(path)
                if (Build.VERSION.SDK_INT >= 21) {
                    val aa = AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
                    mediaPlayer.setAudioAttributes(aa)
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                }
                mediaPlayer.prepare()
                mediaPlayer.seekTo(startSecond * 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Progress polling starts only from this listener, once the player reports it is prepared.
        mediaPlayer.setOnPreparedListener {
            logDebug(this, "onPrepared")
            startProgressTimer()
        }

        // On reaching the end of the file, rewind to the selection start, queued like the other
        // player calls.
        mediaPlayer.setOnCompletionListener {
            logDebug(this, "onCompletion")
            playing.postValue(false)
            executor.execute {
                mediaPlayer.seekTo(startSecond * 1000)
            }
        }

        playing.postValue(false)
    }

    fun togglePlay() {
        executor.execute {
            try {
                // Decides by the player's real state, not by the playing LiveData.
                if (mediaPlayer.isPlaying) {
                    logDebug(this, "mediaPlayer.pause()")
                    mediaPlayer.pause()
                    playing.postValue(false)
                } else {
                    logDebug(this, "mediaPlayer.start()")
                    mediaPlayer.start()
                    playing.postValue(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the caller's thread rather than the executor, and does nothing when not playing.
     */
    fun pausePlay() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            playing.postValue(false)
        }
    }

    private fun stopPlay() {
        logDebug(this, "stopPlay")
        stopTimer()
        executor.execute {
            try {
                // The player cannot be used after release; stopPlay is reached only from
                // onCleared.
                mediaPlayer.release()
            }catch (e : Exception){
                e.printStackTrace()
            }
        }
        playing.postValue(false)
    }

    private fun startProgressTimer() {
        // Shutting down the previous timer keeps a single polling task posting progress.
        timer?.shutdown()
        timer = Executors.newScheduledThreadPool(1)
        timer?.scheduleWithFixedDelay({
            if (playing.value == true) {
                var pos = mediaPlayer.currentPosition
                // Reaching endSecond in milliseconds ends the selection. Position 0 is reported,
                // and findSentence(0) matches only a sentence starting at 0 ms.
                if (mediaPlayer.currentPosition >= endSecond * 1000) {
                    mediaPlayer.pause()
                    mediaPlayer.seekTo(startSecond * 1000)
                    playing.postValue(false)
                    pos = 0
                }
                currentPositionData.postValue(pos)
                currentSentence.postValue(findSentence(pos))
            }
        }, 0, 500, TimeUnit.MILLISECONDS)
    }

    private fun findSentence(position: Int): Sentence? {
        var result: Sentence? = null
        for (sentence in paragraph.sentences) {
            // Bounds are inclusive milliseconds and the first match wins, so a shared boundary
            // picks the earlier sentence; a position in a gap gives null.
            if (sentence.startAt <= position && sentence.endAt >= position) {
                result = sentence
                break
            }
        }
        return result
    }

    private fun stopTimer() {
        logError(this, "stopTimer")
        timer?.shutdownNow()
    }

    override fun onCleared() {
        stopPlay()
        // shutdown rather than shutdownNow lets the release queued by stopPlay still run.
        executor.shutdown()
        tempFile?.delete()
        super.onCleared()
    }

    fun shareWithCallbacks(shareWay : ShareUtil.ShareWay, success: (ShareContent) -> Unit, fail: (String) -> Unit) {
        ThreadUtil.runInBackground {
            // The install checks end the request with a message before any network call; fail is
            // then invoked from inside the runInBackground block.
            if (shareWay == ShareUtil.ShareWay.QQ && !ShareUtil.isAppInstalled(App.application!!, "com.tencent.mobileqq")) {
                fail.invoke(App.application!!.getString(R.string.share_failed_qq_not_installed))
                return@runInBackground
            }
            if ((shareWay == ShareUtil.ShareWay.WECHAT || shareWay == ShareUtil.ShareWay.QUAN) && !ShareUtil.isAppInstalled(App.application!!, "com.tencent.mm")) {
                fail.invoke(App.application!!.getString(R.string.share_failed_wechat_not_installed))
                return@runInBackground
            }

            val contentList = mutableListOf<RecordContentSentence4Share>()
            paragraph.sentences.forEach {
                // With no current speaker every tag is "0"; otherwise tag 0 becomes an empty
                // string, and for example tag 2 becomes "2".
                val tag = if (currentSpeaker == -1) "0" else if (it.tag == 0) "" else it.tag.toString()
                contentList.add(RecordContentSentence4Share(PayErrorMessages.formatSeconds(it.startAt), PayErrorMessages.formatSeconds(it.endAt), it.content, it.stop, tag))
            }
            // shareResult is posted null on both outcomes; a null response or any unlisted status
            // code falls back to the network-failure message.
            MiddleAPIManager.getInstance().createRecordShare(recordId = recordId, shareChannel = shareWay.typeName, success = { response: CreateRecordShareResponse? ->
                shareResult.postValue(null)
                when (response?.status?.code) {
                    "SUCCESS" -> {
                        success(ShareContent(response!!.title, response.desc, response.url, response.weibo_desc, response.icon))
                    }
                    "SHARE_DURATION_EXCEED_LIMIT" -> {
                        fail(App.application!!.getString(R.string.share_duration_exceed))
                    }
                    "SHARE_TIMES_EXCEED_LIMIT" -> {
                        fail(App.application!!.getString(R.string.share_times_exceed_error))
                    }
                    "RECORD_NOT_EXIST" -> {
                        fail(App.application!!.getString(R.string.share_record_not_exist))
                    }
                    else -> fail(App.application!!.getString(R.string.share_failed_check_network))
                }
            }, fail = { _: String ->
                shareResult.postValue(null)
                fail(App.application!!.getString(R.string.share_failed_check_network))
            }, shareContent = RecordContent4Share(ArrayList(contentList)))

        }
    }

}
