/*
 * Callback that receives a single integer progress value from whoever reports it.
 */
package com.evrovan.teemo.translatepen.manager

interface ProgressListener {
    fun onProgress(progress: Int)
}
