package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ArrayEventDispatcher(
		private val value1: Int,
		private val value2: Int,
		private val value3: Int,
		private val value4: Int,
		private val value5: Int,
		private val value6: Int,
		private val values: IntArray) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		// The same values array instance goes to every listener. A change one listener makes is
		// seen by the listeners after it.
		t.forEach { it.onFirmwareInfo(value1, value2, value3, value4, value5, value6, values) }
	}
}
