package com.evrovan.teemo.translatepen.manager.lame

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evrovan.speech.front.agc.Agc
import com.evrovan.speech.front.agc.AgcConfig
import com.evrovan.speech.front.agc.AgcResult
import com.evrovan.speech.front.sgfront.SgFront
import com.evrovan.speech.front.sgfront.SgFrontConfig
import com.evrovan.speech.front.sgfront.SgFrontResult
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.speech.longasr.util.FileUtils
import com.evrovan.speech.longasr.util.RingBuffer
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.SyncFrontStrategy
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.WaveWriter
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ShortByteConverter
import java.io.File

/**
 * Description:音频前处理，单例类
 */
class AsyncFrontManager private constructor() {
    /**
     * Shared by three threads: the caller's thread calls init, start and stop, WriteThread calls
     * write, and ReadThread calls readAsr and readKws.
     */
    private val sgFront = SgFront()
    private val agc = Agc()

    companion object {
        // Creating the instance runs init, which copies the config assets and starts WriteThread,
        // so App.getApplication() must already be non-null when INSTANCE is first read.
        val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AsyncFrontManager() }
        private const val MSG_AUDIO = 0x01
    }

    /**
     * Zero means no session is active; start calls stop first whenever this is non-zero.
     */
    private var sessionId = 0
    private var variant = 0
    private var lameManager: LameManager? = null
    private var waveSaver: WaveWriter? = null
    private var ringBuffer: RingBuffer? = null
    /**
     * Zero means apply has not run yet. The value also scales the ring buffer capacity (16000 *
     * mode), the drain threshold (mode * 16000 / 2) and the count passed to sgFront.write (bytes /
     * mode).
     */
    private var mode: Int = 0
    private var configFile = File("")
    private var agcFile = File("")
    private var dictationManager: DictationProcessManager? = null
    private var readThread : ReadThread ?= null
    /**
     * Gates feeding the dictation manager in both the direct path and ReadThread; start resets it
     * to true.
     */
    private var engineEnabled = true

    fun setEngineEnabled(enable: Boolean) {
        engineEnabled = enable
    }

    /**
     * Deletes and re-copies both config files for c1 and d1 each time the singleton is built, so
     * any edits to the on-disk copies are overwritten.
     */
    private fun copyAssetsToSd(context: Context) {
        val fileRoot = FileUtils2.getFileRoot()

        val modeMainFile = File(fileRoot.absolutePath + "/mode/c1")
        if(!modeMainFile.exists()){
            modeMainFile.mkdir()
        }
        val modeDFile = File(fileRoot.absolutePath + "/mode/d1")
        if(!modeDFile.exists()){
            modeDFile.mkdir()
        }
        val controlF = File(modeMainFile, "config-level2.ini")
        val agcF = File(modeMainFile, "agc_hearing.conf")
        controlF.delete()
        agcF.delete()
        FileUtils.AssetToSD(context, "front/c1/config-level2.ini", controlF.getPath())
        FileUtils.AssetToSD(context, "front/c1/agc_hearing.conf", agcF.getPath())
        val controlF4File = File(modeDFile, "config-level2.ini")
        val agcF4File = File(modeDFile, "agc_hearing.conf")
        controlF4File.delete()
        agcF4File.delete()
        FileUtils.AssetToSD(context, "front/d1/config-level2.ini", controlF4File.getPath())
        FileUtils.AssetToSD(context, "front/d1/agc_hearing.conf", agcF4File.getPath())
    }

    private val handler: Handler

    init {
        //这个需要放在调用sgfront的init方法之前
        val context = App.getApplication()!!.applicationContext
        copyAssetsToSd(context)
        val ht = WriteThread()
        ht.start()
        // HandlerThread.getLooper blocks until the looper exists, and the thread itself is the
        // callback, so MSG_AUDIO messages are handled one at a time on WriteThread.
        handler = Handler(ht.looper, ht)
    }

    /**
     * Picks the config pair and is the only place sgFront.init runs. For example, mode 4 reads
     * mode/d1/config-level2.ini, while mode 1 reads the c1 copy.
     */
    fun apply(mode: Int) {
        this.mode = mode
        // mode 4 uses the d1 configuration, every other mode the c1 one
        if (mode == 4){
            configFile = File(FileUtils2.getFileRoot().absolutePath + "/mode/d1/config-level2.ini")
            agcFile = File(FileUtils2.getFileRoot().absolutePath + "/mode/d1/agc_hearing.conf")

        }else {
            configFile = File(FileUtils2.getFileRoot().absolutePath + "/mode/c1/config-level2.ini")
            agcFile = File(FileUtils2.getFileRoot().absolutePath + "/mode/c1/agc_hearing.conf")
        }
        val sgFrontConfig: SgFrontConfig = SgFrontConfig()
        sgFrontConfig.configFile = configFile.getAbsolutePath()
        logDebug("slj sgFront.init() after ret:" + sgFront.init(sgFrontConfig))
    }

    /**
     * Starts front-end processing and encoding for a session.
     * [isReStart] selects the record file that is named without the variant.
     */
    fun start(sessionId: Int, variant: Int, mode: Int, lameManager: LameManager, dictationManager: DictationProcessManager?, waveSave: WaveWriter,isReStart: Boolean = false) {
        // The front end is re-initialised only when the mode changes. On the first start this.mode
        // is 0, so nothing is released before apply runs.
        if (mode != this.mode) {
            if (this.mode != 0) {
                release()
            }
            apply(mode)
        }
        engineEnabled = true
        // Ends the previous session before its encoder, buffers and thread references are
        // overwritten.
        if (this.sessionId != 0) {
            stop()
        }
        this.sessionId = sessionId
        this.variant = variant
        this.lameManager = lameManager
        this.dictationManager = dictationManager
        this.waveSaver = waveSave
        // A fresh buffer is made each session, so leftover samples from the last one are dropped.
        // With mode 2, capacity is 32000 samples and WriteThread drains at 16000.
        this.ringBuffer = RingBuffer(16000 * mode, 0.toShort())
        logDebug("slj sgFront.start() after ret:" + sgFront.start())
        // The AGC is re-initialised every start from the agcFile chosen by apply.
        val config = AgcConfig()
        config.configFileDir = agcFile.getParent()
        config.configFileName = agcFile.getName()
        config.enableUseGain = true
        agc.init(config)
        agc.reset()
        readThread = ReadThread()
        readThread?.start()

        val outFile: File = if(isReStart) TranslatePenFiles.getNamedFile(App.getInstance()!!.getUserId(), sessionId) else TranslatePenFiles.getRecordFile(App.getInstance()!!.getUserId(), sessionId, variant)
        // The minimum size is in bytes of 16-bit PCM, so halving gives a sample count. For
        // example, a minimum of 1280 is raised to 8192 and then passed as 4096.
        val minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        lameManager.start(outFile, Math.max(8192, minBufferSize) / 2)
    }

    /**
     * Stops the encoder, drops any audio still queued for WriteThread and asks ReadThread to exit
     * after its current loop pass.
     */
    fun stop() {
        if (lameManager != null) {
            lameManager!!.stop()
            lameManager = null
        }
        sessionId = 0
        variant = 0
        bufferSeconds = 0
        sampleCount = 0
        handler.removeMessages(MSG_AUDIO)
        readThread?.requestStop()
        logDebug("slj sgFront.stop() after ret:" + sgFront.stop())
    }

    /**
     * Only the front end is released; the AGC is left as is.
     */
    fun release() {
        logDebug("slj sgFront.release() after " + sgFront.release())
    }

    private var bufferSeconds = 0

    private var sampleCount = 0

    fun setDictationManager(engine: DictationProcessManager) {
        this.dictationManager = engine
    }

    /**
     * The strategy is looked up on every call. Without buffering, raw samples go straight to
     * dictation, the wave writer and the encoder. Otherwise they are queued for the front end, and
     * ReadThread delivers the processed output.
     */
    fun feedAudio(sourceType: Int, dataInShort: ShortArray) {
        if (PenConfigFactory.createConfig().syncFrontStrategy == SyncFrontStrategy.SFS_WITHNOT_BUFFER){
            if (engineEnabled) dictationManager?.feedExtAudio(sourceType, dataInShort)
            if(waveSaver != null){
                waveSaver!!.appendSamples(sessionId, dataInShort, dataInShort.size)
            }
            lameManager?.encode(dataInShort, dataInShort.size)
        } else {
            sendToWriteThread(dataInShort)
        }
    }

    /**
     * The array is passed by reference and not copied, so callers must not change it after
     * feeding.
     */
    private fun sendToWriteThread(data: ShortArray?) {

        val msg = handler.obtainMessage(MSG_AUDIO)
        if (msg != null) {
            msg.obj = data
        }
        handler.sendMessage(msg)
    }

    /**
     * Busy-polls the front end with no sleep until requestStop is called. ASR output goes to
     * dictation as source type 1, and KWS output goes through the AGC to the encoder and the wave
     * writer.
     */
    inner class ReadThread : Thread("ReadThread") {
        /**
         * Volatile so that a stop set from another thread is seen by the loop.
         */
        @Volatile
        private var shouldStop = false

        fun requestStop() {
            shouldStop = true
        }

        override fun run() {
            val sgFrontResultAsr = SgFrontResult()
            val sgFrontResult = SgFrontResult()
            var ret: Int
            while (!shouldStop) {
                ret = sgFront.readAsr(sgFrontResultAsr)
                if(ret == 0 && engineEnabled){
                    dictationManager?.feedExtAudio(1, ShortByteConverter.shortsFromBytes(sgFrontResultAsr.outAudioData))
                }
                ret = sgFront.readKws(sgFrontResult)
                if (ret == 0) {
                    val agcResult = AgcResult()
                    // Samples are encoded only when the AGC returns 0 and produces output;
                    // otherwise that chunk is dropped.
                    if (agc.doAgc(sgFrontResult.outAudioData, sgFrontResult.outAudioData.size, agcResult) == 0 && agcResult.outData != null) {
                        val audioData: ShortArray = ShortByteConverter.shortsFromBytes(agcResult.outData)
                        lameManager?.encode(audioData, audioData.size)
                        waveSaver?.appendSamplesImmediate(sessionId, audioData, audioData.size)
                    }
                }
            }
        }
    }

    inner class WriteThread constructor() : HandlerThread("WriteThread"), Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_AUDIO -> writeAudio(msg.obj as ShortArray)
            }
            return true
        }

        private fun writeAudio(data: ShortArray) {
            val bytes = drainToBytes(data) ?: return
            // With mode 2, 16000 drained samples become 32000 bytes, so 16000 is passed along with
            // mode 2.
            sgFront.write(bytes, bytes.size / mode, mode)
        }

        // Collects samples until mode * 16000 / 2 are buffered, then drains that many as bytes
        private fun drainToBytes(data: ShortArray): ByteArray? {
            ringBuffer?.write(data, 0, data.size)

            val available = ringBuffer?.getLength() ?: 0
            if (available < mode * 16000 / 2) {
                return null
            }
            // Exactly threshold samples are read and any excess stays buffered. With mode 1 and
            // 10000 available, 8000 are drained and 2000 remain.
            val tmp = ShortArray(Math.min(available, mode * 16000 / 2))
            ringBuffer?.read(tmp, 0, tmp.size)
            return ShortByteConverter.bytesFromShorts(tmp)
        }
    }
}
