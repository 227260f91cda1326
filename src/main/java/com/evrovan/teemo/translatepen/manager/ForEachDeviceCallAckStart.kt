/*
 * Sends a start acknowledgement to every PenEventCallback in a given list. Each listener, taken in
 * list order, receives the same five values that were captured at construction.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.room.RecordType

internal class ForEachDeviceCallAckStart(private val start: Int, private val token: Int, private val lastLevel: Int, private val recordType: RecordType, private val preErrorBlockCnt: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.ackStart(start, token, lastLevel, recordType, preErrorBlockCnt)
        }
    }
}
