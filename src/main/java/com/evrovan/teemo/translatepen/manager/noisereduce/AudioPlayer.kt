/*
 * Abstract player contract for the noise-reduce package. Subclasses must supply the data source,
 * preparation, start, pause and stop, position, looping and volume. The MediaPlayer-style listener
 * setters and the init listener default to empty bodies, so a subclass overrides only the
 * callbacks it supports.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce

import android.media.MediaPlayer

abstract class AudioPlayer {

    abstract fun setDataSource(path:String)

    abstract fun start()

    abstract fun prepareSource(audioId:Long,path:String)

    abstract fun stop()

    abstract fun pause()

    abstract fun getDataSource():String

    abstract fun getCurrentPosition():Long

    abstract fun isPlaying():Boolean

    abstract fun setLooping(looping:Boolean)

    /**
     * If a subclass does not override this, the listener passed here is silently dropped and never
     * called.
     */
    open fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {}

    abstract fun setVolume(volume:Float)

    open fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {}

    open fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {}

    open fun setOnTimedTextListener(listener: MediaPlayer.OnTimedTextListener) {}

    open fun setOnSeekCompleteListener(listener: MediaPlayer.OnSeekCompleteListener) {}

    open fun setInitListener(listener: PlayerListener) {}
}
