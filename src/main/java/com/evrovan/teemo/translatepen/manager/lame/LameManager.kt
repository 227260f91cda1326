/*
 * Encodes PCM audio chunks to MP3 with LAME and appends them to a file, all on one background
 * HandlerThread. The public start, encode and stop methods only post messages (what 1, 2 and 3).
 * The thread handles these in posting order. A two-value state machine lets each message act only
 * in the right phase: start only when IDLE, and encode and stop only when ENCODING. The encoder
 * handle, file and buffer are used only from that thread after construction.
 */
package com.evrovan.teemo.translatepen.manager.lame

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.czt.mp3recorder.util.LameUtil
import com.evrovan.teemo.log.util.logDebug
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

class LameManager {
    /**
     * A lazy, synchronized singleton, so the thread and handler are created once and shared by all
     * callers.
     */
    companion object { val INSTANCE: LameManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LameManager() } }

    enum class LameState { IDLE, ENCODING }

    private var lameHandle: Long = 0
    private var state = LameState.IDLE
    private var mp3File: RandomAccessFile? = null
    private var encodeBuffer: ByteArray? = null
    /**
     * The thread is started in init before the Handler is built, because the Handler needs its
     * looper.
     */
    private val encodeThread: LameHandlerThread = LameHandlerThread()
    private val handler: Handler
    private var targetPath: String? = null

    init {
        encodeThread.start()
        // HandlerThread.getLooper waits until the started thread has prepared its looper. The
        // thread object is also the Handler's callback.
        handler = Handler(encodeThread.looper, encodeThread)
    }

    /**
     * A start sent while encoding is dropped by the state check, so stop must come first to switch
     * files.
     */
    fun start(file:File, bufferSize: Int) {
        logDebug(this,"LameManager start")
        val message = Message().apply {
            what = 1
            arg1 = bufferSize
            obj = file
        }
        handler.sendMessage(message)
    }

    /**
     * The array itself is posted, and the encode thread reads it later.
     */
    fun encode(rawData: ShortArray, length: Int) {
        val message = Message().apply {
            what = 2
            obj = rawData
            arg1 = length
        }
        handler.sendMessage(message)
    }

    fun stop() {
        logDebug(this,"LameManager stop")
        handler.sendEmptyMessage(3)
    }

    private inner class LameHandlerThread() : HandlerThread("LameThread"), Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                // start
                1 -> {
                    if (this@LameManager.state == LameState.IDLE) {
                        val bufferSize = msg.arg1
                        val path = msg.obj as File
                        initEncoder(path, bufferSize)
                        this@LameManager.state = LameState.ENCODING
                    }
                }
                // encode
                2 -> {
                    if (this@LameManager.state == LameState.ENCODING) {
                        val length = msg.arg1
                        // A null or empty array is ignored. Returning true marks the message as
                        // handled either way.
                        val input = msg.obj as ShortArray? ?: return true
                        if (input.isEmpty()) return true
                        encodeChunk(input, length)
                    }
                }
                // stop
                3 -> {
                    if (this@LameManager.state == LameState.ENCODING) {
                        flushAndRelease()
                        this@LameManager.state = LameState.IDLE
                    }
                }
            }
            return true
        }
    }

    private fun initEncoder(path: File, bufferSize: Int) {
        logDebug(this,"LameManager start path:${path.absolutePath}, bufferSize:$bufferSize")
        //1字节是8位，16bit = 2byte
        lameHandle = LameUtil.init(16000, 1, 16000, 64, 0);
        // The file is opened read-write and the write position is moved to its end, so new frames
        // are appended after any existing content.
        mp3File = RandomAccessFile(path, "rw")
        val length = path.length()
        try {
            mp3File?.seek(length)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        targetPath = path.absolutePath
        // Sized for the start bufferSize, for example bufferSize 1000 gives 7200 + 2500 = 9700
        // bytes.
        val bufferSize1 = (7200 + bufferSize * 2.0 * 1.25).toInt()
        encodeBuffer = ByteArray(bufferSize1)
    }

    private fun encodeChunk(input: ShortArray, readSize: Int) {
        var encodedSize = 0
        // A chunk longer than the start size gets a buffer of the size LAME asks for, so no audio is lost.
        val needed = (7200 + readSize * 1.25).toInt()
        // For example, readSize 4000 needs 12200 bytes. The buffer only ever grows here and never
        // shrinks.
        if ((encodeBuffer?.size ?: 0) < needed) encodeBuffer = ByteArray(needed)
        try {
            // The same samples are passed for both channel arguments. If the native call throws,
            // encodedSize stays 0 and nothing is written for this chunk.
            encodedSize = LameUtil.encode(lameHandle, input, input, readSize, encodeBuffer)
        } catch (e: Throwable) {
            logDebug(this,"LameManager LameUtil.encode:${e.message}")
            e.printStackTrace()
        }

        // Negative codes are only logged, and the chunk's audio is not written to the file.
        if (encodedSize > 0) {
            try {
                mp3File!!.write(encodeBuffer, 0, encodedSize)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } else if (encodedSize == -1) {
            logDebug(this,"LameManager mp3buf was too small, targetFile=$targetPath")
        } else if (encodedSize == -2) {
            logDebug(this,"LameManager malloc() problem, targetFile=$targetPath")
        } else if (encodedSize == -3) {
            logDebug(this,"LameManager lame_init_params() not called, targetFile=$targetPath")
        } else if (encodedSize == -4) {
            logDebug(this,"LameManager psycho acoustic problems, targetFile=$targetPath")
        }
    }

    private fun flushAndRelease() {
        var flushResult = 0
        try {
            // Flush writes the encoder's remaining frames into the same buffer, and they are
            // appended before the file is closed.
            flushResult = LameUtil.flush(lameHandle, encodeBuffer)
            if (flushResult > 0) {
                mp3File!!.write(encodeBuffer, 0, flushResult)
            }
            val length = mp3File!!.length()
            logDebug(this,"LameManager flushAndRelease!!!!@ $targetPath length: $length")
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                mp3File?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            LameUtil.close(lameHandle)
            logDebug(this,"LameManager LameUtil close")
        }
        logDebug(this,"LameManager flushAndRelease end")
    }


}
