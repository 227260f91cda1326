package com.evrovan.teemo.translatepen.cloud.transfer.callback

import com.evrovan.teemo.translatepen.cloud.model.Progress

/**
 * Listener of one upload or download, known by its tag. Every callback is optional; onFinish hands
 * the result to onSuccess unless it is overridden. Callbacks run on the transfer's worker thread.
 */
abstract class ProgressListener<T>(val tag: Any?) {
    open fun onStart(progress: Progress) {}

    open fun onProgress(progress: Progress) {}

    open fun onError(progress: Progress) {}

    open fun onSuccess(t: T, progress: Progress) {}

    open fun onFinish(t: T, progress: Progress) = onSuccess(t, progress)

    open fun onRemove(progress: Progress) {}

    open fun onCancel(progress: Progress) {}
}
