/*
 * Calls onAppConfReq with the three values stored at construction on each listener in the list,
 * except the one that stickManager holds as defaultEvent.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class AppConfReqDispatch(private val stickManager: StickManager, private val pt: Int, private val ac: Int, private val uc: Int) :
        (ArrayList<StickEvent>) -> Unit {
    override fun invoke(t: ArrayList<StickEvent>) {
        /*access events, skipping the default event*/
        for(event in t) {
            // The check uses ==, which is equals, so any listener equal to the default one is
            // skipped as well.
            if(event == stickManager.defaultEvent) {
                continue
            }
            event.onAppConfReq(pt, ac, uc)
        }
    }
}
