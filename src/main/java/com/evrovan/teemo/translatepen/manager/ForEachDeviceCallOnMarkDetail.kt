/*
 * Reports mark details to every listener in list order. The list must not gain or lose entries
 * while invoke iterates over it.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnMarkDetail(private val status: Int, private val protVersion: Int, private val timezone: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onMarkDetail(status, protVersion, timezone)
        }
    }
}
