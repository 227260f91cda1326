/*
 * A one-shot StickEvent listener: on onABEnd it logs, stops its worker, then unregisters itself
 * from the manager.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.k.util.w

class StickManagerStartABLetLambda1 internal constructor(
    private val worker: StickWorker,
    private val manager: StickManager,
    private val isA: Boolean,
    private val sessionId: Int,
    private val fileId: Int
) : StickEvent {
    /**
     * The log shows the event's arguments, not the constructor fields with the same names.
     */
    override fun onABEnd(sessionId: Int, fileId: Int, isA: Boolean) {
        w("session:$sessionId ,fileId:$fileId isA:$isA")
        worker.stop()
        manager.removeEvent(this)
    }
}
