/*
 * Listener for start, pause and stop events, each carrying one integer value.
 */
package com.evrovan.teemo.translatepen.manager

interface IntEventListener {

    fun onStart(value: Int)

    fun onPause(value: Int)

    fun onStop(value: Int)
}
