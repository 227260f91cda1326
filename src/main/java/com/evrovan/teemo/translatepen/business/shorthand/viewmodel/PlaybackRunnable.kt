/*
 * Runs one playback step for a ShorthandDetailViewModel. It first checks that the player is not
 * released and that playback is active. It switches to a new audio segment when needed, then
 * prepares the current file at the shared position, skips empty audio and publishes that position.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.log.util.logDebug
import kotlin.jvm.internal.Ref

internal class PlaybackRunnable(
        private val startIndex: Int, private val endIndex: Int,
        private val audioInfo: ShorthandDetailViewModel.AudioInfo, private val viewModel: ShorthandDetailViewModel,
        private val position: Ref.IntRef) : Runnable {
    override fun run() {
        // The step ends here after logging, so a released player is never used.
        if (viewModel.mediaPlayerReleased) {
            viewModel.logDebug("mediaPlayerReleased = true")
            return
        }

        if (!viewModel.playbackActive) {
            return
        }

        // Different indices mean a new segment: pause the player (stop would end it for good) and load its
        // file before preparing.
        if (startIndex != endIndex) {
            viewModel.mediaPlayer?.pause()
            viewModel.setCurrentAudio(audioInfo)
            viewModel.getCurrentAudio()?.file?.absolutePath?.let {
                viewModel.mediaPlayer?.setDataSource(it)
            }
        }

        // This runs for both a new segment and the same one, preparing whichever audio is current.
        viewModel.getCurrentAudio()?.file?.absolutePath?.let {
            viewModel.mediaPlayer?.prepareSource(position.element.toLong(), it)
        }
        // The position is read from the shared IntRef when the step runs, so updates made after
        // construction take effect.
        viewModel.skipEmptyAudio(position.element, 2)
        viewModel.progressState.postValue(position.element)
    }
}
