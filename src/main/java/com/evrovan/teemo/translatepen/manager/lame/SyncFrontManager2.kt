/*
 * Runs pen audio through a front-end chain and sends the results to speech recognition, wave
 * saving and MP3 encoding. Incoming chunks from TR2 pens go straight to all three. Other chunks
 * collect in a ring buffer until 16000 samples are ready. Each block then passes through the
 * front-end algorithm, and its output splits: one copy goes through an AGC to the recognizer, and
 * another goes through a second stage and a hearing AGC to the wave saver and encoder. Call start
 * before feeding audio, since it initializes the algorithm objects and the encoder; stop releases
 * them and resets the counters and buffer.
 */
package com.evrovan.teemo.translatepen.manager.lame

import android.content.Context
import android.media.AudioRecord
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.speech.longasr.util.FileUtils
import com.evrovan.speech.longasr.util.RingBuffer
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.WaveSave
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.voice.SgAlg
import com.evrovan.voice.SogouFrontSimple

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * One shared instance holds all per-session state, so starting a new session stops the running one
 * first.
 */
class SyncFrontManager2 private constructor() {
    companion object {
        const val MAX_DUAL_TRACK_LENGTH = 16000
        /**
         * Built on first access under a lock, which also runs init and therefore the asset copy
         * and the thread start.
         */
        val INSTANCE : SyncFrontManager2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SyncFrontManager2()
        }
    }

    /**
     * Zero means no session is active; start checks this to decide whether to stop a previous
     * session.
     */
    private var sessionId = 0
    private var fileId = 0
    /**
     * originIndex counts incoming chunks and is also passed to the recognizer. ringIndex counts
     * 16000-sample blocks taken from the ring buffer, and handlerIndex counts calls to process.
     * Stop resets all three.
     */
    private var originIndex = 0
    private var ringIndex = 0
    private var handlerIndex = 0
    private var sn = ""
    private var lameManager: LameManager2? = null

    private var engine: DictationProcessManager? = null
    private var waveSave:WaveSave? = null

    /**
     * Optional PCM dumps of each processing stage; each is written only when non-null, write
     * failures are printed and skipped, and stop closes whichever are open.
     */
    private var mAfePCMOutputStream: RandomAccessFile? = null
    private var mAsrPCMOutputStream: RandomAccessFile? = null
   private var mFrontPCMOutputStream: RandomAccessFile? = null
    private var mOriginPCMOutputStream: RandomAccessFile? = null


    private val mAgc = SgAlg("agc")
    private val mAgcHearing = SgAlg("agc")
    private val mAfeFD = SgAlg("afefd")
    private val sogouFrontSimple = SogouFrontSimple()

    /**
     * Capacity is twice one processing block, so samples left over from one block can wait while
     * the next one fills.
     */
    private var ringBuffer = RingBuffer(MAX_DUAL_TRACK_LENGTH * 2, 0.toShort())
    private val cfgPath: File
    private val agcPath: File

    private var handler: Handler? = null


    init {
        val appPath = FileUtil.getAppPath()
        if (!appPath.exists()) {
            appPath.mkdir()
        }
        val dirPath = File(appPath, "mode")
        if (!dirPath.exists()) {
            dirPath.mkdir()
        }
        cfgPath = File(dirPath, "config.fanyi.ini")
        agcPath = File(dirPath, "agc.hearing.conf")

        // Throws if the application object or its context is not yet set when the singleton is
        // first used.
        val context = App.app!!.applicationContext!!
        copyFiles(context)

        // The handler is bound to the new thread's looper, so messages sent to it run process on
        // that thread rather than on the sender's.
        val thread = FrontThread()
        thread.start()
        handler = Handler(thread.looper, thread)
    }

    private fun copyFiles(context: Context) {
        // Existing copies are deleted first, so the assets are copied afresh each time the
        // singleton is built.
        if (cfgPath.exists()) {
            cfgPath.delete()
        }
        if (agcPath.exists()) {
            agcPath.delete()
        }
        FileUtils.AssetToSD(context, "front/config_fanyibi.ini", cfgPath.path)
        FileUtils.AssetToSD(context, "front/agc_hearing.conf", agcPath.path)
    }

    fun start(sessionId: Int, fileId: Int, sn: String, lameManager: LameManager2, engine: DictationProcessManager?, waveSave: WaveSave) {
        d("SyncFrontManager start sessionId:$sessionId, fileId:$fileId, originIndex:$originIndex, ringIndex:$ringIndex, handlerIndex:$handlerIndex")
        if (this.sessionId != 0) {
            stop()
        }
        this.sessionId = sessionId
        this.fileId = fileId
        this.lameManager = lameManager
        this.engine = engine
        this.waveSave = waveSave
        this.sn = sn

        // The plain AGC and the afefd object start with empty arguments, while the hearing AGC and
        // the front end get the copied config files; stop calls exit on the same four objects.
        mAgc.init("","")
        mAgcHearing.init(agcPath.parent, agcPath.name)
        mAfeFD.init("","")
        sogouFrontSimple.init(cfgPath.path)
        val userId = App.app!!.getUserId_2()
        // The encoder buffer size is in samples: the AudioRecord minimum for 16 kHz in bytes,
        // raised to at least 8192, then halved. For example, a 3840-byte minimum gives 8192 / 2 =
        // 4096.
        lameManager.start(FileCenter.getMp3(userId, sessionId, fileId), Math.max(8192, AudioRecord.getMinBufferSize(16000, 16, 2)) / 2)

    }

    fun switchEngine(engine: DictationProcessManager) {
        // Only the reference changes, so blocks processed after this call go to the new engine.
        this.engine = engine
    }

    fun stop() {
        d("SyncFrontManager stop sessionId:$sessionId, fileId:$fileId, originIndex:$originIndex, ringIndex:$ringIndex, handlerIndex:$handlerIndex")
        mFrontPCMOutputStream?.close()
        mAfePCMOutputStream?.close()
        mAsrPCMOutputStream?.close()
        mOriginPCMOutputStream?.close()
        lameManager?.stop()
        sessionId = 0
        fileId = 0
        ringIndex = 0
        handlerIndex = 0
        originIndex = 0
        sn = ""
        ringBuffer = RingBuffer(MAX_DUAL_TRACK_LENGTH * 2, 0.toShort())

        // Drops queued blocks not yet handled by FrontThread, so they are not processed against
        // the reset state.
        handler?.removeMessages(1)

        mAgc.exit()
        mAgcHearing.exit()
        mAfeFD.exit()
        sogouFrontSimple.exit()
    }

    fun onBuffer(index: Int, dataInShort: ShortArray) {
        //对于TR2，原始数据直接送入识别、保存和编码
        if (PenTransform.isTR2(sn)) {
            // This path bypasses the ring buffer and front end, so the caller's index and chunk
            // size pass through unchanged.
            engine?.feedExtAudio(index, dataInShort)
            waveSave?.addData(sessionId, dataInShort, dataInShort.size)
            lameManager?.postData(dataInShort, dataInShort.size)
        }

        //做前端处理
        else {
            // Runs the whole chain on the caller's thread before returning.
            syncHandleData(dataInShort)
        }
    }

    private fun  handleData(dataInShort:ShortArray) {
        // Uses the same accumulation as syncHandleData, but hands the finished block to
        // FrontThread instead of processing it inline.
        val rawData = accumulation(dataInShort)
        if (rawData != null) {
            postData(rawData, rawData!!.size)
        }
    }

    /**
     * 累积数据达到16000 * 2
     */
    fun syncHandleData(dataInShort: ShortArray): Int {
        val rawData = accumulation(dataInShort)
        if (rawData != null) {

            // Reports the block size in bytes, two per 16-bit sample: a full 16000-sample block
            // returns 32000, and a call that only fills the buffer returns 0.
            val ret = rawData.size * 2
            process(rawData)
            return ret
        } else {
            return 0
        }
    }

    private fun accumulation(dataInShort: ShortArray): ShortArray? {
        originIndex++
        if (mOriginPCMOutputStream != null) {
            val originData = ByteArrayUtil.toByteArray(dataInShort)
            try {
                mOriginPCMOutputStream?.write(originData)
            } catch (e: IOException ) {
                e.printStackTrace()
            }
        }

        // Example: with chunks of 4096 samples, the fourth write brings the buffer to 16384, one
        // 16000-sample block is read out, and 384 samples remain for the next block.
        ringBuffer.write(dataInShort, 0, dataInShort.size)
        val length = ringBuffer.getLength()
        if (length < MAX_DUAL_TRACK_LENGTH) {
            return null
        }
        // Length is at least 16000 here, so the min always yields 16000 and any extra samples stay
        // buffered.
        val rawData = ShortArray(Math.min(length, MAX_DUAL_TRACK_LENGTH))
        ringBuffer.read(rawData, 0, rawData.size)
        ringIndex++
        d("FrontThread pre handler originIndex:$originIndex, ringIndex:$ringIndex, ring size:${rawData.size}, time:${System.currentTimeMillis()}")
        return rawData
    }

    private fun postData(rawData: ShortArray, readSize: Int) {
        if (handler == null) {
            return
        }
        // What code 1 is the only one FrontThread acts on; arg1 carries the size, but
        // handleMessage reads only obj.
        val msg = handler?.obtainMessage(1)
        msg?.obj = rawData
        msg?.arg1 = readSize
        handler?.sendMessage(msg)
    }

    fun process(data: ShortArray) {


        handlerIndex++
        if (data.size === 0) {
            return
        }

//前端处理
        val output = sogouFrontSimple.process(data, data!!.size / 2, 2)
        if (output != null) {
            if (mFrontPCMOutputStream != null) {
                val frontData = ByteArrayUtil.toByteArray(output)
                try {
                    mFrontPCMOutputStream?.write(frontData)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            val output2 = mAgc.process(output!!, output!!.size)
            if (output2 != null) {
                // The recognizer is given originIndex, the running count of incoming chunks,
                // rather than a block counter.
                engine?.feedExtAudio(originIndex, output2)
                if (mAsrPCMOutputStream != null) {
                    val asrData = ByteArrayUtil.toByteArray(output2)
                    try {
                        mAsrPCMOutputStream?.write(asrData)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }

            //降噪处理
            val agc_out_hearing = mAfeFD.process(output!!, output!!.size)
            if (agc_out_hearing != null) {
                val agc_out_hearing2 = mAgcHearing.process(agc_out_hearing!!, agc_out_hearing!!.size)
                if (agc_out_hearing2 == null) {
                    // The saver still gets a call with an empty array when the hearing AGC yields
                    // nothing, while the encoder and dump are skipped.
                    waveSave?.addData2(sessionId, ShortArray(0), 0)
                } else {
                    waveSave?.addData2(sessionId, agc_out_hearing2, agc_out_hearing2!!.size)
                }

                if (agc_out_hearing2 != null) {
                    lameManager?.encode(agc_out_hearing2!!, agc_out_hearing2?.size ?: 0)
                    if (mAfePCMOutputStream != null) {
                        val afeData = ByteArrayUtil.toByteArray(agc_out_hearing2)
                        try {
                            mAfePCMOutputStream?.write(afeData)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

    }

    inner class FrontThread : HandlerThread("FrontThread"), Handler.Callback {

        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                1 -> process((msg.obj as ShortArray))
            }
            // Returning true marks every message as handled, including codes other than 1, which
            // are ignored.
            return true
        }
    }

}
