/*
 * A single shared, stateless dispatcher that calls onFinished on every listener in the given list,
 * in list order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

object NoArgEventDispatcher : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		t.forEach { it.onFinished() }
	}
}
