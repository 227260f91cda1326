/*
 * Stores a start and isPaired pair and passes both to each listener's onPairUpdate in list order;
 * an empty list does nothing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class PairEventDispatcherB(
		private val start: Int,
		private val isPaired: Int
) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		t.forEach { it.onPairUpdate(start, isPaired) }
	}
}
