/*
 * Sends a speed update of four captured integers to each listener. If an earlier onSpeedUpdate
 * throws, the later listeners are skipped.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnSpeedUpdate(private val start: Int, private val level: Int, private val stickNo: Int, private val speedLevel: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onSpeedUpdate(start, level, stickNo, speedLevel)
        }
    }
}
