/*
 * Delivers one device state update to each listener. An empty list makes invoke do nothing, and if
 * any callback throws, the ones after it are not called.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnDeviceStateUpdate(private val start: Int, private val powerMode: Int, private val volume: Int, private val volumeMax: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onDeviceStateUpdate(start, powerMode, volume, volumeMax)
        }
    }
}
