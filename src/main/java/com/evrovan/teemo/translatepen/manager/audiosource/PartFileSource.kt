/*
 * Replays stored pen audio through a long-dictation speech engine, one listed segment at a time,
 * and reports percentage progress through TeemoService.retransmissionProgress. init must run
 * before start, because it sets the lateinit engine and segment list and saves the callback,
 * session id and running totals. start picks the source file, reads each segment into a ShortArray
 * (decoding AVC through a JNI wrapper on TR2 pens), feeds it to the engine and marks sentence
 * boundaries. The listener passes each engine event on to the caller's callback. Its onError can
 * clear a shared network flag that start checks between one-second chunks to abort.
 */
package com.evrovan.teemo.translatepen.manager.audiosource

import android.content.Context
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.EngineFactory
import com.evrovan.teemo.translatepen.room.Retransmission
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import com.evrovan.teemo.translatepen.util.NetUtils
import org.json.JSONArray
import java.io.File
import java.io.RandomAccessFile

class PartFileSource(var from: File) {

    /**
     * Set to false by the listener's onError when the network check fails or errorCat is -50000,
     * and reset to true at the top of start.
     */
    private var isNetworkAvailable = true

    private lateinit var engine: DictationProcessManager

    private lateinit var retransmission: List<Retransmission>

    /**
     * Running count of samples already fed, carried in from the caller. It is the base of each
     * progress percentage and grows by each segment's length.
     */
    private var totalSum = 0L

    /**
     * Progress denominator; replaced by the file length whenever a segment has end == 0.
     */
    private var totalProgress = 0L

    private var sessionId = 0

    private var callback: IDictationProcessListener? = null

    private var sn = ""

    /**
     * The engine variant depends on whether sn is a TR2 pen; all the values saved here are read
     * later by start and the listener.
     */
    fun init(context: Context, callback: IDictationProcessListener, _sn: String, _retransmission: List<Retransmission>, _sessionId: Int, _totalSum: Long, _totalProgress: Long) {
        this.callback = callback
        this.retransmission = _retransmission
        this.totalSum = _totalSum
        this.totalProgress = _totalProgress
        this.sessionId = _sessionId
        this.sn = _sn
        // listener is a property initialised at construction, so it already exists when init runs.
        engine = EngineFactory.forLong(context, listener, PenTransform.isTR2(sn))
    }


    /**
     * Blocks the calling thread, sleeping one second per full chunk, and returns without feeding
     * anything if a non-TR2 front PCM file is missing.
     */
    fun start() {
        isNetworkAvailable = true
        var pcmInputStream: RandomAccessFile
        var wapper: AvcJniWapper? = null
        engine.start()
        if (PenTransform.isTR2(sn)) {
            // On TR2, an existing from file is read as AVC and decoded; otherwise the session's
            // complete PCM is read raw.
            if (from.exists()) {
                wapper = AvcJniWapper.getWrapper()
                pcmInputStream = RandomAccessFile(from, "r")
            } else {
                pcmInputStream = RandomAccessFile(FileCenter.getCompletePCM(App.app!!.userId_2, sessionId), "r")
            }
        } else {
            // The part index is the second underscore-separated token of the name without ".avc";
            // for example "rec_3.avc" gives ["rec", "3"] and part 3.
            val s = from.name.replace(".avc", "").split("_")
            val pcm = FileCenter.getFrontASRPCM(App.app!!.userId_2, sessionId, s[1].toInt())
            if (!pcm.exists()) {
                return
            }
            pcmInputStream = RandomAccessFile(pcm, "r")
        }

        // 80-byte reads when decoding AVC, 320-byte reads for raw PCM.
        val b: ByteArray = if (PenTransform.isTR2(sn)) {
            if (wapper == null) {
                ByteArray(320)
            } else {
                ByteArray(80)
            }
        } else {
            ByteArray(320)
        }

        try {
        retransmission.forEach { retransmissionBean ->
            val start = retransmissionBean.start
            var end = retransmissionBean.end
            d("retransmission $start $end")
            // end == 0 means read to end of file: with a 32000-byte file, end becomes 31999 and
            // totalProgress becomes 32000.
            if (end == 0L) {
                end = pcmInputStream.length() - 1
                totalProgress = pcmInputStream.length()
            }
            if (PenTransform.isTR2(sn)) {
                if (wapper == null) {
                    pcmInputStream.seek(start.toLong() * 1)
                } else {
                    // Maps start onto the AVC file in 80-byte frames per 320 units, rounding down:
                    // start 700 gives 700/320 = 2, so the seek goes to byte 160.
                    pcmInputStream.seek(start.toLong() / 320 * 80)
                }

            } else {
                pcmInputStream.seek(start.toLong() * 1)
            }
            // Inclusive range: start 0 and end 31999 give 32000 samples.
            val retransmissionLength = (end - start + 1).toInt()
            val retransmissionByteArray = ShortArray(retransmissionLength)
            var needLength = 0
            // Fills until the segment array is full or the file ends; on early EOF the tail stays
            // zero.
            while (needLength < retransmissionLength) {
                val n = pcmInputStream.read(b)
                if (n < 0) {
                    break
                }
                // A short read is trimmed so only the n bytes read are converted; the decoder is
                // instead given the full buffer plus n.
                var decodeByteArray: ByteArray? = if (n < b.size) b.copyOf(n) else b
                if (PenTransform.isTR2(sn) && wapper != null) {
                    decodeByteArray = wapper.avcDecodeToPcm(b, n)
                }
                // A null decoder result adds nothing for that read.
                if (decodeByteArray != null) {
                    val toShortArray = ByteArrayUtil.toShortArray2(decodeByteArray)
                    // Samples beyond the segment's remaining room are dropped, so needLength never
                    // exceeds the array size.
                    if (toShortArray.size + needLength > retransmissionByteArray.size) {
                        System.arraycopy(toShortArray, 0, retransmissionByteArray, needLength, retransmissionByteArray.size - needLength)
                        needLength += retransmissionByteArray.size - needLength
                    } else {
                        System.arraycopy(toShortArray, 0, retransmissionByteArray, needLength, toShortArray.size)
                        needLength += toShortArray.size
                    }
                }

            }
            // Long segments are fed in chunks of 16000 samples, one per second
            if (retransmissionLength > 16000) {
                val everyBytes = ShortArray(16000)
                // The flag passed to onNewVoiceData is 1 for the first chunk, 0 for middle chunks
                // and 2 for the remainder; a segment of 16000 or fewer samples goes in once with
                // flag 3. For 40000 samples this means two 16000-sample chunks and then an
                // 8000-sample tail.
                for (i in 0 until (retransmissionLength / 16000)) {
                    val offset = i * 16000
                    System.arraycopy(retransmissionByteArray, offset, everyBytes, 0, everyBytes.size)
                    if (i == 0) {
                        engine.onNewVoiceData(everyBytes, 1, start, end, null)
                    } else {
                        engine.onNewVoiceData(everyBytes, 0, start, end, null)
                    }
                    // Aborts only if onError has already cleared the flag and the network is still
                    // down now; it posts status 3, stops the engine and leaves start, and the
                    // finally block still closes the file.
                    if (!isNetworkAvailable && !NetUtils.isNetworkAvailable()) {
                        TeemoService.retransmissionProgress.postValue(TeemoService.RetransmissionBean(sessionId, 3, (((totalSum + i * 16000) * 100 / totalProgress).toInt())))
                        engine.stop()
                        return
                    }
                    // Progress is (totalSum + i*16000)*100/totalProgress; totalSum 0, i 1 and
                    // totalProgress 64000 give 25.
                    TeemoService.retransmissionProgress.postValue(TeemoService.RetransmissionBean(sessionId, 1, (((totalSum + i * 16000) * 100 / totalProgress).toInt())))
                    Thread.sleep(1000)
                }
                // When the length is an exact multiple of 16000, this tail is empty but is still
                // sent with flag 2.
                val lastBytes = ShortArray(retransmissionLength % 16000)
                System.arraycopy(retransmissionByteArray, (retransmissionLength / 16000) * 16000, lastBytes, 0, lastBytes.size)
                engine.onNewVoiceData(lastBytes, 2, start, end, null)
                TeemoService.retransmissionProgress.postValue(TeemoService.RetransmissionBean(sessionId, 1, (((totalSum + retransmissionLength) * 100 / totalProgress).toInt())))
            } else {
                engine.onNewVoiceData(retransmissionByteArray, 3, start, end, null)
                TeemoService.retransmissionProgress.postValue(TeemoService.RetransmissionBean(sessionId, 1, (((totalSum + retransmissionLength) * 100 / totalProgress).toInt())))
            }
            // Each segment is closed as one sentence spanning start to end before the running
            // total advances.
            engine.onVadSentence(start, end)
            totalSum += retransmissionLength
        }
        // Reached only after every segment is fed.
        engine.onVadFinish()
        engine.stop()
        } finally {
            // Runs on normal completion, on the abort return and on exceptions.
            pcmInputStream.close()
        }

    }


    /**
     * Every override forwards to callback, and the safe call makes each one a no-op while callback
     * is null.
     */
    private val listener = object : IDictationProcessListener {
        override fun onBegin() {
            callback?.onBegin()
        }

        override fun onEnd(status: Int, ex: Exception?, sampleCount: Long) {
            callback?.onEnd(status, ex, sampleCount)
        }

        override fun onSilent(sessionEnd: Boolean) {
            callback?.onSilent(sessionEnd)
        }

        override fun onSpeechSoundDetect(list: MutableList<NonSpeechSoundMsg>?) {
            callback?.onSpeechSoundDetect(list)
        }

        override fun onEndWithoutResult() {
            callback?.onEndWithoutResult()
        }

        override fun onError(msg: String?, errorCat: Int, errorCode: Int, ex: Exception?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean) {
            // The flag is cleared here, on the engine's callback side, and start only reads it
            // between chunks.
            if (!NetUtils.isNetworkAvailable() || errorCat == -50000) {
                isNetworkAvailable = false
            }
            callback?.onError(msg, errorCat, errorCode, ex, sampleBegin, sampleEnd, isSessionEnd)
        }

        override fun onResult(text: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, wbest: JSONArray?) {
            callback?.onResult(text, sampleBegin, sampleEnd, isSessionEnd, wbest)

        }

        override fun onPartialResult(text: String?, sampleBegin: Long, partNo: Int) {
            callback?.onPartialResult(text, sampleBegin, partNo)
        }

        override fun onRawAudio(dataArray: ShortArray?, sampleIndex: Long) {
            callback?.onRawAudio(dataArray, sampleIndex)
        }

        override fun onVolume(powerDB: Double) {
            callback?.onVolume(powerDB)
        }

        override fun onSnr(snr: Double) {
            callback?.onSnr(snr)
        }

        override fun onLongAsrForeignLanguagePartialResult(foreigntext: String?, chinese: String?, token: Long, partNo: Int, foreignMode: Int) {
            callback?.onLongAsrForeignLanguagePartialResult(foreigntext, chinese, token, partNo, foreignMode)
        }

        override fun onLongAsrForeignLanguageResult(foreigntext: String?, chinese: String?, token: Long, partNo: Int, foreignMode: Int, isSessionEnd: Boolean, sampleBegin: Long, sampleEnd: Long) {
            callback?.onLongAsrForeignLanguageResult(foreigntext, chinese, token, partNo, foreignMode, isSessionEnd, sampleBegin, sampleEnd)
        }

        override fun onSentenceEnd(sentenceBeginOffset: Long, sentenceEndOffset: Long) {
            callback?.onSentenceEnd(sentenceBeginOffset, sentenceEndOffset)
        }

        override fun onAllFinish() {
            callback?.onAllFinish()
        }

    }

}
