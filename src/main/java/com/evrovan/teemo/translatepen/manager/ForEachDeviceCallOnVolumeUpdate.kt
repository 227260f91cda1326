/*
 * Sends a volume update of start, offsetTime and volumeInfo to each callback. If one callback
 * throws, the ones after it are not called.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnVolumeUpdate(private val start: Int, private val offsetTime: Int, private val volumeInfo: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onVolumeUpdate(start, offsetTime, volumeInfo)
        }
    }
}
