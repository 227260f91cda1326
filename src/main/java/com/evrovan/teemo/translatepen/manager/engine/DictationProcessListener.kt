/*
 * Base listener for the speech engine's dictation callbacks. It passes each event, tagged with
 * name, to d, and passes timing figures to s. onBegin stamps the start time and clears two
 * one-shot flags, so the first final result and the first partial result of a session each report
 * their delay from that start once. The plain and foreign-language variants share each flag.
 * onAllFinish reports the total time and then calls the onSessionEnd hook, which subclasses
 * override to react to the end of a session.
 */
package com.evrovan.teemo.translatepen.manager.engine

import com.evrovan.speech.longasr.bean.NonSpeechSoundMsg
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.s
import com.evrovan.teemo.translatepen.util.FileUtil

import org.json.JSONArray

open class DictationProcessListener(val name: String = "") : IDictationProcessListener {
    /**
     * Set by the first onAllFinish and never cleared, not even by onBegin, so onSessionEnd runs at
     * most once for the life of this instance.
     */
    private var isFinish = false
    /**
     * Wall-clock milliseconds of the latest onBegin; stays 0 until onBegin has been called.
     */
    private var mStartTime = 0L
    /**
     * True once a final result has reported its delay; set by onResult or
     * onLongAsrForeignLanguageResult, whichever arrives first after onBegin.
     */
    private var resultShow = false
    /**
     * Same one-shot role for partial results, shared by onPartialResult and
     * onLongAsrForeignLanguagePartialResult.
     */
    private var partialResultShow = false

    override fun onAllFinish() {
        d("$name onAllFinish")
        val end = System.currentTimeMillis()
        s("$name onEnd SpendTime: " + FileUtil.calcTimeSecond(end - mStartTime))
        if (!isFinish) {
            isFinish = true
            onSessionEnd()
        }
    }

    /**
     * Empty by default; it runs after the total time has been passed to s, and only on the first
     * onAllFinish.
     */
    open fun onSessionEnd() {}

    override fun onError(errorMsg: String?, errorCat: Int, errorCode: Int, e: Exception?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean) {
        d("$name msg:$errorMsg errorCat:$errorCat errorCode:$errorCode ex:${e?.message} sampleBegin:$sampleBegin sampleEnd:$sampleEnd isSessionEnd:$isSessionEnd")
    }

    override fun onBegin() {
        d("$name onBegin")
        mStartTime = System.currentTimeMillis()
        // Resetting both flags here lets every new session report its first-result delay again,
        // while isFinish keeps its value.
        resultShow = false;partialResultShow = false
    }

    override fun onEnd(status: Int, e: Exception?, sampleCount: Long) {
        d("$name status:$status e:${e?.message} sampleCount:$sampleCount")
    }

    override fun onResult(text: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, wbest: JSONArray?) {
        d("$name text:$text,sampleBegin:$sampleBegin sampleEnd:$sampleEnd isSessionEnd:$isSessionEnd wbest:$wbest")
        if (!resultShow) {
            resultShow = true
            val end = System.currentTimeMillis()
            // Example: onBegin at 10000 ms and the first result at 12500 ms pass 2500 to
            // calcTimeSecond. The length part shows 0 when text is null. Later results in the same
            // session skip this block.
            s("$name onResult SpendTime: " + FileUtil.calcTimeSecond(end - mStartTime) + " len:${text?.length ?: 0}")
        }
    }

    override fun onEndWithoutResult() {
        d("$name onEndWithoutResult")
    }

    /**
     * Left empty, like onSnr, onVolume and onSpeechSoundDetect; subclasses can override these to
     * use the audio or measurements.
     */
    override fun onRawAudio(dataArray: ShortArray?, sampleBegin: Long) {
    }

    override fun onLongAsrForeignLanguagePartialResult(foreigntext: String?, chinese: String?, token: Long, partNo: Int, foreignMode: Int) {
        d("$name foreigntext:$foreigntext chinese:$chinese token:$token partNo:$partNo foreignMode:$foreignMode")
        if (!partialResultShow) {
            partialResultShow = true
            val end = System.currentTimeMillis()
            s("$name onPartialResult SpendTime: " + FileUtil.calcTimeSecond(end - mStartTime) + " len:${foreigntext?.length ?: 0}")
        }
    }

    override fun onLongAsrForeignLanguageResult(foreigntext: String?, chinese: String?, token: Long, partNo: Int, foreignMode: Int, isSessionEnd: Boolean, sampleBegin: Long, sampleEnd: Long) {
        d("$name foreigntext:$foreigntext chinese:$chinese token:$token partNo:$partNo foreignMode:$foreignMode isSessionEnd:$isSessionEnd sampleBegin:$sampleBegin sampleEnd:$sampleEnd")
        if (!resultShow) {
            resultShow = true
            val end = System.currentTimeMillis()
            s("$name onResult SpendTime: " + FileUtil.calcTimeSecond(end - mStartTime) + " len:${foreigntext?.length ?: 0}")
        }
    }

    override fun onPartialResult(text: String?, sampleBegin: Long, partNo: Int) {
        d("$name text:$text sampleBegin:$sampleBegin partNo:$partNo")
        if (!partialResultShow) {
            partialResultShow = true
            val end = System.currentTimeMillis()
            s("$name onPartialResult SpendTime: " + FileUtil.calcTimeSecond(end - mStartTime) + " len:${text?.length ?: 0}")
        }
    }

    override fun onSilent(isSessionEnd: Boolean) {
        d("$name isSessionEnd:$isSessionEnd")
    }

    override fun onSnr(snr: Double) {
    }

    override fun onVolume(db: Double) {
    }

    override fun onSpeechSoundDetect(list: MutableList<NonSpeechSoundMsg>?) {
    }

    override fun onSentenceEnd(sentenceBeginOffset: Long, sentenceEndOffset: Long) {
        d("$name sentenceBeginOffset $sentenceBeginOffset sentenceEndOffset $sentenceEndOffset")
    }
}
