/*
 * Notifies every listener in the passed list through onOtaDownloaded with the uid captured at
 * construction, one call per listener.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class OtaDownloadedDispatch(private val uid: Int) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        /*access events*/
        for(event in p1) {
            event.onOtaDownloaded(uid)
        }
    }
}
