package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.log.util.logDebug
import kotlin.jvm.internal.Ref

/**
 * targetSeek is read only when run executes, so writes made before then still count.
 */
class PlaybackRunnable(private val oldPlayOrder: Int,
                       private val newPlayOrder: Int,
                       private val innerAudioInfo: ShorthandViewModel.AudioInfo,
                       private val viewModel: ShorthandViewModel,
                       private val targetSeek: Ref.IntRef) : Runnable
{
    override fun run()
    {
        // Return before touching the player once it has been released.
        if (viewModel.isMediaPlayerReleased)
        {
            logDebug(viewModel, "mediaPlayerReleased = true")
            return
        }

        if (!viewModel.isPlayable)
        {
            return
        }

        // switch to the new audio file before seeking
        if (oldPlayOrder != newPlayOrder)
        {
            //重置
            viewModel.resetPlayer()
            //reset
            viewModel.mediaPlayer.reset()
            // reset puts MediaPlayer back in the Idle state, which setDataSource requires.
            viewModel.audioInfo = innerAudioInfo
            viewModel.mediaPlayer.setDataSource(viewModel.audioInfo?.mp3?.absolutePath)
            // prepare blocks the running thread until the new file is ready, so the seek below
            // acts on that file.
            viewModel.mediaPlayer.prepare()
        }

        // After a file switch, this position is measured within the new file.
        viewModel.mediaPlayer.seekTo(targetSeek.element)

    }
}
