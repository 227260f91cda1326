/*
 * Progress callback for TestWorker's stream speed measurement.
 */
package com.evrovan.teemo.translatepen.manager

interface TestSpeedListener
{
    fun onProgress(index:Int, elapsed: Long, bufferSize:Int, packageCount:Int)
}
