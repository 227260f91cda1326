/*
 * Decodes an audio file on a background thread, read in 80-byte pieces, into PCM frames that are
 * packed into one reusable buffer and passed to the TTS engine in 50-frame batches, with a last
 * batch whose count is negated. Recognition starts before the first read, and the engine is
 * stopped on both the success and failure paths. end runs only on failure or when the file is
 * missing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.TtsEngine
import com.evrovan.teemo.translatepen.util.ShortByteConverter
import com.evrovan.teemo.translatepen.util.runInBackground
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

/**
 * Decodes an audio file and feeds it to the engine in 50-frame PCM batches. The file is deleted
 * afterwards unless reading or decoding fails.
 */
class AudioFileSender(val engine: TtsEngine,
                      val file: File?,
                      val end: () -> Unit) {

    /**
     * Cleared from outside to stop the read loop after the current piece; the final partial batch
     * is still sent.
     */
    var running = true
    var encoder: AvcJniWapper? = null
    /**
     * Frames decoded so far; both the write offset in pcmBuffer and the batch boundaries are
     * derived from it.
     */
    var frameCount = 0
    private var lastIndex = -1
    val chunkSize = 50
    /**
     * Holds 50 frames of 320 shorts each; copying at (frameCount % 50) * decoded.size assumes
     * every decoded frame has that same length.
     */
    val pcmBuffer = ShortArray(chunkSize * 160 * 2)

    fun translateFile() {
        logWarn(this, "file:$file")
        runInBackground {
            if (file != null && file.exists()) {
                logDebug(this, "start translate file source")
                encoder = AvcJniWapper.getWrapper()
                engine.startRecognition()
                val buffer = ByteArray(80)
                var readCount = -1
                val inputStream = BufferedInputStream(FileInputStream(file))

                try {
                    while (running && inputStream.read(buffer).also { readCount = it } >= 1) {
                        val pcmBuffers = encoder?.decode(buffer, readCount)
                        pcmBuffers?.let {
                            val decoded = ShortByteConverter.shortsFromBytes(pcmBuffers)
                            // A full buffer is sent only when the next frame arrives, before that
                            // frame overwrites slot 0. With exactly 100 frames, the loop sends at
                            // frame 50, and the second full batch is left for the negated send
                            // after the loop.
                            if (frameCount % chunkSize == 0 && frameCount != 0) {
                                engine.feedAudio(frameCount, pcmBuffer)
                            }

                            decoded.copyInto(pcmBuffer, (frameCount % chunkSize) * decoded.size)
                            ++frameCount
                        }
                    }
                    if (frameCount != 0 && frameCount % chunkSize == 0){
                        engine.feedAudio(-frameCount, pcmBuffer)
                    }
                    else if (frameCount != 0){
                        // For 120 frames, 120 % 50 = 20, so only the first 6400 shorts are copied
                        // and sent as -120; older data after them in the buffer is not sent.
                        val lastFrameCpy = ShortArray(frameCount % chunkSize * 160 * 2)
                        pcmBuffer.copyInto(lastFrameCpy, 0, 0, frameCount % chunkSize * 160 * 2)
                        engine.feedAudio(-frameCount, lastFrameCpy)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    logError(this, "failed to send file:$file, ${e.message}")
                    engine.stop()
                    end()
                    return@runInBackground
                } finally {
                    try {
                        inputStream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                engine.stop()
                file.delete()
            } else {
                logError(this, "not exist from:$file")
                // end is called when the file is missing or cannot be sent.
                end()
            }
        }
    }
}
