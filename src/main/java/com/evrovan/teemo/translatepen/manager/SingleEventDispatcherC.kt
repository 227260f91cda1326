/*
 * Keeps one Int value and reports it to every listener's onCountUpdate, in list order, each time
 * it is invoked.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class SingleEventDispatcherC(private val value: Int) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		t.forEach { it.onCountUpdate(value) }
	}
}
