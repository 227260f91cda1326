/*
 * Runs a two-branch audio pipeline for 16-bit PCM chunks arriving from a pen. When `sn` identifies
 * a TR2 device, each chunk goes unchanged to the recognition engine, the wave saver and the MP3
 * encoder. Otherwise chunks build up in a ring buffer until 16000 samples are queued. That block
 * then goes through the front-end stage, where the AGC output feeds the engine and the afefd plus
 * hearing-AGC output goes to the wave saver and the encoder. `start` must run before any buffer
 * arrives, and `stop` clears all per-session state and shuts the algorithms down.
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
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

/**
 * 同步前端处理
 */
class SyncFrontManager private constructor() {

    companion object {
        /**
         * Lazy synchronized singleton. Its first access copies the config assets and starts the
         * worker thread.
         */
        val INSTANCE: SyncFrontManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SyncFrontManager() }

        /**
         * Block size in samples that `accumulation` hands on. The ring buffer holds twice this, so
         * it has room for one extra partial block.
         */
        const val MAX_DUAL_TRACK_LENGTH = 16000

    }

    /**
     * `mAgc` output goes only to the recognition engine, while `mAgcHearing` runs after `mAfeFD`
     * and its output is saved and encoded.
     */
    private val mAgc = SgAlg("agc")
    private val mAgcHearing = SgAlg("agc")
    private val mAfeFD = SgAlg("afefd")
    private val sogouFrontSimple = SogouFrontSimple()

    /**
     * Each of these debug PCM dumps is written only while non-null, and `stop` closes all four.
     */
    private var mOriginPCMOutputStream: RandomAccessFile? = null

    private var mFrontPCMOutputStream: RandomAccessFile? = null

    private var mAfePCMOutputStream: RandomAccessFile? = null

    private var mAsrPCMOutputStream: RandomAccessFile? = null

    private val cfgPath: File
    private val agcPath: File

    /**
     * 0 means no session is active. `start` checks it to close a running session first.
     */
    private var sessionId = 0
    private var fileId = 0
    private var sn: String = ""
    private var lameManager: LameManager? = null
    private var waveSave: WaveSave? = null
    private var engine: DictationProcessManager? = null

    private var ringBuffer = RingBuffer(MAX_DUAL_TRACK_LENGTH * 2, 0.toShort())
    private var handler: Handler?

    private var originIndex = 0
    private var ringIndex = 0
    private var handlerIndex = 0

    init {
        var appPath = FileUtil.getAppPath()
        if (!appPath.exists()) {
            appPath.mkdir()
        }
        var modelDir = File(appPath, "mode")
        if (!modelDir.exists()) {
            modelDir.mkdir()
        }
        cfgPath = File(modelDir, "config.fanyi.ini")
        agcPath = File(modelDir, "agc.hearing.conf")

        // The files must be in place before `start`, because the front-end and hearing-AGC init
        // read these paths.
        copyFiles(App.app!!.applicationContext)

        val frontThread = FrontThread()
        frontThread.start()
        // `start()` runs before the handler is built so that the thread's looper exists. Messages
        // with `what` 1 then run `process` on that thread.
        handler = Handler(frontThread.looper, frontThread)
    }

    private fun copyFiles(context: Context) {
        if (cfgPath.exists()) {
            // Deleting first makes every construction rewrite the files from the assets.
            cfgPath.delete()
        }
        if (agcPath.exists()) {
            agcPath.delete()
        }
        FileUtils.AssetToSD(context, "front/config_fanyibi.ini", cfgPath.path)
        FileUtils.AssetToSD(context, "front/agc_hearing.conf", agcPath.path)
    }

    @Throws(FileNotFoundException::class)
    fun start(sessionId: Int, fileId: Int, sn: String, lameManager: LameManager, engine: DictationProcessManager?, waveSave: WaveSave) {
        d("SyncFrontManager start sessionId:$sessionId, fileId:$fileId, originIndex:$originIndex, ringIndex:$ringIndex, handlerIndex:$handlerIndex")
        // A second `start` without `stop` tears down the old session, including its encoder and
        // algorithm instances.
        if (this.sessionId != 0) {
            stop()
        }
        this.sessionId = sessionId
        this.fileId = fileId
        this.lameManager = lameManager
        this.engine = engine
        this.waveSave = waveSave
        this.sn = sn
        // Only the hearing AGC gets a config directory and file name, and the front-end gets the
        // ini path. The other two init calls use empty strings.
        mAgc.init("", "")
        mAgcHearing.init(agcPath.parent, agcPath.name)
        mAfeFD.init("", "")
        sogouFrontSimple.init(cfgPath.path)

        // The value is in bytes and never below 8192. Halving it gives the encoder a size in
        // 16-bit samples, e.g. 8192 bytes gives 4096.
        var bufferSize = Math.max(8192, AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT))

        var createFile = FileCenter.getMp3(App.app!!.userId_2, sessionId, fileId)
        lameManager.start(createFile, bufferSize / 2)
    }

    /**
     * 切换引擎句柄
     */
    fun switchEngine(engine: DictationProcessManager) {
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
        // A fresh buffer drops any leftover under 16000 samples, so the next session does not
        // start with stale audio.
        ringBuffer = RingBuffer(MAX_DUAL_TRACK_LENGTH * 2, 0.toShort())
        sn = ""


        // Removes queued blocks so they cannot be processed after the algorithms below have
        // exited.
        handler?.removeMessages(1)

        mAgc.exit()
        mAgcHearing.exit()
        mAfeFD.exit()
        sogouFrontSimple.exit()
    }

    fun onBuffer(index: Int, dataInShort: ShortArray) {
        // TR2 audio skips the ring buffer and all front-end processing. The engine gets the
        // caller's own index here.
        if (PenTransform.isTR2(sn)) {
            engine?.feedExtAudio(index, dataInShort)
            waveSave?.addData(sessionId, dataInShort, dataInShort.size)
            lameManager?.encode(dataInShort, dataInShort.size)
        } else {
            syncHandleData(dataInShort)
        }
    }

    private fun handleData(dataInShort: ShortArray) {
        accumulation(dataInShort)?.let {
            postData(it, it.size)
        }
    }

    fun syncHandleData(dataInShort: ShortArray): Int {
        // Returns the number of bytes consumed, e.g. 16000 samples gives 32000. It returns 0 while
        // the buffer is still below one block.
        return accumulation(dataInShort)?.let {
            val length = it.size * 2
            process(it)
            length
        } ?: 0
    }

    private fun accumulation(dataInShort: ShortArray): ShortArray? {
        // Counts every incoming chunk. `process` later passes this count to the engine, not the
        // number of blocks processed.
        originIndex++
        if (mOriginPCMOutputStream != null) {
            var dataInByte = ByteArrayUtil.toByteArray(dataInShort)
            try {
                mOriginPCMOutputStream!!.write(dataInByte)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        ringBuffer.write(dataInShort, 0, dataInShort.size)
        val length = ringBuffer.length
        // Example with 4096-sample chunks: the fourth write brings the length to 16384. A
        // 16000-sample block is read out and 384 samples stay for the next block.
        if (length >= MAX_DUAL_TRACK_LENGTH) {
            // Inside this branch the minimum is always 16000.
            var ringData = ShortArray(minOf(length, MAX_DUAL_TRACK_LENGTH))
            ringBuffer.read(ringData, 0, ringData.size)
            ringIndex++
            d("FrontThread pre handler originIndex:$originIndex, ringIndex:$ringIndex, ring size:${ringData.size}, time:${System.currentTimeMillis()}")
            return ringData
        } else {
            return null
        }
    }

    private fun postData(rawData: ShortArray, readSize: Int) {
        // `handler` is set in `init`, so this guard only matters if it is ever cleared.
        if (handler == null) {
            return
        }
        var message: Message? = handler?.obtainMessage(1)
        message?.obj = rawData
        message?.arg1 = readSize
        handler?.sendMessage(message)
    }

    fun process(data: ShortArray) {
        handlerIndex++
        if (data.size == 0) {
            return
        }
        // Passes half the sample count and 2, matching the dual-track block, e.g. 16000 samples
        // gives 8000. A null result skips both downstream paths for this block.
        val mFrontOut = sogouFrontSimple.process(data, data.size / 2, 2)
        if (mFrontOut != null) {
            if (mFrontPCMOutputStream != null) {
                var dataInByte = ByteArrayUtil.toByteArray(mFrontOut)
                try {
                    mFrontPCMOutputStream!!.write(dataInByte)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            val agcAudio = mAgc.process(mFrontOut, mFrontOut.size)
            if (agcAudio != null) {
                // The engine gets the chunk counter at the moment of processing, so on the handler
                // path it may already be ahead of this block.
                engine?.feedExtAudio(originIndex, agcAudio)

                if (mAsrPCMOutputStream != null) {
                    var dataInByte = ByteArrayUtil.toByteArray(agcAudio)
                    try {
                        mAsrPCMOutputStream!!.write(dataInByte)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }

            }

            val afeAudio = mAfeFD.process(mFrontOut, mFrontOut.size)

            if (afeAudio != null) {
                var hearingAudio = mAgcHearing.process(afeAudio, afeAudio.size)
                // An empty array is still passed to `addData2`, so the wave saver receives one
                // call for each afefd output even when the hearing AGC returns nothing.
                if (hearingAudio == null) {
                    waveSave?.addData2(sessionId, ShortArray(0), 0)
                } else {
                    waveSave?.addData2(sessionId, hearingAudio, hearingAudio.size)
                }
                if (hearingAudio != null) {
                    lameManager?.encode(hearingAudio, hearingAudio.size)

                    if (mAfePCMOutputStream != null) {
                        var dataInByte = ByteArrayUtil.toByteArray(hearingAudio)
                        try {
                            mAfePCMOutputStream!!.write(dataInByte)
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
                1 -> {
                    // Runs on FrontThread. It shares the algorithms, streams and counters with the
                    // thread that calls `stop`, and nothing here synchronizes that access.
                    process(msg.obj as ShortArray)
                }
            }
            return true
        }
    }

}
