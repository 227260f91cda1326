/*
 * Passes the sessionId stored at construction to onStartSimultaneous on every listener in the
 * supplied list, visiting them in list order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class StartSimultaneousDispatch(private val sessionId: Int) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(event in p1) {
            event.onStartSimultaneous(sessionId)
        }
    }
}
