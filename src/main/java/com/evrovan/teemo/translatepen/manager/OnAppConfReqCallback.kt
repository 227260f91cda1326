/*
 * Calls onAppConfReq with the stored pt, ac and uc values on each StickEvent in the list, in
 * order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

class OnAppConfReqCallback(private val pt: Int, private val ac: Int, private val uc: Int) : ((ArrayList<StickEvent>) -> Unit) {
    override fun invoke(t: ArrayList<StickEvent>) {
        for (listener in t) {
            listener.onAppConfReq(pt, ac, uc)
        }
    }
}
