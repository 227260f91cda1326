/*
 * Stores a start and mode pair and passes both to each listener's onModeUpdate in list order; an
 * empty list does nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class PairEventDispatcherC(
		private val start: Int,
		private val mode: Int
) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		t.forEach { it.onModeUpdate(start, mode) }
	}
}
