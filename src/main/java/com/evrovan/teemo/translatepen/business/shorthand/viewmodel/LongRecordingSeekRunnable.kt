/*
 * Seeks a LongRecordingViewModel's media player to the position in seek. It does nothing once the
 * player is released or when there is no audio. When from differs from to, it first loads the new
 * audio.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.log.util.logDebug
import kotlin.jvm.internal.Ref

internal class LongRecordingSeekRunnable(
        private val from: Int,
        private val to: Int,
        private val audio: LongRecordingViewModel.AudioInfo,
        private val model: LongRecordingViewModel,
        private val seek: Ref.IntRef) : Runnable {
    override fun run() {
        if (model.mediaPlayerReleased) {
            logDebug(model, "mediaPlayerReleased = true")
            return
        }

        if (model.hasAudio) {
            if (from != to) {
                model.stopTimer()
                // MediaPlayer accepts setDataSource only after reset returns it to the idle state,
                // and seekTo only after prepare.
                model.mediaPlayer.reset()
                model.currentAudio = audio
                model.mediaPlayer.setDataSource(model.currentAudio?.mp3?.absolutePath)
                model.mediaPlayer.prepare()
            }

            // seek is read when run executes, so updates to the shared IntRef after construction
            // still apply.
            model.mediaPlayer.seekTo(seek.element)
        }
    }
}
