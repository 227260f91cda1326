/*
 * Implements the IDictationProcessListener callbacks by logging them, tagged with a name, as an
 * open base that other listeners can extend. onBegin records a start time and clears two once-only
 * flags. Because of that reset, the first partial result and the first final result of each
 * session each write one marked line with the elapsed time and text length. onError also hands
 * messages containing UNAUTHENTICATED to TeemoService. The SNR, volume and raw-audio callbacks do
 * nothing.
 */
package com.evrovan.teemo.translatepen.manager.engine

import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logMarked
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.util.FileUtils2
import org.json.JSONArray

/**
 * name is prepended to most log lines; onSpeechSoundDetect and the UNAUTHENTICATED line omit it.
 */
open class DictationLogListener(private val name: String = "") : IDictationProcessListener {
    /** True once the session ends for good; subclasses' release() then completes it. */
    var isSessionFinish = false

    /**
     * Stays 0 until onBegin runs, so a result before onBegin would report time measured from the
     * epoch.
     */
    private var startTime: Long = 0
    /**
     * partialLogged is shared by both partial callbacks and resultLogged by both result callbacks,
     * so only the first of either kind per session is timed.
     */
    private var partialLogged: Boolean = false
    private var resultLogged: Boolean = false

    /**
     * Resetting both flags re-arms the first-result timing for each new session.
     */
    override fun onBegin() {
        logDebug("$name onBegin")
        startTime = System.currentTimeMillis()
        partialLogged = false
        resultLogged = false
    }

    override fun onEnd(status: Int, exception: Exception?, sampleCount: Long) {
        logDebug("$name status:$status${exception?.message} sampleCount:$sampleCount")
    }

    override fun onSilent(isSessionEnd: Boolean) {
        logDebug("$name isSessionEnd:$isSessionEnd")
    }

    override fun onEndWithoutResult() {
        logDebug("$name onEndWithoutResult")
    }

    /**
     * A null or empty msg skips the substring check, and the check does not depend on
     * isSessionEnd.
     */
    override fun onError(msg: String?, errorCat: Int, errorCode: Int, e: Exception?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean) {
        logDebug("$name msg:$msg errorCat:$errorCat errorCode:$errorCode${e?.message} sampleBegin:$sampleBegin sampleEnd:$sampleEnd isSessionEnd:$isSessionEnd")
        if (!msg.isNullOrEmpty() && msg.contains("UNAUTHENTICATED")) {
            logDebug("onError UNAUTHENTICATED")
            TeemoService.getInstance().handleUnauthenticated()
        }
    }

    /**
     * The one-time marked line records only the time since onBegin and the text length, counting a
     * null text as 0.
     */
    override fun onResult(text: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, transType: Boolean, wbest: JSONArray?) {
        val content = "$name text:$text,sampleBegin:$sampleBegin sampleEnd:$sampleEnd isSessionEnd:$isSessionEnd wbest:$wbest"
        logDebugIf("", content, false)
        if (!resultLogged) {
            resultLogged = true
            val cur = System.currentTimeMillis()
            logMarked("$name onResult SpendTime: ${FileUtils2.formatSeconds(cur - startTime)} len:${text?.length ?: 0}")
        }
    }

    override fun onPartialResult(text: String?, sampleBegin: Long, timeLen: Int) {
        logDebugIf("", "$text sampleBegin :$sampleBegin partNo :$timeLen", false)
        if (!partialLogged) {
            partialLogged = true
            val cur = System.currentTimeMillis()
            logMarked("$name onPartialResult SpendTime: ${FileUtils2.formatSeconds(cur - startTime)} len:${text?.length ?: 0}")
        }
    }

    /**
     * Logged under the same onPartialResult label as plain partial results.
     */
    override fun onLongAsrForeignLanguagePartialResult(text: String?, chineseText: String?, nBlockIndex: Long, timeLen: Int, foreignMode: Int) {
        logDebugIf("", "$name foreigntext:$text chinese:$chineseText token:$nBlockIndex partNo:$timeLen foreignMode:$foreignMode", false)
        if (!partialLogged) {
            partialLogged = true
            val cur = System.currentTimeMillis()
            logMarked("$name onPartialResult SpendTime: ${FileUtils2.formatSeconds(cur - startTime)} len:${text?.length ?: 0}")
        }
    }

    override fun onLongAsrForeignLanguageResult(text: String?, chineseText: String?, nBlockIndex: Long, blockSamples: Int, foreignMode: Int, isSessionEnd: Boolean, sampleBegin: Long, sampleEnd: Long, transType: Boolean) {
        logDebugIf("", "$name foreigntext:$text chinese:$chineseText token:$nBlockIndex partNo:$blockSamples foreignMode:$foreignMode isSessionEnd:$isSessionEnd sampleBegin:$sampleBegin sampleEnd:$sampleEnd", false)
        if (!resultLogged) {
            resultLogged = true
            val cur = System.currentTimeMillis()
            logMarked("$name onResult SpendTime: ${FileUtils2.formatSeconds(cur - startTime)} len:${text?.length ?: 0}")
        }
    }

    override fun onSentenceEnd(sentenceBeginOffset: Long, sentenceEndOffset: Long) {
        logDebug("$name sentenceBeginOffset $sentenceBeginOffset sentenceEndOffset $sentenceEndOffset")
    }

    /**
     * Elapsed time is measured from the most recent onBegin.
     */
    override fun onAllFinish() {
        logDebug("$name onAllFinish flag:$flag, isFinish:$finished")
        val cur = System.currentTimeMillis()
        logMarked("$name onEnd SpendTime: ${FileUtils2.formatSeconds(cur - startTime)}")
        logDebug("$name onAllFinish cur:${System.currentTimeMillis()}, curTime:$lastTime")
    }

    override fun onSnr(snr: Double) {
    }

    override fun onVolume(vol: Double) {
    }

    override fun onRawAudio(rawAudio: ShortArray, size: Long) {
    }

    override fun onSpeechSoundDetect(list: MutableList<NonSpeechSoundMsg>?) {
        logDebug("onSpeechSoundDetect $list")
    }

    open fun release() {
    }

    private var flag: Boolean = false
    private var lastTime: Long = 0
    /**
     * Starts true, so onAllFinish reports true until markFinished(false) is called.
     */
    private var finished = true

    fun markFinished(finished: Boolean) {
        this.finished = finished
    }
}
