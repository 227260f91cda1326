/*
 * Logs every engine callback under an optional name prefix and measures how long each pipeline
 * stage takes. initEngineSucc starts the clock, and the first recognition result after it logs the
 * time since start. Each processed data package marks a result time. The translation callback
 * measures from that mark and then moves it. TTS success measures from the same mark without
 * moving it. The timings are only meaningful when initEngineSucc runs before the other callbacks.
 */
package com.evrovan.teemo.translatepen.manager.engine

import com.evrovan.speech.main.TRCallback
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logMarked
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.util.FileUtils2

/**
 * The class is open and each method is an override, so a subclass can call super to keep the
 * logging and add its own handling.
 */
open class EngineCallbackLogger(private val name:String = "") : TRCallback {
    private var startTimeMillis:Long = 0
    private var firstAsrReceived = false
    private var lastResultMillis:Long = 0
    private var lastSpeechMillis:Long = 0

    override fun initEngineSucc() {
        logWarn(this,"$name _ initEngineSucc ")
        // Until this runs, startTimeMillis is 0, so elapsed times would be measured from the epoch
        // rather than from engine start.
        startTimeMillis = System.currentTimeMillis()
        firstAsrReceived = false
        lastSpeechMillis = 0
        lastResultMillis = 0
    }

    override fun onAsrResultCb(text: String?, isEnd: Boolean) {
        logWarn(this,"$name _ onAsrResultCb $text ;isEnd=$isEnd")
        // Only the first recognition result after each init is timed; later partial or final
        // results are just logged.
        if (!firstAsrReceived){
            firstAsrReceived = true
            val cost = System.currentTimeMillis() - startTimeMillis
            logMarked(this,"$name onAsrResultCb SpendTime: ${FileUtils2.formatSeconds(cost)} len:${text?.length ?: 0}")
        }
    }

    override fun onAsrError(text: String?) {
        logDebug(this,"$name _ onAsrError $text")
    }

    override fun onDealedDataPkgId(pkgId: Long) {
        logDebug(this,"$name _ onDealedDataPkgId $pkgId")
        // This mark is where the translation and TTS timings begin, for example init at 1000 and
        // package at 3500 logs 2500 ms.
        lastResultMillis = System.currentTimeMillis()
        val cost = lastResultMillis - startTimeMillis
        logMarked(this,"$name onDealedDataPkgId SpendTime: ${FileUtils2.formatSeconds(cost)}")
    }

    override fun onTranslationResultCb(success: Boolean, src: String?, result: String?, code: Int) {
        logDebug(this,"$name _ onTranslationResultCb $result")
        val now = System.currentTimeMillis()
        // Measured from the last package mark or the previous translation, for example mark 3500
        // and translation at 4200 gives 700 ms.
        val cost = now - lastResultMillis
        lastResultMillis = now
        logMarked(this,"$name onTranslationResultCb SpendTime: ${FileUtils2.formatSeconds(cost)} len:${result?.length ?: 0}")
    }

    override fun onTranslationErrorCb(text: String?) {
        logDebug(this,"$name _ onTranslationErrorCb $text")
    }

    override fun onTTSFailed(text: String?, error: String?) {
        logDebug(this,"$name _ onTTSFailed $text")
    }


    override fun onTTSSucc(text: String?, success: Boolean) {
        logDebug(this,"$name _ onTTSSucc $text")
        // lastResultMillis is not updated here, so several TTS callbacks all measure from the same
        // translation or package mark.
        val cost = System.currentTimeMillis() - lastResultMillis
        logMarked(this,"$name onTTSSucc SpendTime: ${FileUtils2.formatSeconds(cost)}")
    }

    override fun initEngineError(text: String?) {
        logDebug(this,"$name _ initEngineError $text")
    }

    override fun initSrcFileCopySucc() {
        logDebug(this,"$name _ initSrcFileCopySucc ")
    }
}
