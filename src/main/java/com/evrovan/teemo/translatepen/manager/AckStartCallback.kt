/*
 * Calls ackStart with the stored session and file ids on each StickEvent in the given list, in
 * order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

class AckStartCallback(private val session_id : Int,private val file_id : Int) : ((ArrayList<StickEvent>) -> Unit) {
    override fun invoke(t: ArrayList<StickEvent>) {
        for (listener in t) {
            listener.ackStart(session_id,file_id)
        }
    }
}
