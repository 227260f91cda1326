package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.room.RecordType

/**
 * Forwards three ints, then the StickState and RecordType, to every callback; all receive
 * identical values.
 */
internal class ForEachDeviceCallOnStickRecordState(private val param1: Int, private val param2: Int, private val param3: Int, private val param4: StickState, private val param5: RecordType) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.onStickRecordState(param1, param2, param3, param4, param5)
        }
    }
}
