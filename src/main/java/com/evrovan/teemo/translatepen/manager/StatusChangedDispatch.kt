/*
 * Notifies each listener through statusChanged with the sessionId, duration and StickState
 * captured at construction; these values are fixed per instance, so each new status needs a new
 * dispatch object.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class StatusChangedDispatch(private val sessionId: Int,
                                    private val duration: Int,
                                    private val state: StickState) :
        (ArrayList<StickEvent>) -> Unit {

    override fun invoke(p1: ArrayList<StickEvent>) {
        for(evt in p1) {
            evt.statusChanged(sessionId, duration, state)
        }
    }

}
