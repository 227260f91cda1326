/*
 * Collects 16-bit samples into a ring buffer and, each time 8000 have gathered, runs that block
 * through the afefd processor and then the hearing agc processor. The result goes to
 * WaveSave.addData2 under the current session id. Construction copies the two config files from
 * assets. start initialises the processors for a session, and stop exits them and drops buffered
 * samples. Calls are meant to run start, then onBuffer repeatedly, then stop.
 */
package com.evrovan.teemo.translatepen.manager.lame

import android.content.Context
import com.evrovan.speech.longasr.util.FileUtils
import com.evrovan.speech.longasr.util.RingBuffer
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.WaveSave
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.voice.SgAlg
import com.evrovan.voice.SogouFrontSimple
import java.io.File

class SyncAgcManager private constructor(){
    companion object {
        const val MAX_DUAL_TRACK_LENGTH = 8000
        val INSTANCE: SyncAgcManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SyncAgcManager() }
    }
    private val mAgc: SgAlg = SgAlg("agc")
    private val mAgcHearing: SgAlg = SgAlg("agc")
    private val mAfeFD: SgAlg = SgAlg("afefd")
    private val sogouFrontSimple : SogouFrontSimple = SogouFrontSimple()

    /**
     * Zero means no active session, and start only calls stop first when this is non-zero.
     */
    private var sessionId: Int = 0
    private var fileId: Int = 0
    private var waveSave: WaveSave? = null
    private val cfgPath : File
    private val agcPath : File
    private var ringBuffer = RingBuffer(16000, 0.toShort())
    private var handlerIndex: Int = 0

    init {
        val path = FileUtil.getAppPath()
        if (!path.exists()) {
            path.mkdir()
        }
        val children = File(path, "mode")
        if (!children.exists()) children.mkdir()
        cfgPath = File(children, "config.fanyi.ini")
        agcPath = File(children, "agc.hearing.conf")
        // Existing copies are deleted and rewritten on every construction, so the files always
        // match the bundled assets. App.app must be set before INSTANCE is first read.
        copyFiles(App.app!!.applicationContext)
    }

    private fun copyFiles(context: Context) {
        if (cfgPath.exists()) cfgPath.delete()
        if (agcPath.exists()) agcPath.delete()
        FileUtils.AssetToSD(context, "front/config_fanyibi.ini", cfgPath.path)
        FileUtils.AssetToSD(context, "front/agc_hearing.conf", agcPath.path)
    }

    fun start(sessionId: Int, fileId: Int, waveSave: WaveSave) {
        d("SyncAgcManager start sessionId:$sessionId, fileId:$fileId, handlerIndex:$handlerIndex")
        if (this.sessionId != 0) { stop() }

        this.sessionId = sessionId
        this.fileId = fileId
        this.waveSave = waveSave

        mAgc.init("", "")
        mAgcHearing.init(agcPath.parent, agcPath.name)
        mAfeFD.init("", "")
        sogouFrontSimple.init(cfgPath.path)
    }

    fun stop() {
        d("SyncAgcManager stop sessionId:$sessionId, fileId:$fileId, handlerIndex:$handlerIndex")
        sessionId = 0
        fileId = 0
        handlerIndex = 0
        // A fresh buffer discards any partial block, such as the 1600 samples left after 9600 were
        // fed.
        ringBuffer = RingBuffer(16000, 0.toShort())

        mAgc.exit()
        mAgcHearing.exit()
        mAfeFD.exit()
        sogouFrontSimple.exit()
    }

    fun onBuffer(dataInShort:ShortArray) {
        syncHandleData(dataInShort)
    }

    private fun syncHandleData(dataInShort:ShortArray):Int {
        val accumulation = accumulation(dataInShort)
        return if (accumulation != null) {
            // Returns bytes at two per sample, so 8000 samples gives 16000. onBuffer ignores this
            // value.
            val length = accumulation.size * 2
            process(accumulation)
            length
        } else {
            0
        }
    }

    private fun accumulation(dataInShort:ShortArray): ShortArray? {
        ringBuffer.write(dataInShort, 0, dataInShort.size)
        val length = ringBuffer.length
        // Only full blocks are read. The remainder stays buffered, e.g. 9600 samples yields one
        // 8000 block and keeps 1600. Stop clears it.
        if (length < MAX_DUAL_TRACK_LENGTH) {
            return null
        } else {
            // At most one block is taken per call: 1600 buffered plus 16000 new gives 17600, of
            // which 8000 are read and 9600 stay for later calls.
            val size = if (length >= MAX_DUAL_TRACK_LENGTH) MAX_DUAL_TRACK_LENGTH else length
            val tmp = ShortArray(size)
            ringBuffer.read(tmp, 0, tmp.size)
            return tmp
        }
    }

    private fun process(data: ShortArray) {
        // Counts blocks, including empty ones, for the log lines in start and stop.
        handlerIndex ++
        if (data.isEmpty()) {
            return
        }
        val afeResult = mAfeFD.process(data, data.size)
        if (afeResult != null) {
            val agcHearingResult = mAgcHearing.process(afeResult, afeResult.size)
            if (agcHearingResult == null) {
                // A null hearing result still produces a call with an empty array, while a null
                // afefd result produces none.
                waveSave?.addData2(sessionId, ShortArray(0), 0)
            } else {
                waveSave?.addData2(sessionId, agcHearingResult, agcHearingResult.size)
            }
        }
    }
}
