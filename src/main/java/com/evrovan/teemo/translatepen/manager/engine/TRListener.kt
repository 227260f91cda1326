/*
 * Logs every engine callback with name as a prefix and measures elapsed time between stages.
 * initEngineSucc resets the clock and the per-run flag. The first ASR result and each translation
 * or processed-data callback are timed from that start. onTTSSucc is timed from the latest
 * translation or processed-data callback. Open so callers can subclass it and override single
 * callbacks.
 */
package com.evrovan.teemo.translatepen.manager.engine

import com.evrovan.speech.main.TRCallback
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.s
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.util.FileUtil

open class TRListener(val name: String = "") : TRCallback {
    override fun initSrcFileCopySucc() {
        d("$name _ initSrcFileCopySucc ")
    }

    override fun onTTSSucc(p0: String?, p1: Boolean) {
        d("$name _ onTTSSucc $p0");
        // If no translation or processed-data callback has come since initEngineSucc, tranTime is
        // 0 and the logged span is the raw current epoch time.
        val timeDistance = System.currentTimeMillis() - tranTime
        s("$name onTTSSucc SpendTime: ${FileUtil.calcTimeSecond(timeDistance)}")
    }

    override fun onTranslationErrorCb(p0: String?) {
        d("$name _ onTranslationErrorCb $p0")
    }

    override fun onAsrResultCb(p0: String?, isEnd: Boolean) {
        w("$name _ onAsrResultCb $p0 ;isEnd=$isEnd");
        // Only the first ASR result after each initEngineSucc is timed, so later partial and final
        // results do not log a span.
        if (!resultShow) {
            resultShow = true;
            val timeDistance = System.currentTimeMillis() - mStartTime
            s(name + " onAsrResultCb SpendTime: " + FileUtil.calcTimeSecond(timeDistance) + " len:" + (p0?.length ?: 0))
        }
    }

    override fun initEngineError(p0: String?) {
        d("$name _ initEngineError $p0")
    }

    override fun onTTSFailed(p0: String?, p1: String?) {
        d("$name _ onTTSFailed $p0")
    }

    override fun onTranslationResultCb(isFinal: Boolean, src: String?, p0: String?, sentenceId: Int) {
        d("$name _ onTranslationResultCb $p0")
        // Overwritten on every translation result, so TTS timing starts from the most recent one.
        tranTime = System.currentTimeMillis();
        s(name + " onTranslationResultCb SpendTime: " + FileUtil.calcTimeSecond(tranTime - mStartTime) + " len:" + (p0?.length ?: 0));
    }

    override fun onAsrError(p0: String?) {
        d("$name _ onAsrError $p0")
    }

    private var mStartTime: Long = 0
    private var dataPgkTime: Long = 0
    private var tranTime: Long = 0

    override fun initEngineSucc() {
        w("$name _ initEngineSucc ")
        // Starts a fresh timing run. Callbacks that arrive before the first init measure from 0.
        mStartTime = System.currentTimeMillis();
        resultShow = false;
        dataPgkTime = 0;
        tranTime = 0;
    }

    override fun onDealedDataPkgId(p0: Long) {
        d("$name _ onDealedDataPkgId $p0")
        // Shares tranTime with onTranslationResultCb, so whichever of the two fired last is the
        // TTS start point.
        tranTime = System.currentTimeMillis()
        s(name + " onDealedDataPkgId SpendTime: " + FileUtil.calcTimeSecond(tranTime - mStartTime));
    }

    private var resultShow = false
}
