package com.evrovan.teemo.translatepen.cloud.transfer

import com.evrovan.teemo.translatepen.cloud.model.Progress

/**
 * Progress is nullable only in onError, so error handlers must cope without it. onSuccess may also
 * deliver a null result.
 */
interface DownloadListener<T : Any> {

    fun onStart(progress: Progress)

    fun onSuccess(t: T?, progress: Progress)

    fun onError(progress: Progress?)

    fun onCancel(progress: Progress)

    fun onProgress(progress: Progress)
}
