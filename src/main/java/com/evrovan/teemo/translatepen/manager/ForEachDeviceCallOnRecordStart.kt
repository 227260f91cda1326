package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.room.RecordType

/**
 * Forwards three ints, then the RecordType, to each callback in list order.
 */
internal class ForEachDeviceCallOnRecordStart(private val param1: Int, private val param2: Int, private val param3: Int, private val param4: RecordType) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onRecordStart(param1, param2, param3, param4)
        }
    }
}
