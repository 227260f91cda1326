package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class PairEventDispatcher(
		private val value1: Int,
		private val value2: Int
) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		// Every listener receives the same pair in list order. An empty list does nothing.
		t.forEach { it.onAckUpdate(value1, value2) }
	}
}
