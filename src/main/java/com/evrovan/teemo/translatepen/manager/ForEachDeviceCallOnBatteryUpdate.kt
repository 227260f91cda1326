/*
 * Holds one battery reading as a function object. Invoking it hands the same five captured values
 * to each callback in the list, from first to last.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnBatteryUpdate(private val battery: Int, private val charging: Int, private val voltage: Int, private val isOpenMove: Int, private val isBlueOpen: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onBatteryUpdate(battery, charging, voltage, isOpenMove, isBlueOpen)
        }
    }
}
