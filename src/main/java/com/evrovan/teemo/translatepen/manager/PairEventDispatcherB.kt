package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class PairEventDispatcherB(
		private val value1: Int,
		private val value2: Int
) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		// Notifies every listener in list order with the same pair. An empty list is a no-op.
		t.forEach { it.onPairUpdate(value1, value2) }
	}
}
