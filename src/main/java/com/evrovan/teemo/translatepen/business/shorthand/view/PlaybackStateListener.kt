/*
 * Receives playback enablement, position, playing flag, speed, tip text and progress updates.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

interface PlaybackStateListener {

    fun onEnabledChanged(enabled: Boolean)

    fun onPlaybackUpdate(position: Int, playing: Boolean, speed: Float, tip: String)

    fun onProgressChanged(progress: Int)
}
