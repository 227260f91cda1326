/*
 * Reports progress and completion, either for a single index or for a start-to-end range.
 */
package com.evrovan.teemo.translatepen.manager

interface RangeProgressListener {

    fun onProgress(progress: Int)

    fun onProgressRange(start:Int, end:Int)

    fun onFinish(index: Int)

    fun onFinishRange(start: Int, end: Int)
}
