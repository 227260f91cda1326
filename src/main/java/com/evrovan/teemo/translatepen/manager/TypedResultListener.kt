/*
 * Receives either an ErrorItem on failure or a DownloadProgress carrying a session id and
 * progress.
 */
package com.evrovan.teemo.translatepen.manager

interface TypedResultListener {

    fun onError(error: ErrorItem)

    fun onResult(result: DownloadProgress)

}
