/*
 * Listener for a file import: titles received, file and byte progress, a completion total, and a
 * failure code with paths.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

interface FileImportCallback {

    fun onFilesReceived(titles: List<String>)

    fun onCompleted(total: Int)

    fun onFailed(errorCode: Int, filePaths: MutableList<String>)

    fun onProgress(total: Int, finished: Int, fileLength: Long, copiedBytes: Long)
}
