/*
 * Stop callback paired with a StickManagerStartABLetLambda1: when invoked, it logs and unregisters
 * that listener, so the listener gets no further events.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.w

internal class StickManagerStartABLetLambda2(
    private val event: StickManagerStartABLetLambda1,
    private val manager: StickManager,
    private val isA: Boolean,
    private val sessionId: Int,
    private val fileId: Int
) : () -> Unit {
    override fun invoke() {
        manager.w("startAB onStop")
        manager.removeEvent(event)
    }
}
