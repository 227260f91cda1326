/*
 * Plays audio files one at a time from a shared queue on its own thread. run takes a path, builds
 * a fresh MediaPlayer, prepares it asynchronously, then blocks on lock until the completion or
 * error listener notifies it, so the next file never starts over the current one. Each change in
 * playing state is passed to the callback through setPlaying. quit sets the stop flag under the
 * same lock, frees the player and interrupts the thread to break out of take or wait.
 */
package com.evrovan.teemo.translatepen.manager

import android.media.MediaPlayer
import android.text.TextUtils
import com.evrovan.teemo.translatepen.manager.engine.EngineWrapper
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue

/**
 * 音频播放线程
 */
class PlayThread(private val playQueue: LinkedBlockingQueue<String>, private var playCallback: (Boolean) -> Unit) : Thread() {

    private var mediaPlayer: MediaPlayer? = null
    private var mQuit = false
    private val lock = Object()
    private var shortEngine: EngineWrapper = TranslateCore.getInstance().shortEngine
    private var isPlaying = false //播放状态

    init {
        name = "PlayThread"
    }

    override fun run() {
        while (true) {
            try {
                // take blocks until a path arrives; an interrupt here lands in the outer catch,
                // which leaves the loop only after quit.
                val filePath = playQueue.take()     //播放队列取要播放的文件
                if (!TextUtils.isEmpty(filePath)) {
                    synchronized(lock) {
                        if (mQuit) {
                            return
                        }
                        // The previous file's player is reset and released here, including one
                        // left behind when setDataSource failed.
                        if (mediaPlayer != null) {
                            mediaPlayer?.reset()
                            mediaPlayer?.release()
                            mediaPlayer = null
                        }
                        mediaPlayer = MediaPlayer()     //创建实例
                        setPlaying(false)
                        try {
                            mediaPlayer?.setDataSource(filePath)    //设置播放源
                        } catch (e: IOException) {
                            // An unreadable source skips the wait and moves straight on to the
                            // next queued path.
                            return@synchronized
                        }
                        mediaPlayer?.setOnPreparedListener {  //准备完毕开始播放
                            it.start()
                            setPlaying(true)
                        }
                        mediaPlayer?.setOnCompletionListener {    //播放完毕唤醒锁
                            synchronized(lock) {
                                // The listener runs on a thread other than this one, and it can
                                // take lock because the wait below released it.
                                lock.notify()
                            }
                            setPlaying(false)
                        }
                        mediaPlayer?.setOnErrorListener { mp, what, extra ->   //播放失败也唤醒锁
                            synchronized(lock) {
                                lock.notify()
                            }
                            setPlaying(false)
                            // Returning true marks the error as handled.
                            true
                        }

                        mediaPlayer?.prepareAsync()

                        //等待，直到该录音播放完毕或播放失败
                        try {
                            // wait releases lock while blocked, which lets quit and the listeners
                            // enter.
                            lock.wait()     //阻塞播放线程
                        } catch (e: InterruptedException) {
                            if (mQuit) {
                                return
                            }
                        }
                    }
                }
            } catch (e: InterruptedException) {
                if (mQuit) {
                    break
                }
            }
        }
    }

    fun quit() {
        synchronized(lock) {
            mQuit = true
            setPlaying(false)
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        interrupt()
    }

    fun setPlaying(isPlay: Boolean) {
        isPlaying = isPlay
        playCallback(isPlay)
    }
}
