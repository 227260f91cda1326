package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.translatepen.room.RecordType

/**
 * Unlike the record-start forwarder, ackStart takes a fifth int after the RecordType.
 */
internal class ForEachDeviceCallAckStart(private val param1: Int, private val param2: Int, private val param3: Int, private val param4: RecordType, private val param5: Int) : Function1<ArrayList<PenEventCallback>, Unit> {
    override fun invoke(it: ArrayList<PenEventCallback>) {
        it.forEach {
            it.ackStart(param1, param2, param3, param4, param5)
        }
    }
}
