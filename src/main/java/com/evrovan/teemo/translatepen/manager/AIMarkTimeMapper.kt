/*
 * Converts each AI mark's point time to an Int through PayErrorMessages.parseSeconds and passes
 * the resulting list, in mark order, to the callback.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.bean.AIMark
import com.evrovan.teemo.translatepen.bean.Status
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages

class AIMarkTimeMapper internal constructor(private val callback: (arrayList: ArrayList<Int>) -> Unit) : (Status, ArrayList<AIMark>) -> Unit {
    override fun invoke(status: Status, marks: ArrayList<AIMark>) {
        collectPointTimes(status, marks)
    }

    fun collectPointTimes(status: Status, marks: ArrayList<AIMark>) {
        val timeList = arrayListOf<Int>()
        for (mark in marks) {
            // A null pointTime becomes an empty string, so every mark yields one entry.
            timeList.add(PayErrorMessages.parseSeconds(mark.pointTime ?: "").toInt())
        }
        callback.invoke(timeList)
    }
}
