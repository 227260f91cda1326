/*
 * Captures one firmware-info report and, on each invocation, passes all seven stored values
 * unchanged to every listener's onFirmwareInfo, in list order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ArrayEventDispatcher(
		private val serialnumber: Int,
		private val version: Int,
		private val protocol: Int,
		private val time: Int,
		private val timeTo1900: Int,
		private val timescale: Int,
		private val values: IntArray) : (ArrayList<PenEventCallback>) -> Unit {

	override fun invoke(t: ArrayList<PenEventCallback>) = dispatchToListeners(t)

	fun dispatchToListeners(t: ArrayList<PenEventCallback>) {
		// An empty listener list makes this a no-op.
		t.forEach { it.onFirmwareInfo(serialnumber, version, protocol, time, timeTo1900, timescale, values) }
	}
}
