/*
 * Reports the stored uid and status to every listener via onOtaResult, visiting listeners in list
 * order; an empty list triggers nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class OtaResultDispatch(private val uid: Int, private val status: Int) :
        (ArrayList<StickEvent>) -> Unit {
    /*access events*/
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onOtaResult(uid, status)
        }
    }
}
