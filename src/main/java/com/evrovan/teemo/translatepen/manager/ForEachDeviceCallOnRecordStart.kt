/*
 * Announces a recording start to every listener with start, power mode, volume and a RecordType.
 * Listeners are visited first to last, and all of them receive the same RecordType instance.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.room.RecordType

internal class ForEachDeviceCallOnRecordStart(private val start: Int, private val powerMode: Int, private val volume: Int, private val recordType: RecordType) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onRecordStart(start, powerMode, volume, recordType)
        }
    }
}
