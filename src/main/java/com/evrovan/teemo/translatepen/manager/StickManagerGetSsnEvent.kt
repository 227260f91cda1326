/*
 * Assembles the pen's serial string from up to three numbered frames on the main thread,
 * delivering once and then ending the task. A first frame of exactly 46 characters is delivered
 * alone; otherwise frames 1, 2 and 3 are joined in that order.
 */
package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.k.util.d

class StickManagerGetSsnEvent(private val manager: StickManager,
                              private val t: (ssn: String) -> Unit) : StickEvent {

    val ssnList = arrayOfNulls<String>(3)

    val mainHandler = Handler(Looper.getMainLooper())

    private var delivered = false

    /**
     * index must be 1 to 3, mapping to slots 0 to 2.
     */
    override fun onSSN(index: Int, data: ByteArray) {
        mainHandler.post {
            if (delivered) return@post
            ssnList[index - 1] = String(data)
            if (!ssnList[0].isNullOrEmpty() && ssnList[0]!!.length == 46 ) { // 第一帧长度为46时直接作为SN号返回
                delivered = true
                t(ssnList[0]!!)
                manager.endTask(this)
                return@post
            }

            if (!ssnList[0].isNullOrEmpty() && !ssnList[1].isNullOrEmpty() && !ssnList[2].isNullOrEmpty()) {
                val buffer = StringBuffer()
                for (ssn in ssnList) buffer.append(ssn)
                d("ssn = ${buffer}")
                delivered = true
                t(buffer.toString())
                manager.endTask(this)
            }
        }
    }
}
