/*
 * Appends a worker's streamed bytes to the given file: onStart opens the stream, each onBuffer
 * writes the first length bytes, and onEnd flushes and closes it.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.SyncStatus

import java.io.File
import java.io.FileOutputStream

open class FileWorkerHelper(val file: File) : WorkerListener {

    var fos: FileOutputStream? = null

    override fun onError() {
        super.onError()
    }

    override fun onStart(startIndex: Int) {
        // Append mode keeps whatever the file already holds.
        fos =  FileOutputStream(file, true)
    }

    override fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int) {
        fos?.write(buffer, 0, length)
    }

    override fun onEnd(sync: SyncStatus, lastIndex: Int) {
        try {
            fos?.flush()
            fos?.close()
        } catch (e: Exception) {

        }
    }

}
