/*
 * Replays a stored recording into a long-dictation engine and saves the audio as it goes. init
 * keeps the callback, wave saver, skip offset and serial, then builds the engine. start runs on a
 * new thread and feeds each chunk to the wave saver and the engine, then sends a closing frame.
 * When PenTransform.isTR2(sn) holds it decodes the file itself; otherwise it reads a PCM file
 * found from the file name. The engine reports through the inner listener, which forwards every
 * event to the callback. init must come before start, because engine and waveSave stay null until
 * then.
 */
package com.evrovan.teemo.translatepen.manager.audiosource

import android.content.Context
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.WaveSave
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.EngineFactory
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlin.concurrent.thread
import org.json.JSONArray

class FileSource(var from: File) {
    /**
     * The caller's listener, set in init.
     */
    private var callback: IDictationProcessListener? = null
    private var sessionId = 0
    private var waveSave: WaveSave? = null
    private var engine: DictationProcessManager? = null
    private var sn = ""
    /**
     * The offset is counted in encoded bytes; for PCM input it is scaled by 320/80, so 100 becomes
     * 400 bytes.
     */
    private var skip = 0L
    private val listener = object : IDictationProcessListener {
        override fun onLongAsrForeignLanguagePartialResult(text: String?, raw: String?, resulttime: Long, sampleBegin: Int, sampleEnd: Int) {
            callback?.onLongAsrForeignLanguagePartialResult(text, raw, resulttime, sampleBegin, sampleEnd)
        }

        override fun onLongAsrForeignLanguageResult(text: String?, raw: String?, resulttime: Long, sampleBegin: Int, sampleEnd: Int, istail: Boolean, actionid: Long, allsampleEndInSession: Long) {
            callback?.onLongAsrForeignLanguageResult(text, raw, resulttime, sampleBegin, sampleEnd, istail, actionid, allsampleEndInSession)
        }

        override fun onSentenceEnd(sentenceBeginOffset: Long, sentenceEndOffset: Long) {
            callback?.onSentenceEnd(sentenceBeginOffset, sentenceEndOffset)
        }

        // The callback is told first, and then the engine is released, which ends this source's
        // use of it.
        override fun onAllFinish() {
            callback?.onAllFinish()
            engine?.release()
        }

        override fun onEndWithoutResult() {
            callback?.onEndWithoutResult()
        }

        override fun onError(error: String?, errcategory: Int, errcode: Int, exception: java.lang.Exception?, sampleBegin: Long, sampleEnd: Long, ifSession: Boolean) {
            callback?.onError(error, errcategory, errcode, exception, sampleBegin, sampleEnd, ifSession)
        }

        override fun onResult(text: String?, sampleBegin: Long, sampleEnd: Long, istail: Boolean, wbest: JSONArray) {
            callback?.onResult(text, sampleBegin, sampleEnd, istail, wbest)
        }

        override fun onRawAudio(dataArray: ShortArray?, sampleIndex: Long) {
            callback?.onRawAudio(dataArray, sampleIndex)
        }

        override fun onSnr(snr: Double) {
            callback?.onSnr(snr)
        }

        override fun onBegin() {
            callback?.onBegin()
        }

        override fun onSilent(isSessionEnd: Boolean) {
            callback?.onSilent(isSessionEnd)
        }

        override fun onEnd(type: Int, exception: java.lang.Exception?, all: Long) {
            callback?.onEnd(type, exception, all)
        }

        override fun onPartialResult(text: String?, sampleBegin: Long, partNo: Int) {
            callback?.onPartialResult(text, sampleBegin, partNo)
        }

        override fun onVolume(v: Double) {
            callback?.onVolume(v)
        }

        override fun onSpeechSoundDetect(list: MutableList<NonSpeechSoundMsg>?) {
            callback?.onSpeechSoundDetect(list)
        }
    }

    fun init(context: Context, _id: Int, _sn:String, callback: IDictationProcessListener, _waveSave: WaveSave, _skip:Long) {
        this.callback = callback
        this.waveSave = _waveSave
        this.skip = _skip
        this.sn = _sn
        sessionId = _id
        // The isTR2 result goes to the engine factory; start uses the same test to choose
        // decoding.
        engine = EngineFactory.forLong(context, listener, PenTransform.isTR2(sn));
    }

    fun start() {
        thread {
            var avc_jniWapper: AvcJniWapper? = null
            engine?.start()
            val isTR2 = PenTransform.isTR2(sn)
            if (isTR2) {
                avc_jniWapper = AvcJniWapper.getWrapper(AvcJniWapper.JNIWapperType.airohadecoder)
            }
            val inputStream = BufferedInputStream(if (isTR2)
                FileInputStream(from)
            else {
                // For a name like 12_3.avc, the suffix is dropped and the two parts, 12 and 3,
                // locate the PCM file together with the user id. A name without two numeric parts
                // throws here, outside the try, which ends the thread.
                val name = from.name
                val name2 = name.replace(".avc", "")
                val split = name2.split("_")
                FileCenter.getFrontASRPCM(App.app!!.userId, split[0].toInt(), split[1].toInt()).inputStream()
            })
            // Encoded input is read in 80-byte frames, and PCM input in 320-byte chunks of 160
            // samples.
            val content = if (avc_jniWapper != null) ByteArray(80) else ByteArray(320)
            var length: Int
            var i = 0
            if (skip > 0L) {
                if (avc_jniWapper != null) {
                    inputStream.skip(skip)
                } else {
                    inputStream.skip(skip * 320 / 80)
                }
            }
            waveSave?.startDuration(0, sn)
            try {
                while (true) {
                    // Only end of stream (-1) stops the loop; a short final read still passes on
                    // its length.
                    if ((inputStream.read(content).apply { length = this } >= 0).not()) {
                        break
                    }
                    // copyOf trims a short last PCM chunk. A null decoder result skips the chunk
                    // without advancing i.
                    val data = if (avc_jniWapper != null) avc_jniWapper.avcDecodeToPcm(content, length) else content.copyOf(length)
                    if (data != null) {
                        val tmp = ByteArrayUtil.toShortArray2(data)
                        waveSave?.addData(sessionId, tmp, tmp.size)
                        // i numbers the fed chunks from 0 upward.
                        engine?.feedExtAudio(i++, tmp)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A zero-filled 40-sample frame carrying the negated chunk count closes the stream,
            // for example -5 after five chunks.
            engine?.feedExtAudio(-i, ShortArray(40))
            // This runs after the closing frame, even when reading failed.
            waveSave?.stopDuration(sessionId)
        }
    }
}
