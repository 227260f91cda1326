/*
 * Adapts the platform MediaPlayer to the AudioPlayer interface: listeners are forwarded unchanged,
 * setDataSource prepares the file synchronously, and position, pause and seeking map directly onto
 * the wrapped player. setVolume changes playback speed rather than loudness, and stop releases the
 * single MediaPlayer, so the instance cannot play again.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.util.FileUtils2

class NativePlayer :AudioPlayer() {
    private var player: MediaPlayer = MediaPlayer()
    private var path: String = ""
    private var lastPosition: Long = 0

    override fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        player.setOnCompletionListener(listener)
    }

    override fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener) {
        player.setOnPreparedListener(listener)
    }

    override fun setOnSeekCompleteListener(listener: MediaPlayer.OnSeekCompleteListener) {
        player.setOnSeekCompleteListener(listener)
    }

    override fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        player.setOnErrorListener(listener)
    }

    override fun setOnTimedTextListener(listener: MediaPlayer.OnTimedTextListener) {
        player.setOnTimedTextListener(listener)
    }

    override fun getCurrentPosition(): Long {
        return player.currentPosition.toLong()
    }

    override fun start() {
        player.start()
    }

    override fun isPlaying(): Boolean {
        return player.isPlaying
    }

    /**
     * Saves the position only when actually playing, so repeated pause calls keep the first value.
     */
    override fun pause() {
        if (isPlaying()) {
            logDebug(this,"mediaPlayer.pause()")
            lastPosition = getCurrentPosition()
            player.pause()
        }
    }

    /**
     * Seeks in milliseconds on the already prepared source; the path argument is not read.
     */
    override fun prepareSource(position: Long, path: String) {
        player.seekTo(position.toInt())
    }

    override fun stop() {
        lastPosition = 0L
        player.release()
    }

    /**
     * Resets before loading so the player can take a new file; prepare blocks until ready, and on
     * any failure the path goes to FileUtils2.renameExtToBad.
     */
    override fun setDataSource(path: String) {
        try {
            this.path = path
            player.reset()
            player.setDataSource(path)
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            player.prepare()
        }catch (e : Exception){
            e.printStackTrace()
            FileUtils2.renameExtToBad(path)
        }
    }

    override fun getDataSource(): String {
        return javaClass.simpleName
    }

    /**
     * Setting playbackParams with a nonzero speed also starts a player that is not playing, so the
     * else branch pauses it again to keep it idle.
     */
    override fun setVolume(volume: Float) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //版本在23以上才支持
            return
        }
        if (player.isPlaying) {
            val params = player.playbackParams
            params.setSpeed(volume)
            player.playbackParams = params
        } else {
            val params = player.playbackParams
            params.setSpeed(volume)
            player.playbackParams = params
            player.pause()
        }
    }

    override fun setLooping(looping: Boolean) {
        TODO("Not yet implemented")
    }
}
