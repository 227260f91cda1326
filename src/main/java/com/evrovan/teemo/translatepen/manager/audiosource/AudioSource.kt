/*
 * Records from the microphone on a background thread. start begins recording, then a worker reads
 * repeatedly into one reused ShortArray and passes it to the buffer callback. The loop ends when
 * stop() sets the shared flag or a read returns less than one sample. The worker then calls end,
 * then stops and releases the recorder.
 */
package com.evrovan.teemo.translatepen.manager.audiosource

import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Process
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

class AudioSource(sampleRateInHz: Int, channelConfig: Int, audioFormat: Int, val bufferSizeInBytes: Int) {

    private var audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes)
    private val stop = AtomicBoolean(false)

    fun start(start: () -> Unit, buffer: (ShortArray) -> Unit, end: () -> Unit) {
        stop.set(false)
        try {
            audioRecord.startRecording()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Each 16-bit sample takes two bytes, so 8192 bytes give 4096 samples per read.
        val shortBuffer = ShortArray(bufferSizeInBytes / 2)
        val readCount = shortBuffer.size
        thread {
            start.invoke()
            //录音线程为音频的高优先级
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
            while (!stop.get()) {
                val retV = audioRecord.read(shortBuffer, 0, readCount)
                if (retV < 1) {
                    stop.set(true)
                } else {
                    // The same array is passed every time, so a callback that keeps the data must
                    // copy it.
                    buffer.invoke(shortBuffer)
                }
            }
            Log.e("DDAI", "AudioSource stop!!!!")
            try {
                end.invoke()
                audioRecord.stop()
                audioRecord.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun stop() {
        stop.set(true)
    }
}
