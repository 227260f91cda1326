/*
 * Receives shown text, stay-time changes with a short flag, and resets.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

interface TimerListener {

    fun onTextShown(text: String)

    fun onStayTimeChanged(stayTime: Long,isShort:Boolean)

    fun onReset()

}
