/*
 * Hooks a caller implements to hear of start, finish and cancel.
 */
package com.evrovan.teemo.translatepen.manager

interface ServiceCallback {

    fun onStart()

    fun onFinish()

    fun onCancel()
}
