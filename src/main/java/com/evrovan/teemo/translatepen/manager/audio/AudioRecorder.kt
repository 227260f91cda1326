/*
 * Records microphone PCM on a background thread and hands each filled sample buffer to caller
 * callbacks. start begins recording and runs the read loop: it calls start first, then buffer
 * after every successful read, then end, and finally stops and releases the recorder; stop only
 * raises a flag that the loop checks before each read.
 */
package com.evrovan.teemo.translatepen.manager.audio

import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Process
import android.util.Log
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.util.concurrent.atomic.AtomicBoolean

class AudioRecorder(sampleRateInHz: Int, channelConfig: Int, audioFormat: Int, private val bufferSizeInBytes: Int) {
    private var audioRecord: AudioRecord
    /**
     * Shared between the caller's thread, which sets it through stop, and the background loop that
     * polls it.
     */
    private val stopped = AtomicBoolean(false)

    init {
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes)

    }

    fun start(start: () -> Unit, buffer: (data:ShortArray) -> Unit,end: () -> Unit) {
        stopped.set(false)
        try {
            audioRecord.startRecording() }catch (e:Exception) {e.printStackTrace()}
        // Each short takes two bytes, so a 3200-byte buffer gives 1600 samples per read.
        val samples = ShortArray(bufferSizeInBytes / 2)
        val len = samples.size
        ThreadUtil.runInBackground {
            start()
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
            while (true) {
                if (stopped.get()) break
                // A read that returns zero or a negative error code ends the loop, the same way
                // stop does.
                if (audioRecord.read(samples, 0, len) < 1) {
                    stopped.set(true)
                }else{
                    // The same array is refilled on every read, so a consumer that keeps the
                    // samples must copy them first.
                    buffer(samples)
                }
            }
            Log.e("DDAI", "AudioSource stop!!!!")
            try {
                end()
                audioRecord.stop()
                audioRecord.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stop() {
        stopped.set(true)
    }
}
