/*
 * Calls onOtaPatchPackages on each listener with the uid and receivedCount stored at construction,
 * in that argument order, once per list entry.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class OtaPatchPackagesDispatch(private val uid: Int, private val receivedCount: Int) :
        (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onOtaPatchPackages(uid, receivedCount)
        }
    }
}
