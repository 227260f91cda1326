/*
 * Sends one mark update, with its start and time offset, to each callback in the order they sit in
 * the list.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnMarkUpdate(private val start: Int, private val timeOffset: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onMarkUpdate(start, timeOffset)
        }
    }
}
