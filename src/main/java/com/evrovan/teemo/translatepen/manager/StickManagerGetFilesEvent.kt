/*
 * Collects one session's file list from pen acknowledgements, then hands it over once a zero file
 * id marks the end.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.k.util.d
import kotlin.concurrent.thread

class StickManagerGetFilesEvent(private val manager: StickManager,
                                private val sessionId: Int,
                                private val callback: (LinkedHashMap<Int, Int>) -> Unit) : StickEvent {

    /**
     * Insertion order keeps the order the pen acknowledged files in.
     */
    val fileIds = LinkedHashMap<Int, Int>() // key: fileId, value: duration

    override fun ackFile(fileId: Int, duration: Int) {
        d("ackFile [$sessionId] fileId=$fileId, duration=$duration")
        if (fileId != 0) {
            // Files with zero or negative duration are dropped.
            if (duration > 0) {
                fileIds[fileId] = duration
            }
        } else { // 数据结束
            thread { // 在新线程中回调
                callback(fileIds)
            }
            manager.endTask(this)
        }
    }
}
