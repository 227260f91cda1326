/*
 * Replays a stored audio file into a dictation engine as if it were live input, and saves the
 * decoded PCM through a WaveWriter along the way. start must run first: it stores the session
 * settings and creates the engine manager, whose events reach the internal listener and are passed
 * on to the caller's callback. feedFile then works on a background thread. It starts the manager
 * and reads the file in fixed chunks, decoding them when a wrapper is present. It writes the
 * samples to the wave writer and feeds them to the engine under increasing indices, then sends a
 * closing chunk under a negated index. The manager is released when the engine reports that all
 * work is finished.
 */
package com.evrovan.teemo.translatepen.manager.audio

import android.content.Context
import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.translatepen.manager.WaveWriter
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.DictationEngines
import com.evrovan.teemo.translatepen.util.ShortByteConverter
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import org.json.JSONArray

class FileDictation(from: File) {
    val source: File = from
    private var manager :DictationProcessManager? = null
    private var offset = 0L
    private var mode = 0
    private var sessionId = 0
    private var callback:IDictationProcessListener? = null
    private var waveWriter:WaveWriter? = null
    private var sn:String = ""
    /**
     * Forwards every engine event to the current callback, except non-speech sound detections,
     * which are dropped.
     */
    private val listener = object :IDictationProcessListener{
        override fun onBegin() {
            callback?.onBegin()
        }

        override fun onEnd(p0: Int, p1: java.lang.Exception?, p2: Long) {callback?.onEnd(p0,p1,p2)}
        override fun onSilent(p0: Boolean) {callback?.onSilent(p0)}
        override fun onEndWithoutResult() {callback?.onEndWithoutResult()}
        override fun onError(p0: String?, p1: Int, p2: Int, p3: java.lang.Exception?, p4: Long, p5: Long, p6: Boolean) {
            callback?.onError(p0,p1,p2,p3,p4,p5,p6)
        }
        override fun onResult(p0: String?, p1: Long, p2: Long, p3: Boolean, p4: Boolean, wbest: JSONArray) {callback?.onResult(p0,p1,p2,p3,p4,wbest)}
        override fun onSpeechSoundDetect(p0: MutableList<NonSpeechSoundMsg>?) {}
        override fun onPartialResult(p0: String?, p1: Long,p2:Int) {callback?.onPartialResult(p0,p1,p2)}
        override fun onRawAudio(p0: ShortArray?, p1: Long) {
            callback?.onRawAudio(p0, p1)
        }
        override fun onVolume(p0: Double) {callback?.onVolume(p0)}
        override fun onSnr(p0: Double) {callback?.onSnr(p0)}
        override fun onLongAsrForeignLanguagePartialResult(p0: String?, p1: String?, p2: Long, p3: Int, p4: Int) {
            callback?.onLongAsrForeignLanguagePartialResult(p0, p1, p2, p3, p4)
        }

        override fun onLongAsrForeignLanguageResult(p0: String?, p1: String?, p2: Long, p3: Int, p4: Int, p5: Boolean, p6: Long, p7: Long, p8: Boolean) {
            callback?.onLongAsrForeignLanguageResult(p0, p1, p2,p3,p4,p5,p6,p7,p8)
        }

        override fun onSentenceEnd(p0: Long, p1: Long) {callback?.onSentenceEnd(p0,p1)}
        override fun onAllFinish() {
            callback?.onAllFinish()
            // Releases the manager only after the callback has seen the final event.
            manager?.release()
        }
    }

    /**
     * Only stores the session settings and builds the manager; nothing is read until feedFile runs
     * and uses these fields on its own thread.
     */
    fun start(context: Context,sessionId:Int, mode:Int, _sn: String, callback: IDictationProcessListener,_waveSave: WaveWriter,offset:Long, language: String){
        this.callback = callback
        this.waveWriter = _waveSave
        this.offset = offset
        this.sn = _sn
        this.sessionId = sessionId
        this.mode = mode
        this.manager = DictationEngines.createManager(context,listener, language)
    }

    fun feedFile(){
        ThreadUtil.runInBackground {
            manager?.start()
            var readLen = 0
            val wrapper = AvcJniWapper.getWrapper(AvcJniWapper.JNIWapperType.celtapi)
            val stream = BufferedInputStream(FileInputStream(source))
            // With a decoder, 80-byte frames are read; without one, 320-byte chunks are read and
            // treated as raw PCM.
            val buffer = if (wrapper != null ) ByteArray(80) else ByteArray(320)
            var index = 0
            // With a decoder the offset is skipped as bytes; without one it is scaled by 320/80.
            // So an offset of 160 skips two 80-byte frames, or 640 bytes, which is two 320-byte
            // raw chunks.
            if (offset > 0) wrapper?.let { stream.skip(offset) } ?: stream.skip(offset*320/80)
            // The writer gets start before any samples, and advance after the closing chunk.
            waveWriter?.start(sessionId,mode ,0,sn,false)
            try{
                stream.use {
                    while(stream.read(buffer).also{ readLen = it } >= 0){
                        // The raw path trims a short final read so that only the bytes actually
                        // read are converted; the decoder path passes readLen instead. A null
                        // result drops the chunk without advancing index.
                        var shortsbuffer = if(wrapper != null) wrapper.decode(buffer,readLen) else if (readLen < buffer.size) buffer.copyOf(readLen) else buffer
                        if(shortsbuffer != null) {
                            val shorts = ShortByteConverter.shortsFromBytes(shortsbuffer)
                            waveWriter?.appendSamples(sessionId,shorts,shorts.size)
                            manager?.feedExtAudio(index++, shorts)
                        }
                    }
                }
            }catch (e:Exception){e.printStackTrace()}
            // After the last chunk, 40 zero samples are sent under the negated chunk count, for
            // example -25 after 25 chunks; if no chunk was fed, the index is 0.
            manager?.feedExtAudio(-index, ShortArray(40))
            waveWriter?.advance(sessionId)
        }
    }

}
