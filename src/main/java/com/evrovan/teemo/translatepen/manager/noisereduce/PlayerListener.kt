/*
 * Callbacks a player uses to report that playback has started and ended.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce

interface PlayerListener {

    fun onStart()

    fun onComplete()
}
