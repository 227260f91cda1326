package com.evrovan.teemo.translatepen.manager

/** Progress of a pen recording as TeemoService reports it: the range started, its bytes, its end and an error size. */
interface ProgressListener2 {
    fun onProgressRange(progress: Int, max: Int)
    fun onFinishRange(progress: Int, max: Int)
    fun onProgress(progress: Int)
    fun onFinish(progress: Int)
}
