/*
 * Progress callbacks from TranslateCore for AB sessions, recognition, translation and TTS; each
 * defaults to doing nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.Translate

interface TranslateListener {

    fun onABStop(){}
    fun onABStart(translate: Translate?){}

    fun onError(msg: String?){}

    fun onNewStart(translate: Translate){}

    fun onRecognize(translate: Translate){}

    fun onTranslateEnd(translate: Translate){}

    fun onTTSEnd(translate: Translate){}
}
