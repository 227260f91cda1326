/*
 * Encodes mono 16-bit PCM to MP3 with LameUtil on its own HandlerThread and writes the output to a
 * file. start must come first: it launches the thread and handler, initialises the encoder and
 * positions the file after its last whole 144-byte block. postData queues buffers that the thread
 * passes to encode. stop drains the queue, joins the thread, then flushes, trims, pads and closes.
 */
package com.evrovan.teemo.translatepen.manager.lame

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.czt.mp3recorder.util.LameUtil
import com.evrovan.teemo.k.util.d
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

class LameManager2 {
    companion object {
        private const val DEFAULT_LAME_MP3_QUALITY = 7
        private const val DEFAULT_LAME_IN_CHANNEL = 1
        private const val DEFAULT_LAME_MP3_BIT_RATE = 32
        private const val DEFAULT_SAMPLING_RATE = 16000

        val INSTANCE: LameManager2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LameManager2() }
    }

    private var mFileOutputStream: RandomAccessFile? = null
    private var path: String? = null
    private var mMp3Buffer: ByteArray? = null

    private var thread: LameThread? = null
    private var handler: Handler? = null

    private inner class LameThread: HandlerThread("LameThread"), Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            msg.apply {
                if (what == 1) {
                    val arg = msg.arg1
                    // Messages with what 1 carry the samples in obj and the count to encode in
                    // arg1, as set by postData.
                    val obj = msg.obj as ShortArray
                    if (obj.isEmpty()){
                        return true
                    }
                    encode(obj, arg)
                }
            }
            return true
        }
    }

    /**
     * Does nothing until start has created the handler. The array is queued by reference, so the
     * caller must not refill it before the encoder thread has consumed it.
     */
    fun postData(rawData: ShortArray, readSize: Int) {
       handler?.obtainMessage(1)?.apply {
           obj = rawData
           arg1 = readSize
       }?.also {
           handler?.sendMessage(it)
       }
    }

    @Throws(FileNotFoundException::class)
    fun start(file: File, bufferSize: Int) {
        d("LameManager start path:${file.absolutePath}, bufferSize:$bufferSize")
        thread = LameThread()
        thread?.start()
        // Reading looper waits until the started thread has prepared it, so the handler always
        // delivers to LameThread, which is also its callback.
        handler = Handler(thread?.looper, thread)
        LameUtil.init(
                DEFAULT_SAMPLING_RATE, DEFAULT_LAME_IN_CHANNEL, DEFAULT_SAMPLING_RATE
                , DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY)
        mFileOutputStream = RandomAccessFile(file, "rw")

        // Resuming an existing file rounds its length down to a multiple of 144. For example, 1000
        // % 144 = 136, so writing resumes at 864 and the 136 trailing bytes are overwritten or
        // later truncated.
        val left = file.length() % 144
        val seekLen: Long = if (left != 0L) file.length() - left else file.length()

        try {
            mFileOutputStream?.seek(seekLen)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        path = file.absolutePath
        // For example, bufferSize 1024 gives 7200 + 2560 = 9760 bytes.
        mMp3Buffer = ByteArray((7200 + bufferSize * 2.0 * 1.25).toInt())
    }

    fun stop() {
        // quitSafely lets buffers already queued be encoded, and the flush then runs on the
        // caller's thread once the encoder thread has ended.
        thread?.quitSafely()
        thread?.join()
        flushAndRelease()
    }

    private fun flushAndRelease() {
        var flushResult = 0
        try {
            flushResult = LameUtil.flush(mMp3Buffer)
            if (flushResult > 0) {
                mFileOutputStream!!.write(mMp3Buffer, 0, flushResult)
            }

            // 让文件的大小总是144的倍数
            mFileOutputStream!!.setLength(mFileOutputStream!!.filePointer)
            val length = mFileOutputStream!!.length()
            if (length % 144 != 0L) {
                // Zero-fills up to the next multiple: length 1000 needs 144 - 136 = 8 bytes,
                // giving 1008. The logged length is the value before this padding.
                val offset = (144 - length % 144).toInt()
                mFileOutputStream?.write(ByteArray(offset))
            }

            d("LameManager flushAndRelease!!!!@ $path length: $length");
        }  catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                mFileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            LameUtil.close()
            d("LameManager LameUtil close")
        }
        d("LameManager flushAndRelease end")
    }

    fun encode(buffer: ShortArray, readSize: Int) {
        if (buffer.isEmpty()) return
        var encodedSize = 0
        try {
            // The same array goes in as both channel inputs. A thrown error leaves encodedSize at
            // 0, so nothing is written.
            encodedSize = LameUtil.encode(buffer, buffer, readSize, mMp3Buffer)
        } catch (e:Throwable) {
            d("LameManager LameUtil.encode:${e.message}")
            e.printStackTrace()
        }

        if (encodedSize > 0) {
            try {
                mFileOutputStream!!.write(mMp3Buffer, 0, encodedSize)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else if (encodedSize == -1) {
            d("LameManager mp3buf was too small, targetFile=$path")
        } else if (encodedSize == -2) {
            d("LameManager malloc() problem, targetFile=$path")
        } else if (encodedSize == -3) {
            d("LameManager lame_init_params() not called, targetFile=$path")
        } else if (encodedSize == -4) {
            d("LameManager psycho acoustic problems, targetFile=$path")
        }
    }
}
