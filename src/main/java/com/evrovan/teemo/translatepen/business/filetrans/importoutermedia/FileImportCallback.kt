package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

/**
 * Callbacks raised while shared media files are imported.
 */
interface FileImportCallback {

    fun onFilesReceived(titles: List<String>)

    fun onCompleted(code: Int)

    fun onFailed(what: Int, filePaths: MutableList<String>)

    fun onProgress(current: Int, total: Int, length: Long, length1: Long)
}
