/*
 * Notifies each callback of a stick recording state, which combines three integers with a
 * StickState and a RecordType. Every listener receives the same five values, in list order.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.room.RecordType

internal class ForEachDeviceCallOnStickRecordState(private val start: Int, private val powerMode: Int, private val volume: Int, private val state: StickState, private val recordType: RecordType) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onStickRecordState(start, powerMode, volume, state, recordType)
        }
    }
}
