/*
 * Runs a pen recording session's audio through a front-end pipeline: 16-bit samples arrive in
 * onBuffer, and for pens that PenTransform.isTR2 accepts they go straight to the dictation engine,
 * wave saver and MP3 encoder. Other pens' samples are posted to one HandlerThread, which appends
 * them to the origin file and writes them into SogouFront. A reader thread started by start pulls
 * processed samples back out, feeds the engine, passes them through AfeFd and encodes the result.
 * start must run before onBuffer so that streams and collaborators are set, and stop closes the
 * streams, stops the encoder and resets the counters.
 */
package com.evrovan.teemo.translatepen.manager.lame

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.speech.longasr.util.FileUtils
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.WaveSave
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.voice.AfeFd
import com.evrovan.voice.SogouFront

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlin.LazyThreadSafetyMode
import kotlin.concurrent.thread

class FrontManager private constructor() {

    companion object {
        /**
         * Capacity, in samples, of the reader thread's reused buffer, so each read4Asr call asks
         * for up to 1024 samples.
         */
        const val MAX_LENGTH = 1024

        /**
         * Created on first access, and that access runs init, which dereferences App.app with !!,
         * so the application object must exist by then.
         */
        val instance: FrontManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FrontManager() }
    }

    // Afe
    private val mAfe = AfeFd()

    // start config
    private var sn: String? = ""
    private var sessionId: Int = 0
    private var fileId: Int = 0
    /**
     * Counts chunks the reader thread feeds to the engine and is passed to feedExtAudio as the
     * chunk index.
     */
    private var readIndex = 0  // for asr
    /**
     * Counts chunks the write thread handled; stop returns it, then resets both counters to zero.
     */
    private var pcmIndex = 0

    // ASR PCM
    @Volatile
    private var mAsrPCMOutputStream: FileOutputStream? = null
    // AFE PCM
    @Volatile
    private var mAfePCMOutputStream: FileOutputStream? = null
    // Origin PCM
    @Volatile
    private var mOriginPCMOutputStream: FileOutputStream? = null


    // originData 直接保存mp3
    private var lameManager: LameManager? = null

    private var engine: DictationProcessManager? = null
    private var waveSave: WaveSave? = null

    // path
    private val cfgPath: String
    private val agcPath: String

    @Volatile
    private var handler: Handler? = null

    /**
     * Config files are recreated from assets on every construction before SogouFront.init reads
     * them; the write thread is started before its looper is taken for the handler.
     */
    init {
        val appPath = FileUtil.getAppPath()
        if (!appPath.exists()) {
            appPath.mkdir()
        }

        val modePath = File(appPath, "mode")
        if (!modePath.exists()) {
            modePath.mkdir()
        }

        cfgPath = File(modePath, "config.fanyi.ini").path
        agcPath = File(modePath, "agc.hearing.conf").path

        val context = App.app!!.applicationContext
        copyFiles(context)

        SogouFront.init(cfgPath)

        val writeThread = WriteThread(this)
        writeThread.start()
        handler = Handler(writeThread.looper, writeThread)

        mAfe.init("", "")
    }


    /**
     * Deleting first means an older copy on storage never survives, and this must run after
     * cfgPath and agcPath are assigned in init.
     */
    private fun copyFiles(applicationContext: Context) {
        val cfg = File(cfgPath)
        val agc = File(agcPath)
        if (cfg.exists()) {
            cfg.delete()
        }
        if (agc.exists()) {
            agc.delete()
        }

        FileUtils.AssetToSD(applicationContext, "front/config_fanyibi.ini", cfgPath)
        FileUtils.AssetToSD(applicationContext, "front/agc_hearing.conf", agcPath)
    }

    @Throws(FileNotFoundException::class)
    fun start(sessionId: Int,
              fileId: Int,
              sn: String?,
              lameManager: LameManager,
              engine: DictationProcessManager?,
              waveSave: WaveSave) {

        // The check reads the sessionId parameter, so any non-zero new session first runs stop,
        // closing streams and the encoder left from an earlier session.
        if (sessionId != 0) {
            stop()
        }

        this.sessionId = sessionId
        this.fileId = fileId

        this.lameManager = lameManager
        this.engine = engine
        this.waveSave = waveSave
        this.sn = sn

        val userId = App.app?.userId_2
        // All three files open in append mode, so restarting the same session and file adds to
        // existing data.
        this.mOriginPCMOutputStream = FileOutputStream(FileCenter.getOriginMp3(userId, sessionId, fileId), true)
        this.mAsrPCMOutputStream = FileOutputStream(FileCenter.getFrontASRPCM(userId, sessionId, fileId), true)
        this.mAfePCMOutputStream = FileOutputStream(FileCenter.getFrontAfePCM(userId, sessionId, fileId), true)


        val bufferSize = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // Frame size is half the larger of 8192 bytes and the platform minimum for 16 kHz mono
        // 16-bit capture; any minimum below 8192 gives 4096.
        lameManager.start(FileCenter.getMp3(App.app!!.userId_2, sessionId, fileId), Math.max(8192, bufferSize) / 2)

        d("FrontManager start $sessionId, $fileId, $pcmIndex, $readIndex")
        SogouFront.start()

        // Each start launches a new reader thread, which runs until read4Asr returns a negative
        // size.
        startRead()
    }

    fun stop(): Int {

        d("FrontManager stop $sessionId, $fileId, $pcmIndex, $readIndex")

        SogouFront.stop()

        // Fields are nulled before closing so the writer and reader threads skip further writes; a
        // write already past its null check that meets a closed stream throws an IOException,
        // which those threads catch and print.
        val afeOut = mAfePCMOutputStream
        val asrOut = mAsrPCMOutputStream
        val originOut = mOriginPCMOutputStream
        mAfePCMOutputStream = null
        mAsrPCMOutputStream = null
        mOriginPCMOutputStream = null
        afeOut?.close()
        asrOut?.close()
        originOut?.close()

        lameManager?.stop()

        // Captured before the reset so the caller gets the number of chunks written in this
        // session.
        val index = pcmIndex

        this@FrontManager.sessionId = 0
        this@FrontManager.fileId = 0
        this@FrontManager.readIndex = 0
        this@FrontManager.pcmIndex = 0

        return index
    }

    fun onBuffer(index: Int, dataInShort: ShortArray) {

        // TR2 pens bypass SogouFront and AfeFd; other pens reach the engine and encoder only
        // later, through the reader thread.
        if (PenTransform.isTR2(sn)) {

            engine?.feedExtAudio(index, dataInShort)

            waveSave?.addData(sessionId, dataInShort, dataInShort.size)

            lameManager?.encode(dataInShort, dataInShort.size)

        } else {

            waveSave?.addData(sessionId, dataInShort, dataInShort.size)

            postData(dataInShort, dataInShort.size)
        }
    }

    // ******************************** write
    class WriteThread(private val frontManager: FrontManager): HandlerThread("WriteThread"), Handler.Callback {
        /**
         * Returns true for every message, so none fall through to the Handler's own handling; only
         * what == 1 carries a sample array.
         */
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 1) {
                startWrite(msg.obj as ShortArray)
            }
            return true
        }

        private fun startWrite(byteBuffer: ShortArray) {
            frontManager.pcmIndex++
            if (frontManager.mOriginPCMOutputStream != null) {
                val bytes = ByteArrayUtil.toByteArray(byteBuffer)
                try {
                    frontManager.mOriginPCMOutputStream?.write(bytes)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            // Passes half the array length as the count, e.g. 512 for a 1024-sample array.
            SogouFront.write(byteBuffer, byteBuffer.size / 2, 2)
        }
    }

    private fun postData(rawData: ShortArray, readSize: Int) {
        // Does nothing while the handler is null; the array is queued by reference, so changing it
        // after posting changes what the write thread writes.
        handler?.let {
            val msg = it.obtainMessage(1)
            msg.obj = rawData
            msg.arg1 = readSize
            it.sendMessage(msg)
        }
    }

    private fun startRead() {
        thread {
            val buffer1 = ShortArray(MAX_LENGTH)
            while (true) {
                // This read's result is ignored and its samples are overwritten by the read4Asr
                // call that follows.
                SogouFront.read4Kws(buffer1, buffer1.size)

                val size = SogouFront.read4Asr(buffer1, buffer1.size)
                // A zero size retries at once without sleeping; a negative size ends the thread.
                if (size == 0) continue
                if (size < 0) break

                readIndex++
                d("FrontManager startRead $sessionId, $pcmIndex, $readIndex, $size")

                // A fresh array keeps later reads into buffer1 from altering a chunk already
                // handed on.
                val byteBuffer = ShortArray(size)
                System.arraycopy(buffer1, 0, byteBuffer, 0, size)

                /**
                 * 回传给识别引擎的数据，也就是Front处理后的数据
                 */
                engine?.feedExtAudio(readIndex, byteBuffer)

                //设置AFE覆盖角度
                SogouFront.setFixAngle(SogouFront.getAngle())

                // 存入asr的pcm
                if (mAsrPCMOutputStream != null) {
                    val bytes = ByteArrayUtil.toByteArray(byteBuffer)
                    try {
                        mAsrPCMOutputStream?.write(bytes)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }

                // A null or empty AFE result skips encoding and the AFE file for this chunk; its
                // ASR copy was already written.
                val outPutData = mAfe.process(byteBuffer, byteBuffer.size)
                if (outPutData == null || outPutData.size == 0) continue
                /**
                 * 回传给lame进行编码的音频流，AFE处理过的音频流
                 */
                lameManager?.encode(outPutData, outPutData.size)

                if (mAfePCMOutputStream != null) {
                    val bytes = ByteArrayUtil.toByteArray(outPutData)
                    try {
                        mAfePCMOutputStream?.write(bytes)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
