/*
 * As a Handler callback on a background HandlerThread, passes each ByteArray sent with what 2 to
 * the doBuffer function given at construction.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.evrovan.teemo.log.util.logError

class StreamHandlerThread(doBuffer: (ByteArray) -> Unit): HandlerThread("StreamThread"), Handler.Callback{
    private var doBuffer: ((ByteArray) -> Unit)? = doBuffer

    /**
     * Returns true for every message, so none reach a Handler's own handleMessage; with what 2, an
     * obj that is not a ByteArray throws ClassCastException.
     */
    override fun handleMessage(msg: Message):Boolean {

        when(msg.what) {
            //音频流缓存msg
            2 -> {
                if(doBuffer != null) {
                    doBuffer?.invoke(msg.obj as ByteArray)
                }
                else
                     logError("doBuffer is null---------------------")
                return true
            }



            else -> return true
        }

    }

}
