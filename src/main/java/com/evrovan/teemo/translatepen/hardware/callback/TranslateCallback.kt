/*
 * Every method has an empty default body, so implementers override only the events they need.
 */
package com.evrovan.teemo.translatepen.hardware.callback

import com.evrovan.teemo.translatepen.room.Translate

interface TranslateCallback {
    fun onTranslateSaved(translate : Translate){}
    fun onTranslateUpdated(translate : Translate){}
    fun onTranslateAdded(translate: Translate){}
    fun onTranslateRemoved(translate: Translate){}
    /**
     * Only the shared event accepts a null Translate.
     */
    fun onTranslateShared(translate: Translate?){}
    fun onError(tag:String?){}

    fun onCleared(){}
}
