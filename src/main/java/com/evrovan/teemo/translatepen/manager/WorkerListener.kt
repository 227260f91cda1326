/*
 * Receives one pen recording stream: ABWorkerHelper opens its output in onStart, writes in
 * onBuffer and finishes in onEnd; every method defaults to doing nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.room.SyncStatus
import java.io.FileNotFoundException
import java.io.IOException

interface WorkerListener {

    @Throws(IOException::class)
    fun onBuffer(dataIndex: Int, buffer: ByteArray, length: Int){

    }

    @Throws(FileNotFoundException::class)
    fun onStart(startIndex: Int){

    }

    fun onEnd(syncStatus: SyncStatus, lastIndex: Int){

    }

    fun onError(){

    }
}
