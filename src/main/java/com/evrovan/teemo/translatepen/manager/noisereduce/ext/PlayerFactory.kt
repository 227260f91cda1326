/*
 * Chooses an AudioPlayer from an integer type. Type 2 gives a DenoiseMediaPlayer that is
 * initialised with the SogouCrnNnseAudioHelper object and given the volume and looping arguments.
 * Type 1 and any other value give a plain NativePlayer.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce.ext

import android.content.Context
import com.evrovan.teemo.translatepen.manager.noisereduce.AudioPlayer
import com.evrovan.teemo.translatepen.manager.noisereduce.DenoiseMediaPlayer
import com.evrovan.teemo.translatepen.manager.noisereduce.NativePlayer

object PlayerFactory {
    fun createPlayer(context: Context,type: Int, volume:Float = 1F, looping:Boolean = false): AudioPlayer {
        return when(type){
            // The volume and looping arguments are not applied on this branch, so callers must set
            // them on the NativePlayer themselves.
            1 -> NativePlayer()
            2 -> {
                val mediaPlayer = DenoiseMediaPlayer()
                mediaPlayer.init(context, SogouCrnNnseAudioHelper)
                mediaPlayer.setVolume(volume)
                mediaPlayer.setLooping(looping)
                mediaPlayer
            }
            else -> NativePlayer()
        }
    }
}
