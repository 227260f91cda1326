/*
 * Calls onABStart with the stored session id, file id and isA flag on each StickEvent in the list,
 * in order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

class OnABStartCallback(private val sessionId: Int,private val fileId: Int,private val isA: Boolean) : ((ArrayList<StickEvent>) -> Unit) {
    override fun invoke(t: ArrayList<StickEvent>) {
        for (listener in t) {
            listener.onABStart(sessionId,fileId,isA)
        }
    }
}
