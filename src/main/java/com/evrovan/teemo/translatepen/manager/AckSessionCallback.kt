/*
 * Calls ackSession with the stored session id and duration on each StickEvent in the given list,
 * in order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

class AckSessionCallback(private val sessionId: Int,private val duration : Int) : ((ArrayList<StickEvent>) -> Unit) {
    override fun invoke(t: ArrayList<StickEvent>) {
        for (listener in t) {
            listener.ackSession(sessionId,duration)
        }
    }
}
