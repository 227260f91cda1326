/*
 * Stores a start and token pair and passes both to each listener's onAckUpdate in list order; an
 * empty list does nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class PairEventDispatcher(
		private val start: Int,
		private val token: Int
) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		t.forEach { it.onAckUpdate(start, token) }
	}
}
