/*
 * Streams transfer data into one file through a buffered stream opened in append mode. The calls
 * are expected in this order: onOpenFile opens the stream, onData or writeData append chunks, and
 * onStatusChanged flushes and closes it. A failed write or flush becomes -101 if external storage
 * still has free space, or -102 if it has none, and the stream is then closed.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.StorageUtils
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.hardware.bluetooth.TransferCallback
import com.evrovan.teemo.translatepen.manager.phonerecord.io.IoUtils
import com.evrovan.teemo.translatepen.room.SyncStatus
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

open class FileRecordWriter(private val file: File):TransferCallback {
    /**
     * Null until onOpenFile runs; while it is null, the safe calls skip every write and flush.
     */
    private var stream: BufferedOutputStream? = null

    var recording = false

    override fun onOpenFile(fileCount: Int) {
        // Append mode adds to any existing content rather than truncating the file. 8800 is the
        // buffer size in bytes.
        stream = BufferedOutputStream(FileOutputStream(file, true), 8800)
    }
    override fun onData(counter: Int, buffer: ByteArray?, size: Int) {
        // A null buffer is dropped silently. Otherwise the first size bytes of the buffer are
        // written.
        if (buffer == null) return
        var result = 0
        try {
            stream?.write(buffer, 0, size)
        } catch (e: IOException) {
            e.printStackTrace()
            // Free space is checked only after a failure. For example, an IOException with 0 bytes
            // free yields -102, and with any space left it yields -101.
            result = if (StorageUtils.getAvailableExternalSize() > 0) {
                -101
            } else {
                -102
            }
                logDebug("onBuffer IO_ERROR_NOT_ENOUGH_SPACE")
        } finally {
            // This branch runs only on failure, so a successful write leaves the stream open for
            // the next chunk.
            if (result != 0) {
                IoUtils.closeQuietly(stream)
                onError(result)
            }
        }
    }

    /**
     * Any status change ends the write. The buffer is flushed, then closed, and a flush error is
     * reported through onError.
     */
    /** A write failure (-101 IO error, -102 storage full); subclasses act on it. */
    override fun onError(errorCode: Int) {
    }

    override fun onStatusChanged(sync: SyncStatus, fileCount: Int) {
        var result = 0
        try {
            stream?.flush()
        }catch (e:Exception){
            e.printStackTrace()
            result = if (StorageUtils.getAvailableExternalSize() > 0) {
                -101
            } else {
                -102
            }
        } finally {
            // The stream is closed whether or not the flush succeeded, so data arriving after any
            // status change needs onOpenFile to open a new stream.
            IoUtils.closeQuietly(stream)
            if (result != 0) {
                onError(result)
            }
        }
    }

    /**
     * Uses the same write and error mapping as onData, but returns the code (0 on success) to the
     * caller and does not call onError.
     */
    fun writeData(counter: Int, buffer: ByteArray, size: Int): Int {
        var result = 0
        try {
            stream?.write(buffer, 0, size)
        } catch (e: IOException) {
            e.printStackTrace()
            result = if (StorageUtils.getAvailableExternalSize() > 0) {
                -101
            } else {
                -102
            }
            logDebug("onBuffer IO_ERROR_NOT_ENOUGH_SPACE")
        } finally {
            if (result != 0) {
                IoUtils.closeQuietly(stream)
            }
        }
        return result
    }

    companion object {
    }
}
