/*
 * Sends received data to each callback in list order. Every callback gets the same ByteArray
 * reference, so one listener's changes to it reach the later ones.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback

internal class ForEachDeviceCallOnDataReceived(private val start: Int, private val data: ByteArray) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onDataReceived(start, data)
        }
    }
}
