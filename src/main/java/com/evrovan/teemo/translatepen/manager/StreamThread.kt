/*
 * A HandlerThread whose Handler.Callback passes the ByteArray of each message with code 2 to
 * doBuffer; other codes are ignored but still reported as handled.
 */
package com.evrovan.teemo.translatepen.manager

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evrovan.teemo.k.util.e

class StreamThread(doBuffer: (ByteArray) -> Unit):
        HandlerThread("StreamThread"), Handler.Callback {

    private var doBuffer: ((ByteArray) -> Unit)? = doBuffer

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            2 -> {
                doBuffer?.invoke(msg.obj as ByteArray) ?: e("doBuffer is null---------------------")
            }
        }
        return true
    }
}
