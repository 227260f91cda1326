/*
 * Calls onAmrDataReq with the stored uid, start and end on each StickEvent in the given list, in
 * order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

class OnAmrDataReqCallback(private val uid: Int,private val start: Int,private val end: Int) : ((ArrayList<StickEvent>) -> Unit) {
    override fun invoke(t: ArrayList<StickEvent>) {
        for (listener in t) {
            listener.onAmrDataReq(uid,start,end)
        }
    }
}
