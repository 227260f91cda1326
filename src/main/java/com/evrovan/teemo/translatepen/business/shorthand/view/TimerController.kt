/*
 * Controls a timer: start, resume, cancel, release, text and stay time.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

interface TimerController {

    fun onCancel()

    fun getStayTime():Long

    fun onStart()

    fun onResume()

    fun onRelease()

    fun getCurrentText():String
}
