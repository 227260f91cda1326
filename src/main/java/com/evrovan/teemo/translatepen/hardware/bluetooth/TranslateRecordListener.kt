package com.evrovan.teemo.translatepen.hardware.bluetooth

import com.evrovan.teemo.translatepen.room.Translate

/**
 * Both methods are abstract, so every implementer must handle both start and end.
 */
interface TranslateRecordListener {
    /**
     * 录音开始时回调
     *
     * @param translate 录音开始时的Translate
     */
    fun onTranslateStart(translate: Translate)

    /**
     * 录音结束时回调
     *
     * @param translate 录音结束时的Translate
     */
    fun onTranslateEnd(translate: Translate)
}
