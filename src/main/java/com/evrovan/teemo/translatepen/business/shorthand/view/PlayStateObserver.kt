/*
 * Reacts to play-state updates by adjusting the detail screen's waveform and action button on the
 * UI thread. A state of 0 turns off waveform dragging, dims the action icon and pauses playback
 * through the activity's view model; any other value turns dragging on and restores full opacity.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.arch.lifecycle.Observer
import android.widget.ImageView
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.R
import com.evrovan.waveview.DragWaveform

internal class PlayStateObserver<T>(private val activity: ShorthandDetailActivity) : Observer<T> {
    override fun onChanged(t: T?) {
        // A null value skips everything, while a non-Int value makes this cast throw.
        val playState = t as Int?
        playState?.run {
            activity.runOnUiThread {
                activity.logDebug("playButtionState = $this")
                when (playState) {
                    0 -> {
                        activity.findViewById<DragWaveform>(R.id.audio_wave_detail).apply {
                            setIsSupportDrag(false)
                        }
                        activity.findViewById<ImageView>(R.id.iv_action).run {
                            alpha = 0.3f
                            // The button stays enabled either way, so only its alpha shows the
                            // state.
                            isEnabled = true
                        }
                        activity.viewModel.pause()
                    }
                    else -> {
                        activity.findViewById<DragWaveform>(R.id.audio_wave_detail).apply {
                            setIsSupportDrag(true)
                        }
                        activity.findViewById<ImageView>(R.id.iv_action).run {
                            alpha = 1.0f
                            isEnabled = true
                        }
                    }
                }
            }
        }
    }
}
